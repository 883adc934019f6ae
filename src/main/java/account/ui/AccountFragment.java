/*
 * Shows the account profile screen. On first creation it puts a profile child fragment into the
 * activity's content frame and pushes a back-stack entry. After that, the child asks for fresh
 * data through refreshProfile. That method reads the saved token, user id and account id from
 * shared preferences, shows progress and enqueues an account request. ProfileCallback hides
 * progress and reports any non-200 reply as an error; on success it copies the account and user
 * into the app-state fragment found by tag and passes the whole profile to the profile fragment.
 */
package account.ui;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.AccountAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.Account;
import com.talvivan.myacurite.model.Profile;
import com.talvivan.myacurite.model.User;

import app.styleables.HostCallbacks;
import app.account.profile.ProfileFragment;

public class AccountFragment extends Fragment
    implements ProfileFragment.ProfileListener {

    private HostCallbacks listener;
    private AccountAPI accountApi;
    private ProfileCallback profileCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the attaching context implements HostCallbacks; otherwise
        // it stays null, and the callbacks below check for that.
        if (context instanceof HostCallbacks) {
            listener = (HostCallbacks) context;
        } else {
            Activity activity = getActivity();
            if (activity instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity)activity).restoreFromPreferences();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        accountApi = RetrofitFactory.getAccountApi(getContext());
        profileCallback = new ProfileCallback();
        // When the fragment is re-created from saved state, the fragment manager restores the
        // child itself, so adding a new one here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        ProfileFragment pf = new ProfileFragment();
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost that the change may be lost on restore.
        fm.beginTransaction()
                .replace(R.id.content_frame, pf,
                        getString(R.string.profileFragmentKey))
                .addToBackStack(getString(R.string.accountLabelKey))
                .commitAllowingStateLoss();
    }

    private class ProfileCallback implements Callback<Profile> {
        @Override
        public void onResponse(@NonNull Call<Profile> call, Response<Profile> response) {
            if (listener != null) {
                listener.hideProgress();
            }
            // Only exactly 200 counts as success; any other code, including other 2xx codes, is
            // shown as an error and the views are left as they were.
            if (response.code() != 200) {
                if ((listener != null) && isAdded() && (getActivity() != null)) {
                    listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                }
                return;
            }
            // The reply can arrive after the fragment has been detached; without this check,
            // getActivity and getString below would fail.
            if (!isAdded() || (getActivity() == null)) {
                return;
            }
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // This is the app-state fragment, a different class with the same simple name as this
            // one, so its fully qualified name is needed.
            com.talvivan.myacurite.AccountFragment afs = (com.talvivan.myacurite.AccountFragment) fm.findFragmentByTag(
                    getString(R.string.account_app_state_tag));
            Account acct = response.body().account;
            User user = response.body().user;
            if (afs != null) {
                afs.setAccount(acct);
                afs.setUser(user);
            }

            ProfileFragment pf = (ProfileFragment) fm.findFragmentByTag(getString(R.string.profileFragmentKey));
            if (pf != null) {
                pf.showProfile(response.body());
            }
        }

        @Override
        public void onFailure(@NonNull Call<Profile> call, Throwable throwable) {
            if (listener != null) {
                listener.hideProgress();
                listener.showError(throwable.getMessage());
            }
        }
    }

    @Override
    public void refreshProfile() {
        SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Missing preferences give an empty token and zero ids, which are sent to the server as
        // they are.
        String accessToken = sharedPref.getString(getString(R.string.saved_token_key), "");
        long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);
        long accountId = sharedPref.getLong(getString(R.string.saved_accountId_key), 0L);
        listener.showProgress(getString(R.string.unloading_msg), 1);
        Call<Profile> pc = accountApi.getAccount(accessToken, userId, accountId);
        pc.enqueue(profileCallback);
    }
}
