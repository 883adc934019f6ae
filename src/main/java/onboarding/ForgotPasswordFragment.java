/*
 * Collects an e-mail address and posts it as a JSON body to the user API's forgot-password call.
 * On success it shows a toast and closes; on a failed reply or a network failure it shows the
 * error inline. The send button is off while a request is pending and is turned back on only
 * through showError, so a failed attempt can be retried but a pending one cannot be sent twice.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.onboard.HubSetupFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to send a reset-password link to an e-mail address. The hosts add it without a
 * container, so it shows as a dialog.
 */
public class ForgotPasswordFragment extends DialogFragment {
    private EditText emailInput;
    private TextView errorText;
    private Button sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        emailInput = view.findViewById(R.id.forgot_email_edit_text);
        errorText = view.findViewById(R.id.forgot_error_text);
        sendButton = view.findViewById(R.id.forgot_send_button);
        // The address is trimmed before sending; this class does no local check, so an empty entry
        // is still sent.
        sendButton.setOnClickListener(v -> sendResetLink(emailInput.getText().toString().trim()));
        // The e-mail typed on the sign-up form ("reset password" of its existing-account dialog)
        Fragment setup = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_hub_setup));
        // The field is filled in only when a HubSetupFragment is found under that tag and its
        // getter returns non-null; otherwise it stays empty.
        if (setup instanceof HubSetupFragment && ((HubSetupFragment) setup).getSelectedHubId() != null) {
            emailInput.setText(((HubSetupFragment) setup).getSelectedHubId());
        }
        return view;
    }

    private void sendResetLink(String email) {
        JSONObject body = new JSONObject();
        try {
            body.put(getString(R.string.key_email), email);
        } catch (JSONException e) {
            showError(e.getMessage());
            return;
        }
        // Disabled before the call starts; the success path dismisses the dialog, and the other
        // paths go through showError, which turns it back on.
        sendButton.setEnabled(false);
        RetrofitFactory.getUserApi(requireContext())
                .sendForgotPassword(RequestBody.create(MediaType.get("application/json"), body.toString()))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The reply can arrive after the dialog has been removed; without this
                        // check, requireContext would throw on a detached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            Toast.makeText(requireContext(), R.string.signin_reset_link_sent, Toast.LENGTH_LONG).show();
                            dismiss();
                        } else {
                            // For a non-2xx reply, the user sees the message that ErrorHandler
                            // extracts from the response.
                            showError(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (isAdded()) {
                            showError(t.getMessage());
                        }
                    }
                });
    }

    private void showError(String message) {
        // Turns sending back on so the user can correct the address and retry.
        sendButton.setEnabled(true);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
