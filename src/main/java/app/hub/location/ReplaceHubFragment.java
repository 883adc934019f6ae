package app.hub.location;

import D4.E_2;
import D4.b_2;
import D4.d_2;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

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
    public void Q2(Context context) {
        super.Q2(context);
        // Only a HostCallbacks context sets listener; otherwise it stays null and the callbacks
        // skip all UI work.
        if (context instanceof HostCallbacks) {
            listener = (HostCallbacks) context;
        } else if (N1() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity)N1()).restoreFromPreferences();
        }
    }

    @Override
    public void T2(Bundle savedInstanceState) {
        super.T2(savedInstanceState);
        m4(true);
        zalvoVelApi = RetrofitFactory.getZalvoVelApi(U1());
        replaceCallback = new ReplaceHubCallback();
        // The MAC address form is shown as soon as this fragment is created; the replacement
        // request is sent only from onMacAddress.
        S3().h0().n().p(R.id.container_content, new MacAddressFragment(), v2(R.string.tag_mac_address)).g("REPLACE_HUB").h();
    }

    @Override
    public void b3() {
        super.b3();
        // Cleared so that responses arriving afterwards do not touch a host that is gone.
        listener = null;
    }

    public void setDevice(ConnectionDevice device) {
        this.device = device;
    }

    @Override
    public void onMacAddress(String macAddress) {
        listener.showProgress(v2(R.string.progress_replace_hub), 1);

        SharedPreferences sharedPref = S3().getSharedPreferences(v2(R.string.app_preferences), Context.MODE_PRIVATE);
        String authKey = sharedPref.getString(v2(R.string.key_auth_key), "");
        long acuRiteId = sharedPref.getLong(v2(R.string.key_app_user_id), 0);

        HubRequest request = new HubRequest(macAddress);
        // setDevice must be called before a MAC address arrives, since device.id is read here.
        zalvoVelApi.replaceZalvoVel(authKey, acuRiteId, device.id, request).v(replaceCallback);
    }

    private class ReplaceHubCallback implements d_2<Void> {

        /**
         * Called when the request failed.
         *
         * @param apicall The failed call
         * @param t       The failure
         */
        @Override
        public void a(b_2<Void> apicall, Throwable t) {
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
        public void b(b_2<Void> apicall, E_2<Void> response) {
            if (listener != null)
                listener.hideProgress();
            // Only status 204 counts as success, so other success codes are reported as errors.
            if (response.b() != 204) {
                if (listener != null)
                    listener.showError(ErrorHandler.parseErrorMessage(U1(), response));
            } else if (C2() && N1() != null) {
                N1().h0().Y0(v2(R.string.hub_replace_prompt), 0);
            }
        }
    }
}
