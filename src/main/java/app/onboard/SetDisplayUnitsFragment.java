/*
 * Parent fragment for choosing display units. It shows the units selection fragment, and when the
 * choice comes back it stores it in shared preferences and sends it to the account API. The host
 * is told only after a 204 reply. The host must implement OnboardListener, while
 * UnitsSavedListener is optional.
 */
package app.onboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.AccountAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.UpdateAccount;

import onboarding.OnboardListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetDisplayUnitsFragment extends Fragment implements DisplayUnitsFragment.DisplayUnitsListener
{
    public interface UnitsSavedListener
    {
        void onUnitsSaved();
    }

    private OnboardListener       onboardListener;
    private UnitsSavedListener    unitsSavedListener;
    private AccountAPI            accountApi;
    private UpdateDisplayCallback updateCallback;

    public SetDisplayUnitsFragment()
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // OnboardListener is required here, unlike in CreateAccountFragment where it is optional.
        if (!(context instanceof OnboardListener))
        {
            throw new RuntimeException(context.toString() + " must implement OnboardListener");
        }
        onboardListener = (OnboardListener)context;

        // Without UnitsSavedListener the fragment still works, but a successful save then notifies
        // no one.
        if (context instanceof UnitsSavedListener)
        {
            unitsSavedListener = (UnitsSavedListener)context;
        }
        else if (getActivity() instanceof MyAcuRiteActivity)
        {
            ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        accountApi = RetrofitFactory.getAccountApi(getContext());

        updateCallback = new UpdateDisplayCallback();

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        // Show the display units selection
        if (savedInstanceState == null)
        {
            // Only on first creation; a restored state brings the selection fragment back through
            // the back stack.
            fragmentManager.beginTransaction()
                           .replace(R.id.content, new DisplayUnitsFragment(), getString(R.string.frag_select_display_units))
                           .addToBackStack("SET_DISPLAY_UNITS")
                           .commitAllowingStateLoss();
        }
    }

    /**
     * Save the display units
     */
    @Override
    public void updateDisplayUnits(String timeFormat, boolean units)
    {
        // The whole save is skipped when the fragment is not attached, so no progress is shown and
        // nothing is stored or sent.
        if (isAdded() && getActivity() != null)
        {
            if (onboardListener != null) onboardListener.showProgress(getString(R.string.progress_dialog_update), 1);

            Bundle args = new Bundle();
            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.app_prefs), Context.MODE_PRIVATE);
            // The numeric time format is read from preferences, each key with its own default. If
            // timeFormat matches the 24-hour label, ignoring case, the hours-24 key's value
            // replaces the first one; otherwise the value from key_time_format is sent.
            int hour24TimeFormat = prefs.getInt(getString(R.string.key_time_format), 1);
            if (timeFormat.equalsIgnoreCase(getString(R.string.time_24_hour)))
            {
                hour24TimeFormat = prefs.getInt(getString(R.string.key_time_format_hours24), 2);
            }
            args.putInt(getString(R.string.arg_time_format), hour24TimeFormat);
            args.putBoolean(getString(R.string.key_units_metric), units);

            // These are the token and account id saved by CreateAccountFragment after a successful
            // account creation.
            String jwtToken = prefs.getString(getString(R.string.key_jwt_token), "");
            args.putString(getString(R.string.arg_jwt_token), jwtToken);
            long accountId = prefs.getLong(getString(R.string.key_account_id), 0);
            args.putLong(getString(R.string.arg_account_id), accountId);

            // The local flags are written before the request and kept even if the server update
            // fails.
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(getString(R.string.key_use_metric_units), units);
            prefsEditor.putBoolean(getString(R.string.key_use_hour24_time), timeFormat.equalsIgnoreCase(getString(R.string.time_24_hour)));
            prefsEditor.apply();

            UpdateAccount update = new UpdateAccount(hour24TimeFormat, units);
            // The response goes to the shared UpdateDisplayCallback created in onCreate.
            accountApi.updateAccountDisplayValues(jwtToken, accountId, update).enqueue(updateCallback);
        }
    }

    private class UpdateDisplayCallback implements Callback<Void>
    {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response2)
        {
            if (onboardListener != null) onboardListener.onProgressStepDone();
            if (isAdded() && getActivity() != null)
            {
                // Only 204 counts as success and is passed on to the optional listener; other
                // codes show a parsed error snackbar.
                if (response2.code() == 204)
                {
                    if (unitsSavedListener != null) unitsSavedListener.onUnitsSaved();
                }
                else
                {
                    if (onboardListener != null)
                    {
                        onboardListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response2));
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t)
        {
            // On failure the progress step is closed as on the success path, and the error is logged
            // rather than shown.
            if (onboardListener != null) onboardListener.onProgressStepDone();
            if (isAdded() && getActivity() != null && onboardListener != null)
            {
                // String.valueOf keeps a null exception message from breaking the log call.
                Log.e(getString(R.string.log_tag), String.valueOf(t.getMessage()));
            }
        }
    }
}
