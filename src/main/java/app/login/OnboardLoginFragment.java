/*
 * Hosts the login form and runs the network side of login. It adds a LoginFragment in onCreate,
 * receives its onLogin call and sends the credentials through UserAPI with one reused
 * LoginCallback. On a 200 reply whose first account user is active, it stores the token and ids in
 * shared preferences and tells the host activity. An inactive account instead raises a
 * confirmation dialog whose OK button starts a reactivation request through AccountAPI and
 * ReactivateCallback. Both callbacks end the host's progress state first and report errors through
 * OnboardListener, and onAttach requires the host to implement both listener interfaces.
 */
package app.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.LoginResponse;
import com.talvivan.myacurite.http.ReactivateAccountResponse;
import com.talvivan.myacurite.http.rest.AccountAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.UserAPI;
import com.talvivan.myacurite.model.Login;
import com.talvivan.myacurite.model.ReactivateAccountUser;
import com.talvivan.myacurite.onboard.OnBoardActivity;
import com.talvivan.myacurite.widget.MyAcuriteWidgetConfigureActivity;

import onboarding.OnboardListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnboardLoginFragment extends Fragment implements LoginFragment.LoginFragmentListener {
    /**
     * Created in onCreate; onLogin and reactivateAccount assume onCreate has already run.
     */
    private AccountAPI accountApi;
    /**
     * One instance serves every login request and reads the fragment's state only when a response
     * arrives.
     */
    private LoginCallback loginCallback;
    private MyAcuriteListener myAcuriteListener;
    private OnboardListener onboardListener;
    private ReactivateCallback reactivateCallback;
    private UserAPI userApi;

    private class LoginCallback implements Callback<LoginResponse> {

        @Override
        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            // The progress state is ended before any other check, so it ends even if the fragment
            // is gone.
            if (onboardListener != null) {
                onboardListener.onRequestFinished();
            }
            // If the fragment was detached before the reply arrived, nothing else happens.
            if (isAdded()) {
                if (getActivity() != null) {
                    // Any status other than 200, including other 2xx codes, is shown as an error.
                    if (response.code() != 200) {
                        if (onboardListener != null) {
                            onboardListener.showErrorSnackbar(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                        return;
                    }
                    // The editor is applied only on the active-account path; on every other path
                    // its changes are dropped.
                    SharedPreferences.Editor edit = requireActivity().getSharedPreferences(getString(2131952318), 0).edit();
                    // A null or empty account list ends the handler with no message and no
                    // navigation; otherwise only the first account user is considered.
                    if (!(response.body().user.accountUsers == null || response.body().user.accountUsers.size() <= 0)) {
                        long accountId = response.body().user.accountUsers.get(0).accountId;
                        long id = response.body().user.id;
                        if (response.body().user.accountUsers.get(0).isActive) {
                            Log.i("MAR", "User is active saving token");
                            edit.putString(getString(2131952536), response.body().token);
                            edit.putLong(getString(2131951654), response.body().user.accountUsers.get(0).id);
                            edit.putLong(getString(2131952535), response.body().user.id);
                            edit.putLong(getString(2131951651), response.body().user.accountUsers.get(0).accountId);
                            // The theme entry is written only when that account user's theme
                            // matches the string ignoring case, under a key that ends with the
                            // account id, so account 42 gets the prefix followed by 42.
                            if (!(response.body().user.accountUsers.get(0).theme == null || !response.body().user.accountUsers.get(0).theme.equalsIgnoreCase(getString(2131951882)))) {
                                edit.putString(getString(2131952490) + accountId, getString(2131951882));
                            }
                            // apply writes asynchronously, so the values may not be on disk yet
                            // when onAccountActive runs, although in-memory reads already see
                            // them.
                            edit.apply();
                            OnboardLoginFragment.this.myAcuriteListener.onAccountActive();
                            return;
                        } else {
                            // The account and user ids captured above are passed to the OK
                            // handler, so reactivation targets the same account user.
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
                            builder.setMessage(2131952354).setTitle(2131952353)
                                    .setPositiveButton(OnboardLoginFragment.this.getString(android.R.string.ok), (dialogInterface, which) -> reactivateConfirmed(accountId, id, dialogInterface, which))
                                    .setNegativeButton(OnboardLoginFragment.this.getString(android.R.string.cancel), (dialogInterface, which) -> reactivateCancelled(dialogInterface, which));
                            builder.create().show();
                            return;
                        }
                    }
                }
            }
        }

        private void reactivateConfirmed(long accountId, long userId, DialogInterface dialogInterface, int which) {
            reactivateAccount(accountId, userId);
        }

        private static void reactivateCancelled(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }

        @Override
        public void onFailure(Call<LoginResponse> call, Throwable throwable) {
            // A transport failure ends the progress state and shows the throwable's message;
            // nothing happens if no listener is attached.
            if (onboardListener != null) {
                onboardListener.onRequestFinished();
                onboardListener.showErrorSnackbar(throwable.getMessage());
            }
        }
    }

    private class ReactivateCallback implements Callback<ReactivateAccountResponse> {

        @Override
        public void onResponse(Call<ReactivateAccountResponse> call, Response<ReactivateAccountResponse> response) {
            if (onboardListener != null) {
                onboardListener.onRequestFinished();
            }
            if (isAdded()) {
                if (getActivity() != null) {
                    if (response.code() != 200) {
                        if (onboardListener != null) {
                            onboardListener.showErrorSnackbar(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                        return;
                    }
                    // The new token and account user go to the host; unlike the login path,
                    // nothing is stored in preferences here.
                    if (myAcuriteListener != null) {
                        myAcuriteListener.onAccountReactivated(response.body().token, response.body().accountUser);
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ReactivateAccountResponse> call, Throwable throwable) {
            if (onboardListener != null) {
                onboardListener.onRequestFinished();
                onboardListener.showErrorSnackbar(throwable.getMessage());
            }
        }
    }

    public interface MyAcuriteListener {
        void onAccountActive();

        void onAccountReactivated(String token, ReactivateAccountUser reactivateAccountUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // OnboardListener is checked first, so a context that implements neither interface fails
        // with the OnboardListener message.
        if (context instanceof OnboardListener) {
            this.onboardListener = (OnboardListener) context;
            if (context instanceof MyAcuriteListener) {
                this.myAcuriteListener = (MyAcuriteListener) context;
                return;
            }
            throw new RuntimeException(context.toString() + " must implement MyAcuriteListener");
        }
        throw new RuntimeException(context.toString() + " must implement OnboardListener");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // The child form is added only on first creation, while the host activity is alive and
        // not finishing. Each host type uses its own container.
        if (bundle == null && !(getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())) {
            if (getActivity() instanceof OnBoardActivity) {
                // Only this path adds the form to the back stack under LOG_IN.
                // commitAllowingStateLoss lets the commit go through even after state was saved.
                // LoginFragment looks up its listener by tag on attach, so this fragment must be
                // registered under the tag that LoginFragment searches for.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activation_container, new LoginFragment(), getString(2131952051)).addToBackStack("LOG_IN").commitAllowingStateLoss();
            } else if (getActivity() instanceof MyAcuriteWidgetConfigureActivity) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.water_main_settings_container, new LoginFragment(), getString(2131952051)).commitAllowingStateLoss();
            }
        }
        // Created on every onCreate, including recreation, after the child form transaction has
        // been queued.
        this.userApi = RetrofitFactory.getUserApi(getContext());
        this.accountApi = RetrofitFactory.getAccountApi(getContext());
        this.loginCallback = new LoginCallback();
        this.reactivateCallback = new ReactivateCallback();
    }

    @Override
    public void onLogin(String email, String password) {
        if (isAdded() && getActivity() != null) {
            // Starts the host's progress state before enqueueing; the callback ends it.
            this.onboardListener.onRequestStarted(getString(2131952041), 1);
            this.userApi.login(new Login(email, password)).enqueue(this.loginCallback);
        }
    }

    private void reactivateAccount(long accountId, long userId) {
        // Unlike onLogin, there is no isAdded check here; it is reached only from the dialog's OK
        // button.
        this.onboardListener.onRequestStarted(getString(2131952355), 1);
        this.accountApi.reactivateAccount(accountId, userId).enqueue(this.reactivateCallback);
    }

    @Override
    public void onLoginFlowReset() {
        // Replaces the user API with a fresh one from the factory while keeping the same login
        // callback.
        this.userApi = RetrofitFactory.getUserApi(getContext());
    }
}
