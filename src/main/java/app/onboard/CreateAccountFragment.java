package app.onboard;

import D4.E_2;
import D4.b_2;
import D4.d_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.AccountAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.UserAPI;
import com.talvivan.myacurite.model.CreatedAccount;
import com.talvivan.myacurite.model.NewAccount;
import com.talvivan.myacurite.model.ProfileRequest;
import com.talvivan.myacurite.model.User;
import com.talvivan.myacurite.model.UserAttributes;
import com.talvivan.myacurite.onboard.HubSetupFragment;

import onboarding.OnboardListener;

/**
 * Hosts the account form and turns its submit into either a profile update (when hub setup was
 * skipped) or a new account; results reach the host only through CreateAccountListener.
 */
public class CreateAccountFragment extends Fragment
                                   implements AccountFormFragment.AccountFormListener
{
    public interface CreateAccountListener
    {
        /**
         * jwtToken is the token saved for a newly created account, or an empty string after a
         * profile update, which returns no token.
         */
        void onAccountCreated(String jwtToken);
        void loginPressed(View view);
        void goBack();
    }

    private OnboardListener            onboardListener;
    private CreateAccountListener      createAccountListener;
    private UserAPI                    userApi;
    private AccountAPI                 accountApi;
    private ProfileUpdateCallback      profileUpdateCallback;
    private CreateAccountCallback      createAccountCallback;
    private UserLookupCallback         userLookupCallback;

    public CreateAccountFragment()
    {
    }

    @Override
    public void onAttach(Context  context)
    {
        super.onAttach(context);
        // OnboardListener is optional; every use of it below is null-checked.
        if (context instanceof OnboardListener)
        {
            onboardListener = (OnboardListener)context;
        }
        else if (N1() instanceof MyAcuRiteActivity)
        {
            ((MyAcuRiteActivity)N1()).restoreFromPreferences();
        }

        // The host must implement CreateAccountListener. Attaching to anything else fails here,
        // because loginPressed, goBack and the create callback call it without a null check.
        if (!(context instanceof CreateAccountListener))
        {
            throw new RuntimeException(context.toString() + " must " + "implement CreateAccountListener");
        }

        createAccountListener = (CreateAccountListener)context;
    }

    @Override
    public void T2(Bundle savedInstanceState)
    {
        super.T2(savedInstanceState);

        m4(true);

        // Each callback is created once and reused for every request of its kind.
        userLookupCallback = new UserLookupCallback();
        createAccountCallback = new CreateAccountCallback();
        profileUpdateCallback = new ProfileUpdateCallback();
        userApi = RetrofitFactory.getUserApi(U1());
        accountApi = RetrofitFactory.getAccountApi(U1());

        // AccountFormFragment looks this fragment up by the frag_create_account tag when it
        // attaches, so this fragment must already be added under that tag before the form is
        // shown.
        FragmentManager fragmentManager = S3().getSupportFragmentManager();

        // Show the account form
        fragmentManager.beginTransaction()
                       .p(R.id.content, new AccountFormFragment(), getString(R.string.frag_account_form))
                       .addToBackStack("CREATE_ACCOUNT")
                       .i();
    }

    /**
     * Replaces both API clients with ones built from the current context; later lookups and
     * submits use the new clients.
     */
    @Override
    public void reloadApis()
    {
        userApi = RetrofitFactory.getUserApi(U1());
        accountApi = RetrofitFactory.getAccountApi(U1());
    }

    @Override
    public void loginPressed(View view)
    {
        createAccountListener.loginPressed(view);
    }

    @Override
    public void goBack()
    {
        createAccountListener.goBack();
    }

    @Override
    public void submitAccount(String firstName, String lastName, String email, String password, boolean optMarketing)
    {
        // With a skipped hub setup, the stored ids are reused and the form data is sent as a
        // profile update. Without a hub setup fragment, or when it wasn't skipped, a new account
        // is created.
        HubSetupFragment hubSetupFragment = (HubSetupFragment)S3().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_hub_setup));

        if (hubSetupFragment != null && hubSetupFragment.isSkipped())
        {
            if (onboardListener != null) onboardListener.showProgress(getString(R.string.progress_dialog_update), 1);
            Bundle args = new Bundle();
            args.putString(getString(R.string.key_user_first_name), firstName);
            args.putString(getString(R.string.key_user_last_name), lastName);
            args.putString(getString(R.string.key_email), email);
            args.putString(getString(R.string.key_password), password);

            // Missing keys fall back to "" for the token and 0 for each id, and those defaults are
            // sent as they are.
            SharedPreferences prefs = S3().getSharedPreferences(getString(R.string.app_prefs), Context.MODE_PRIVATE);
            String jwtToken = prefs.getString(getString(R.string.key_jwt_token), "");
            long accountId = prefs.getLong(getString(R.string.key_account_id), 0);
            long accountUserId = prefs.getLong(getString(R.string.key_account_user_id), 0);
            long userId = prefs.getLong(getString(R.string.key_user_id), 0);

            UserAttributes userAttributes = new UserAttributes(firstName, lastName, email, password);
            // The stored user id ties the update to the existing user record.
            userAttributes.setId(userId);

            ProfileRequest.AccountUser accountUser = new ProfileRequest.AccountUser();
            accountUser.setUserAttributes(userAttributes);

            ProfileRequest profileRequest = new ProfileRequest();
            profileRequest.setUser(accountUser);
            accountApi.updateProfile(jwtToken, accountId, accountUserId, profileRequest)
                      .v(profileUpdateCallback);
        }
        else
        {
            if (onboardListener != null) onboardListener.showProgress(getString(R.string.progress_dialog_create_account), 1);
            NewAccount account = new NewAccount(firstName, lastName, email, password);
            // The marketing opt-in goes out whenever the box is ticked, whatever becomes of the
            // account request; neither result affects the other.
            accountApi.createAccount(account).v(createAccountCallback);

            // double opt-in
            if (optMarketing)
            {
                accountApi.marketingOptIn(
                        getString(R.string.marketing_opt_in_url),
                        "YOUR_LIST_ID",
                        "YOUR_FORM_ID",
                        "add",
                        "0",
                        "https%3A%2F%2Fwww.vendor.example%2F%2Flearn%2Fcommunity%2Fthanks-for-joining",
                        "https%3A%2F%2Fwww.vendor.example%2F%2Fsubscription-error",
                        email
                ).v(new d_2<Void>()
                {
                    @Override
                    public void b(b_2<Void> call, E_2<Void> response2)
                    {
                        // Only 200 counts as success. Anything else is only logged and never
                        // reaches the user.
                        if (response2.b() != 200)
                        {
                            Log.e(getString(R.string.log_tag), "Failed to send marketing opt in: " + response2.b());
                        }
                    }

                    @Override
                    public void a(b_2<Void> call, Throwable t)
                    {
                        Log.e(getString(R.string.log_tag), "Failed to send marketing opt in " + t.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public void lookupUser(String email)
    {
        userApi.getUserForEmail(email).v(userLookupCallback);
    }

    // ===============
    // Inner Callbacks
    // ===============

    private class ProfileUpdateCallback implements d_2<Void>
    {
        @Override
        public void b(b_2<Void> call, E_2<Void> response2)
        {
            // The progress step is closed before the C2()/N1() guard, so it is marked done even
            // when the rest of the response is ignored.
            if (onboardListener != null) onboardListener.onProgressStepDone();

            if (C2() && N1() != null)
            {
                // Only 204 counts as success. The listener gets an empty token because the update
                // response carries no body.
                if (response2.b() == 204)
                {
                    if (createAccountListener != null) createAccountListener.onAccountCreated("");
                }
                else
                {
                    if (onboardListener != null) onboardListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(U1(), response2));
                }
            }
        }

        @Override
        public void a(b_2<Void> call, Throwable t)
        {
            if (onboardListener != null)
            {
                onboardListener.onProgressStepDone();
                onboardListener.showSnackbarMessage(t.getMessage());
            }
        }
    }

    private class CreateAccountCallback implements d_2<CreatedAccount>
    {
        @Override
        public void b(b_2<CreatedAccount> call, E_2<CreatedAccount> response2)
        {
            if (onboardListener != null) onboardListener.onProgressStepDone();

            if (C2() && N1() != null)
            {
                // Only 201 counts as success. The token and three ids are stored before the
                // listener is told, so later steps that read them from preferences (profile
                // update, display units) find them.
                if (response2.b() == 201)
                {
                    SharedPreferences.Editor prefsEditor = T3().getSharedPreferences(getString(R.string.app_prefs), Context.MODE_PRIVATE).edit();

                    String jwtToken = response2.a().token;
                    long accountId = response2.a().accountUser.accountId;
                    long accountUserId = response2.a().accountUser.id;
                    long userId = response2.a().accountUser.user.id;

                    prefsEditor.putString(getString(R.string.key_jwt_token), jwtToken);
                    prefsEditor.putLong(getString(R.string.key_account_id), accountId);
                    prefsEditor.putLong(getString(R.string.key_account_user_id), accountUserId);
                    prefsEditor.putLong(getString(R.string.key_user_id), userId);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so reads right after this see the new values.
                    prefsEditor.apply();

                    createAccountListener.onAccountCreated(jwtToken);

                    Log.i(getString(R.string.log_tag), "Created user: " + accountId);
                }
                else
                {
                    if (onboardListener != null) onboardListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(U1(), response2));
                }
            }
        }

        @Override
        public void a(b_2<CreatedAccount> call, Throwable t)
        {
            if (onboardListener != null)
            {
                onboardListener.onProgressStepDone();
                onboardListener.showSnackbarMessage(t.getMessage());
            }
        }
    }

    private class UserLookupCallback implements d_2<User>
    {
        @Override
        public void b(b_2<User> call, E_2<User> response2)
        {
            if (onboardListener != null) onboardListener.onProgressStepDone();

            if (C2() && N1() != null)
            {
                // Any value other than 204 is ignored, leaving the form as it is.
                if (response2.b() == 204)
                {
                    // An account already exists for this email
                    AccountFormFragment frag = (AccountFormFragment)N1().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_account_form));
                    if (frag != null) frag.showExistingAccountDialog();
                }
            }
        }

        @Override
        public void a(b_2<User> call, Throwable t)
        {
            // A failed lookup is only logged; the form stays usable.
            if (C2() && N1() != null) Log.e(getString(R.string.log_tag), t.getMessage());
        }
    }
}
