/*
 * Builds a two-button alert dialog whose positive button notifies a ConfirmListener and whose
 * buttons both dismiss it. onAttach finds the listener by looking up the fragment registered under
 * the confirm_tag string. If that fragment does not implement ConfirmListener, the activity
 * restores from preferences instead, when it is of the app's host activity type. The listener is
 * cleared in onDestroyView, so a positive click after that notifies nobody.
 */
package app.account.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;

/**
 * Shows a confirmation popup.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public interface ConfirmListener {
        void onConfirmed();
    }

    private ConfirmListener listener;

    /**
     * The listener, if set, is notified before the dialog is dismissed. Only the positive button notifies;
     * both buttons dismiss.
     */
    private void onConfirmClicked(DialogInterface dialog, int id) {
        if (listener != null) {
            listener.onConfirmed();
        }
        dismiss();
    }

    private void onCancelClicked(DialogInterface dialog, int id) {
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // requireActivity throws when the fragment is not attached, and the dialog is built on the
        // activity's context.
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.confirm_change_title)
                .setPositiveButton(R.string.yes_label, (dialog, id) ->
                        ConfirmDialogFragment.this.onConfirmClicked(dialog, id)
                )
                .setNegativeButton(R.string.cancel, (dialog, id) ->
                        ConfirmDialogFragment.this.onCancelClicked(dialog, id)
                );
        return builder.create();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final Fragment fragment = requireActivity()
                .getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.confirm_tag));
        // instanceof is false for null, so a missing tagged fragment also falls through to the
        // restore branch.
        if (fragment instanceof ConfirmListener) {
            listener = (ConfirmListener) fragment;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.listener = null;
    }

}
