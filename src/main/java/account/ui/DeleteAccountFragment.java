/*
 * Headless fragment that asks for confirmation through a dialog shown on a fresh creation and,
 * once confirmed, requests account deletion with the token, account id and user id from shared
 * preferences. It starts a progress indicator before enqueueing. The reused callback marks one
 * step done and then logs out through the host on a 204 reply, or otherwise shows the parsed error
 * message.
 */
package account.ui;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.http.rest.AccountAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;

import java.net.HttpURLConnection;

import app.account.profile.ConfirmDialogFragment;
import app.styleables.HostCallbacks;

public class DeleteAccountFragment extends Fragment implements ConfirmDialogFragment.ConfirmListener {

	private HostCallbacks listener;
	private AccountAPI accountApi;
	private DeleteAccountCallback deleteCallback;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Listener is set only for a HostCallbacks context; otherwise it stays null and the
		// callbacks skip their host calls.
		if(context instanceof HostCallbacks) {
			this.listener = (HostCallbacks) context;
		}
		else if(getActivity() instanceof MyAcuRiteActivity) {
			((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		this.accountApi = RetrofitFactory.getAccountApi(getContext());
		this.deleteCallback = new DeleteAccountCallback();
		
		// Only on a fresh creation, since a recreated fragment manager restores the dialog itself;
		// the dialog is shown on the parent fragment manager under a string-resource tag.
		if (savedInstanceState == null) {
			ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
			confirmDialog.show(this.getParentFragmentManager(), this.getString(2131951824));
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that replies arriving after detachment return early.
		this.listener = null;
	}
	
	
	@Override
	public void onConfirmed() {
		// Missing preference entries fall back to an empty token and id 0.
		SharedPreferences preferences = this.requireActivity().getSharedPreferences(this.getString(2131952318), 0);
		
		String token = preferences.getString(this.getString(2131952536), "");
		long userId = preferences.getLong(this.getString(2131952535), 0);
		long accountId = preferences.getLong(this.getString(2131951651), 0);

		// showProgress gets 1 here, and each callback path calls onProgressStepDone once.
		this.listener.showProgress(this.getString(2131951833), 1);
		this.accountApi.deleteAccount(token, accountId, userId).enqueue(this.deleteCallback);
	}

	private class DeleteAccountCallback implements Callback<Void> {
		
		@Override
		public void onResponse(Call<Void> call, Response<Void> response) {
			// Without a listener the reply is dropped, because both logout and error messages go
			// through it.
			if(DeleteAccountFragment.this.listener != null) {
				DeleteAccountFragment.this.listener.onProgressStepDone();
			}
			else {
				return;
			}
			
			if(!DeleteAccountFragment.this.isAdded() || DeleteAccountFragment.this.getActivity() == null) {
				return;
			}
			
			// 204 No Content is the only success code, and on it the host's logOut is called with
			// null.
			if(response.code() == HttpURLConnection.HTTP_NO_CONTENT
				|| DeleteAccountFragment.this.listener == null) {
				DeleteAccountFragment.this.listener.logOut(null);
			}
			else {
				String errorMessage = ErrorHandler.parseErrorMessage(DeleteAccountFragment.this.getContext(), response);
				DeleteAccountFragment.this.listener.showSnackbarMessage(errorMessage);
			}
		}

		@Override
		public void onFailure(Call<Void> call, Throwable throwable) {
			// Failures carry no response, so the throwable's message, possibly null, is shown
			// after the progress step is cleared.
			if(DeleteAccountFragment.this.listener != null) {
				DeleteAccountFragment.this.listener.onProgressStepDone();
				DeleteAccountFragment.this.listener.showSnackbarMessage(throwable.getMessage());
			}
		}
	}
}
