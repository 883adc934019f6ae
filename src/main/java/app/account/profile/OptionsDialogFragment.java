package app.account.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;

/**
 * A {@link DialogFragment} presenting two options.
 */
public class OptionsDialogFragment extends DialogFragment {

    // region Private Fields

    private OptionsListener listener;

    // endregion

    // region Private Methods

    private void onFirstOptionClick(View v) {

        // The listener is told first, then the popup closes.
        if (listener != null) {
            listener.onFirstOption();
        }

        //Close the popup
        dismiss();
    }

    private void onSecondOptionClick(View v) {

        if (listener != null) {
            listener.onSecondOption();
        }

        //Close the popup
        dismiss();
    }

    // endregion

    // region DialogFragment Overrides

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setCancelable(false);

        // Inflated with a null root, so the root tag's layout attributes are not applied; the
        // builder hosts the view.
        LinearLayout layout = (LinearLayout) requireActivity().getLayoutInflater()
                .inflate(R.layout.new_scanned_device_options_dialog, null);

        Button firstButton = layout.findViewById(R.id.deviceCompleteOption);
        firstButton.setOnClickListener(this::onFirstOptionClick);

        Button secondButton = layout.findViewById(R.id.deviceMissingOption);
        secondButton.setOnClickListener(this::onSecondOptionClick);

        builder.setView(layout);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any fragment under the R.string.DeviceDetailFragment tag is cast, so it must implement
        // OptionsListener or this throws ClassCastException. Without that fragment the listener
        // stays null.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.DeviceDetailFragment));

        if (fragment != null) {
            listener = (OptionsListener) fragment;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            MyAcuRiteActivity activity = (MyAcuRiteActivity) getActivity();

            activity.restoreFromPreferences();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog keeps no reference to the host after onDetach.
        listener = null;
    }

    // endregion

    // region Inner Classes / Interfaces

    /**
     * The listener for events related to the {@link OptionsDialogFragment}
     */
    interface OptionsListener {

        /**
         * Raised when the first option is selected
         */
        void onFirstOption();

        /**
         * Raised when the second option is selected
         */
        void onSecondOption();
    }

    // endregion
}
