/*
 * Parent fragment for sign-up. It pushes the account form into the content container and answers
 * that form's callbacks with REST calls. On submit, a skipped hub setup updates the profile of the
 * account whose token and ids are stored in shared preferences. Otherwise it creates a new account
 * and, if the user opted in, sends a separate marketing request. Three callback objects, created
 * once, end the progress step, save the new credentials on 201, and tell the host activity. A 204
 * from the user lookup is passed back to the form so it can show its existing-account dialog.
 */
package app.onboard;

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
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateAccountFragment extends Fragment
                                   implements AccountFormFragment.AccountFormListener
{
    /**
     * Must be implemented by the host activity; onAttach throws otherwise.
     */
    public interface CreateAccountListener
    {
        void onAccountCreated(String jwtToken);
        void loginPressed(View view);
        void goBack();
    }

    /**
     * Optional, so every use below is null-checked.
     */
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
        // When the context is not an OnboardListener, the activity is asked to restore its state
        // from preferences, if it is of the type checked here.
        if (context instanceof OnboardListener)
        {
            onboardListener = (OnboardListener)context;
        }
        else if (getActivity() instanceof MyAcuRiteActivity)
        {
            ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
        }

        // This check runs after the optional one above, so a context without CreateAccountListener
        // fails attach even if it has OnboardListener.
        if (!(context instanceof CreateAccountListener))
        {
            throw new RuntimeException(context.toString() + " must " + "implement CreateAccountListener");
        }

        createAccountListener = (CreateAccountListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // One instance of each callback is created here and reused for every request of its kind.
        userLookupCallback = new UserLookupCallback();
        createAccountCallback = new CreateAccountCallback();
        profileUpdateCallback = new ProfileUpdateCallback();
        userApi = RetrofitFactory.getUserApi(getContext());
        accountApi = RetrofitFactory.getAccountApi(getContext());

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        // Show the account form, on first creation only; a restored form comes back by itself
        if (savedInstanceState == null)
        {
            // Only on first creation; after a restore the back stack brings the form back. The tag
            // is how UserLookupCallback finds the form later. commitAllowingStateLoss lets the
            // commit go ahead even after the activity has saved its state.
            fragmentManager.beginTransaction()
                           .replace(R.id.content, new AccountFormFragment(), getString(R.string.frag_account_form))
                           .addToBackStack("CREATE_ACCOUNT")
                           .commitAllowingStateLoss();
        }
    }

    @Override
    public void reloadApis()
    {
        userApi = RetrofitFactory.getUserApi(getContext());
        accountApi = RetrofitFactory.getAccountApi(getContext());
    }

    @Override
    public void loginPressed(View view)
    {
        // Passed straight through to the host activity.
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
        // A missing hub setup fragment counts as not skipped, so the create-account path runs.
        HubSetupFragment hubSetupFragment = (HubSetupFragment)requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_hub_setup));

        if (hubSetupFragment != null && hubSetupFragment.isSkipped())
        {
            // Each showProgress call here is matched by one onProgressStepDone in the callback for
            // the same request.
            if (onboardListener != null) onboardListener.showProgress(getString(R.string.progress_dialog_update), 1);
            Bundle args = new Bundle();
            args.putString(getString(R.string.key_user_first_name), firstName);
            args.putString(getString(R.string.key_user_last_name), lastName);
            args.putString(getString(R.string.key_email), email);
            args.putString(getString(R.string.key_password), password);

            SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.app_prefs), Context.MODE_PRIVATE);
            // These values are the ones CreateAccountCallback stored after an earlier successful
            // creation.
            String jwtToken = prefs.getString(getString(R.string.key_jwt_token), "");
            long accountId = prefs.getLong(getString(R.string.key_account_id), 0);
            long accountUserId = prefs.getLong(getString(R.string.key_account_user_id), 0);
            long userId = prefs.getLong(getString(R.string.key_user_id), 0);

            UserAttributes userAttributes = new UserAttributes(firstName, lastName, email, password);
            // The stored user id goes into the attributes so the update targets the existing user
            // instead of a new one.
            userAttributes.setId(userId);

            ProfileRequest.AccountUser accountUser = new ProfileRequest.AccountUser();
            accountUser.setUserAttributes(userAttributes);

            ProfileRequest profileRequest = new ProfileRequest();
            profileRequest.setUser(accountUser);
            accountApi.updateProfile(jwtToken, accountId, accountUserId, profileRequest)
                      .enqueue(profileUpdateCallback);
        }
        else
        {
            if (onboardListener != null) onboardListener.showProgress(getString(R.string.progress_dialog_create_account), 1);
            NewAccount account = new NewAccount(firstName, lastName, email, password);
            // The response is handled in CreateAccountCallback, which saves the token and ids on
            // success.
            accountApi.createAccount(account).enqueue(createAccountCallback);

            // double opt-in
            if (optMarketing)
            {
                final String logTag = getString(R.string.log_tag);
                // Sent at the same time as the create request, not after it, so it goes out
                // whatever the account creation returns. Its own callback only logs problems.
                accountApi.marketingOptIn(
                        getString(R.string.marketing_opt_in_url),
                        "YOUR_LIST_ID",
                        "YOUR_FORM_ID",
                        "add",
                        "0",
                        "https%3A%2F%2Fwww.vendor.example%2F%2Flearn%2Fcommunity%2Fthanks-for-joining",
                        "https%3A%2F%2Fwww.vendor.example%2F%2Fsubscription-error",
                        email
                ).enqueue(new Callback<Void>()
                {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response2)
                    {
                        // Only status 200 is taken as success; any other code is logged and the
                        // user is not told.
                        if (response2.code() != 200)
                        {
                            Log.e(logTag, "Failed to send marketing opt in: " + response2.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t)
                    {
                        Log.e(logTag, "Failed to send marketing opt in " + t.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public void lookupUser(String email)
    {
        userApi.getUserForEmail(email).enqueue(userLookupCallback);
    }

    // ===============
    // Inner Callbacks
    // ===============

    private class ProfileUpdateCallback implements Callback<Void>
    {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response2)
        {
            // The progress step is closed before the isAdded()/getActivity() guard, so it is marked done even
            // when the rest of the response is ignored.
            if (onboardListener != null) onboardListener.onProgressStepDone();

            // The progress step was closed above; past this point nothing is done unless the
            // fragment is still attached.
            if (isAdded() && getActivity() != null)
            {
                if (response2.code() == 204)
                {
                    // A profile update returns no token, so the listener gets an empty string
                    // instead of a new one.
                    if (createAccountListener != null) createAccountListener.onAccountCreated("");
                }
                else
                {
                    // ErrorHandler builds the message shown to the user from the error response.
                    if (onboardListener != null) onboardListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response2));
                }
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t)
        {
            // Both the progress close and the message depend on onboardListener; with no listener
            // a failure has no visible effect.
            if (onboardListener != null)
            {
                onboardListener.onProgressStepDone();
                onboardListener.showSnackbarMessage(t.getMessage());
            }
        }
    }

    private class CreateAccountCallback implements Callback<CreatedAccount>
    {
        @Override
        public void onResponse(Call<CreatedAccount> call, Response<CreatedAccount> response2)
        {
            if (onboardListener != null) onboardListener.onProgressStepDone();

            if (isAdded() && getActivity() != null)
            {
                // Only 201 counts as created; every other status goes to the error snackbar.
                if (response2.code() == 201)
                {
                    SharedPreferences.Editor prefsEditor = requireContext().getSharedPreferences(getString(R.string.app_prefs), Context.MODE_PRIVATE).edit();

                    // On 201 the body is assumed to carry the token and a nested account user and
                    // user; these are read before anything is saved.
                    String jwtToken = response2.body().token;
                    long accountId = response2.body().accountUser.accountId;
                    long accountUserId = response2.body().accountUser.id;
                    long userId = response2.body().accountUser.user.id;

                    prefsEditor.putString(getString(R.string.key_jwt_token), jwtToken);
                    prefsEditor.putLong(getString(R.string.key_account_id), accountId);
                    prefsEditor.putLong(getString(R.string.key_account_user_id), accountUserId);
                    prefsEditor.putLong(getString(R.string.key_user_id), userId);
                    // apply() writes in the background. The values are saved before
                    // onAccountCreated runs, and later reads of these keys get them, as the
                    // skipped-hub update path and the display-units save do.
                    prefsEditor.apply();

                    createAccountListener.onAccountCreated(jwtToken);

                    Log.i(getString(R.string.log_tag), "Created user: " + accountId);
                }
                else
                {
                    if (onboardListener != null) onboardListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response2));
                }
            }
        }

        @Override
        public void onFailure(Call<CreatedAccount> call, Throwable t)
        {
            if (onboardListener != null)
            {
                onboardListener.onProgressStepDone();
                onboardListener.showSnackbarMessage(t.getMessage());
            }
        }
    }

    private class UserLookupCallback implements Callback<User>
    {
        @Override
        public void onResponse(Call<User> call, Response<User> response2)
        {
            // Progress is closed on every response, before the attached check.
            if (onboardListener != null) onboardListener.onProgressStepDone();

            if (isAdded() && getActivity() != null)
            {
                // Only 204 leads to action; any other status, including errors, is ignored here.
                if (response2.code() == 204)
                {
                    // An account already exists for this email
                    AccountFormFragment frag = (AccountFormFragment)getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_account_form));
                    // The form may have been replaced or removed while the request was in flight,
                    // so a null lookup is skipped.
                    if (frag != null) frag.showExistingAccountDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t)
        {
            // A lookup failure is only logged and the user is not told.
            if (isAdded() && getActivity() != null) Log.e(getString(R.string.log_tag), t.getMessage());
        }
    }
}
