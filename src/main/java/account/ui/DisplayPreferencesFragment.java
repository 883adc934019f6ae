/*
 * Lets the user change the account's display settings: on first creation it shows
 * DisplaySettingsFragment, and when that fragment reports new values through onAccountUpdated they
 * are sent to the account API with the stored token and account id. While the request runs, the
 * host activity, if it implements HostCallbacks, shows progress. A 204 reply tells the host about
 * the update and pops the back stack. Any other reply, or a network failure, shows an error and
 * leaves the screen open.
 */
package account.ui;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.AccountAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.UpdateAccount;

import app.account.profile.DisplaySettingsFragment;
import app.styleables.HostCallbacks;

/**
 * Shows DisplaySettingsFragment and sends the display values it reports (unit system and alert
 * notifications) to the account; a 204 closes the screen.
 */
public class DisplayPreferencesFragment extends Fragment implements DisplaySettingsFragment.DisplayListener {

    private HostCallbacks listener;
    private AccountAPI accountApi;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement HostCallbacks, listener stays null, so every use below
        // checks it first.
        if (context instanceof HostCallbacks) {
            listener = (HostCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountApi = RetrofitFactory.getAccountApi(getContext());
        // After recreation the restored back stack already holds DisplaySettingsFragment, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Replaces whatever is in content_frame and records the step on the back stack, so
            // popping it returns to the previous content.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DisplaySettingsFragment(),
                            getString(R.string.display_settings_tag))
                    .addToBackStack(getString(R.string.display_settings_tag))
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so callbacks that arrive after destruction do not reach the activity.
        listener = null;
    }

    @Override
    public void onAccountUpdated(UpdateAccount updateAccount) {
        // The token and account id come from the private preference file under the keys the rest
        // of the app saves them with.
        SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String token = sharedPref.getString(getString(R.string.saved_token_key), "");
        long accountId = sharedPref.getLong(getString(R.string.userIdKey), 0L);
        if (listener != null) {
            listener.showProgress(getString(R.string.updating_progress_message), 1);
        }
        // Runs asynchronously; each outcome hides the progress shown just above before doing
        // anything else.
        accountApi.updateAccountDisplayValues(token, accountId, updateAccount).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if (listener != null) {
                    listener.hideProgress();
                }
                // The steps below need getString, getContext and getActivity, so a reply that
                // arrives after the fragment has left its host is dropped.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Only 204 counts as success; any other code, including 200, shows the parsed
                // server error and keeps the screen.
                if (response.code() != 204) {
                    if (listener != null) {
                        listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onUpdated();
                }
                // Pops the latest back-stack entry, which closes the settings screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable throwable) {
                if (listener != null) {
                    listener.hideProgress();
                    // A network failure shows the throwable's message; nothing is retried.
                    listener.showError(throwable.getMessage());
                }
            }
        });
    }
}
