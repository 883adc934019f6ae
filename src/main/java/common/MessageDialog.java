package common;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talvivan.myacurite.R;

import onboarding.OnboardListener;

/**
 * The hidden server choice behind the help button of the sign-in and sign-up forms: lists the
 * servers and hands the chosen one to the onboarding host.
 */
public class MessageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] environments = getResources().getStringArray(R.array.signin_server_environments);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.signin_select_server_title)
                .setItems(environments, (dialog, which) -> {
                    if (getActivity() instanceof OnboardListener) {
                        ((OnboardListener) getActivity()).selectEnvironment(environments[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
