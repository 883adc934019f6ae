/*
 * Headless fragment that, on a fresh creation, puts a password-entry fragment into the content
 * frame on the back stack and then handles the submitted password by sending a profile update. The
 * token and the account, user and profile ids come from shared preferences. The new password is
 * wrapped in UserAttributes, then ProfileRequest.AccountUser, then ProfileRequest. One reused
 * callback clears a progress step and then either shows the parsed error or pops the back stack on
 * a 204 reply.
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
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.AccountAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.ProfileRequest;
import com.talvivan.myacurite.model.UserAttributes;

import java.net.HttpURLConnection;

import app.account.profile.PasswordFragment;
import app.styleables.HostCallbacks;

public class ChangePasswordFragment extends Fragment implements PasswordFragment.PasswordListener {

	private HostCallbacks listener;
	private AccountAPI accountApi;
	private PasswordChangeCallback profileCallback;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Listener is set only when the context implements HostCallbacks; otherwise it stays null,
		// and every callback path checks it before use.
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
		this.profileCallback = new PasswordChangeCallback();
		
		// A recreated fragment manager restores the password fragment and its back-stack entry
		// itself, so adding it again here would stack a duplicate.
		if (savedInstanceState == null) {
			PasswordFragment passwordFragment = new PasswordFragment();
		
			requireActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, passwordFragment, getString(2131951743))
				.addToBackStack("CHANGE_PASSWORD")
				.commit();
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that replies arriving after detachment skip the host calls.
		this.listener = null;
	}
	
	@Override
	public void onPasswordSubmitted(String password) {
		// Mode 0 is MODE_PRIVATE; missing entries fall back to an empty token and id 0, which are
		// sent unchanged.
		SharedPreferences preferences = this.requireActivity().getSharedPreferences(this.getString(2131952318), 0);
		
		String token = preferences.getString(this.getString(2131952536), "");
		long accountId = preferences.getLong(this.getString(2131951651), 0);
		long userId = preferences.getLong(this.getString(2131952535), 0);
		long profileId = preferences.getLong(this.getString(2131951654), 0);
		
		UserAttributes userAttributes = new UserAttributes(password);
		userAttributes.setId(userId);
		ProfileRequest.AccountUser user = new ProfileRequest.AccountUser();
		user.setUserAttributes(userAttributes);
		
		ProfileRequest profileRequest = new ProfileRequest();
		profileRequest.setUser(user);
		
		// Each submit enqueues its own request, and all of them share the one callback instance.
		this.accountApi.updateProfile(token, accountId, profileId, profileRequest).enqueue(this.profileCallback);
	}
	
	private class PasswordChangeCallback implements Callback<Void> {
		
		@Override
		public void onResponse(Call<Void> call, Response<Void> response) {
			// The progress step is marked done before the lifecycle check, so the host's indicator
			// is cleared even when the fragment is gone.
			if(ChangePasswordFragment.this.listener != null) {
				ChangePasswordFragment.this.listener.onProgressStepDone();
			}
			
			if(!ChangePasswordFragment.this.isAdded() || ChangePasswordFragment.this.getActivity() == null) {
				return;
			}

			// Only 204 No Content counts as success; any other code, 200 included, becomes a
			// message through ErrorHandler and leaves the password screen showing.
			if(response.code() != HttpURLConnection.HTTP_NO_CONTENT) {
				if(ChangePasswordFragment.this.listener != null) {
					String errorMessage = ErrorHandler.parseErrorMessage(ChangePasswordFragment.this.getContext(), response);
					ChangePasswordFragment.this.listener.showSnackbarMessage(errorMessage);
				}
				return;
			}
			
			ChangePasswordFragment.this.getActivity().getSupportFragmentManager().popBackStack();
		}

		@Override
		public void onFailure(Call<Void> call, Throwable throwable) {
			// Transport or conversion failures have no response code, so the throwable's message,
			// which can be null, is shown directly.
			if(ChangePasswordFragment.this.listener != null) {
				ChangePasswordFragment.this.listener.onProgressStepDone();
				ChangePasswordFragment.this.listener.showSnackbarMessage(throwable.getMessage());
			}
		}
	}
}
