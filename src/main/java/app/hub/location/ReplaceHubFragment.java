package app.hub.location;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.registration.ui.MacAddressFragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.HubRequest;

/**
 * Sends a replacement MAC address for the device given to setDevice.
 */
public class ReplaceHubFragment extends Fragment implements MacAddressFragment.MacAddressListener {

    private ConnectionDevice device;
    private ZalvoVelAPI zalvoVelApi;
    private ReplaceHubCallback replaceCallback;

    private HostCallbacks listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a HostCallbacks context sets listener; otherwise it stays null and the callbacks
        // skip all UI work.
        if (context instanceof HostCallbacks) {
            listener = (HostCallbacks) context;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        zalvoVelApi = RetrofitFactory.getZalvoVelApi(getContext());
        replaceCallback = new ReplaceHubCallback();
        // The MAC address form is shown as soon as this fragment is first created (a restored form
        // comes back by itself); the replacement request is sent only from onMacAddress.
        if (savedInstanceState == null)
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_content, new MacAddressFragment(), getString(R.string.tag_mac_address)).addToBackStack("REPLACE_HUB").commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that responses arriving afterwards do not touch a host that is gone.
        listener = null;
    }

    public void setDevice(ConnectionDevice device) {
        this.device = device;
    }

    @Override
    public void onMacAddress(String macAddress) {
        if (listener != null)
            listener.showProgress(getString(R.string.progress_replace_hub), 1);

        SharedPreferences sharedPref = requireActivity().getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
        String authKey = sharedPref.getString(getString(R.string.key_auth_key), "");
        long acuRiteId = sharedPref.getLong(getString(R.string.key_app_user_id), 0);

        HubRequest request = new HubRequest(macAddress);
        // setDevice must be called before a MAC address arrives, since device.id is read here.
        zalvoVelApi.replaceZalvoVel(authKey, acuRiteId, device.id, request).enqueue(replaceCallback);
    }

    private class ReplaceHubCallback implements Callback<Void> {

        /**
         * Called when the request failed.
         *
         * @param apicall The failed call
         * @param t       The failure
         */
        @Override
        public void onFailure(Call<Void> apicall, Throwable t) {
            if (listener != null) {
                listener.hideProgress();
                listener.showError(t.getMessage());
            }
        }

        /**
         * Called with the server's response; 204 means success, any other code is an error.
         *
         * @param apicall  The performed call
         * @param response The response of the request
         */
        @Override
        public void onResponse(Call<Void> apicall, Response<Void> response) {
            if (listener != null)
                listener.hideProgress();
            // Only status 204 counts as success, so other success codes are reported as errors.
            if (response.code() != 204) {
                if (listener != null)
                    listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
            } else if (isAdded() && getActivity() != null) {
                // Closes the MAC form pushed under "REPLACE_HUB" in onCreate.
                getActivity().getSupportFragmentManager().popBackStack("REPLACE_HUB", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}
