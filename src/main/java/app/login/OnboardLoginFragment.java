package app.login;

import D4.E_2;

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

/**
 * Hosts LoginFragment, runs the login and reactivation requests, and reports progress and errors
 * through the host's OnboardListener.
 */
public class OnboardLoginFragment extends Fragment implements LoginFragment.LoginFragmentListener {
    private AccountAPI accountApi;
    private LoginCallback loginCallback;
    private MyAcuriteListener myAcuriteListener;
    private OnboardListener onboardListener;
    private ReactivateCallback reactivateCallback;
    private UserAPI userApi;

    private class LoginCallback implements D4.d_2<LoginResponse> {

        @Override
        public void b(D4.b_2<LoginResponse> call, E_2<LoginResponse> response) {
            // Runs before the added check, so the progress indicator ends even when the fragment
            // has left.
            if (onboardListener != null) {
                onboardListener.onRequestFinished();
            }
            if (C2()) {
                if (N1() != null) {
                    // Any status other than 200, including other 2xx codes, is shown as an error.
                    if (response.b() != 200) {
                        if (onboardListener != null) {
                            onboardListener.showErrorSnackbar(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                        return;
                    }
                    SharedPreferences.Editor edit = S3().getSharedPreferences(v2(2131952318), 0).edit();
                    // With no account users, nothing is saved and no listener is told. The request
                    // simply ends.
                    if (!(response.a().user.accountUsers == null || response.a().user.accountUsers.size() <= 0)) {
                        // Only the first account user is considered.
                        long accountId = response.a().user.accountUsers.get(0).accountId;
                        long id = response.a().user.id;
                        if (response.a().user.accountUsers.get(0).isActive) {
                            Log.i("MAR", "User is active saving token");
                            edit.putString(v2(2131952536), response.a().token);
                            edit.putLong(v2(2131951654), response.a().user.accountUsers.get(0).id);
                            edit.putLong(v2(2131952535), response.a().user.id);
                            edit.putLong(v2(2131951651), response.a().user.accountUsers.get(0).accountId);
                            // Saves the theme under a key suffixed with the account id, and only
                            // when it equals that resource string ignoring case. For account 42
                            // the key is the prefix followed by "42".
                            if (!(response.a().user.accountUsers.get(0).theme == null || !response.a().user.accountUsers.get(0).theme.equalsIgnoreCase(v2(2131951882)))) {
                                edit.putString(v2(2131952490) + accountId, v2(2131951882));
                            }
                            // apply updates the in-memory preferences at once and writes to disk
                            // later, so the listener already sees the new values.
                            edit.apply();
                            OnboardLoginFragment.this.myAcuriteListener.onAccountActive();
                            return;
                        } else {
                            androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(T3());
                            builder.g(2131952354).p(2131952353)
                                    .n(OnboardLoginFragment.this.v2(android.R.string.ok), (dialogInterface, which) -> reactivateConfirmed(accountId, id, dialogInterface, which))
                                    .j(OnboardLoginFragment.this.v2(android.R.string.cancel), (dialogInterface, which) -> reactivateCancelled(dialogInterface, which));
                            builder.a().show();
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
        public void a(D4.b_2<LoginResponse> call, Throwable throwable) {
            if (onboardListener != null) {
                onboardListener.onRequestFinished();
                onboardListener.showErrorSnackbar(throwable.getMessage());
            }
        }
    }

    private class ReactivateCallback implements D4.d_2<ReactivateAccountResponse> {

        @Override
        public void b(D4.b_2<ReactivateAccountResponse> call, E_2<ReactivateAccountResponse> response) {
            if (onboardListener != null) {
                onboardListener.onRequestFinished();
            }
            if (C2()) {
                if (N1() != null) {
                    if (response.b() != 200) {
                        if (onboardListener != null) {
                            onboardListener.showErrorSnackbar(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                        return;
                    }
                    if (myAcuriteListener != null) {
                        myAcuriteListener.onAccountReactivated(response.a().token, response.a().accountUser);
                    }
                }
            }
        }

        @Override
        public void a(D4.b_2<ReactivateAccountResponse> call, Throwable throwable) {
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
    public void Q2(Context context) {
        super.Q2(context);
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
    public void T2(Bundle bundle) {
        super.T2(bundle);
        m4(true);
        // The child form is added only while the host activity is alive and not finishing. Each
        // host type uses its own container.
        if (!(N1() == null || N1().isDestroyed() || N1().isFinishing())) {
            if (N1() instanceof OnBoardActivity) {
                N1().h0().n().p(R.id.activation_container, new LoginFragment(), v2(2131952051)).g("LOG_IN").i();
            } else if (N1() instanceof MyAcuriteWidgetConfigureActivity) {
                N1().h0().n().p(R.id.water_main_settings_container, new LoginFragment(), v2(2131952051)).i();
            }
        }
        // The APIs and the callbacks are created once and reused for every request from this
        // fragment.
        this.userApi = RetrofitFactory.getUserApi(U1());
        this.accountApi = RetrofitFactory.getAccountApi(U1());
        this.loginCallback = new LoginCallback();
        this.reactivateCallback = new ReactivateCallback();
    }

    @Override
    public void onLogin(String email, String password) {
        // Login is ignored unless the fragment is added to a live activity.
        if (C2() && N1() != null) {
            this.onboardListener.onRequestStarted(v2(2131952041), 1);
            this.userApi.login(new Login(email, password)).v(this.loginCallback);
        }
    }

    private void reactivateAccount(long accountId, long userId) {
        this.onboardListener.onRequestStarted(v2(2131952355), 1);
        this.accountApi.reactivateAccount(accountId, userId).v(this.reactivateCallback);
    }

    @Override
    public void onLoginFlowReset() {
        // Only the user API is rebuilt; the account API and both callbacks stay as they are.
        this.userApi = RetrofitFactory.getUserApi(U1());
    }
}
