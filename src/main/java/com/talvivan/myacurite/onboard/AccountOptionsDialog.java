/*
 * Shows a non-cancelable alert that offers to create an account, skip, or close. The host activity
 * must implement AccountOptionsListener; onAttach stores it and onDetach clears it. Create and
 * skip each notify the listener and then dismiss, while close only dismisses.
 * setCloseButtonVisible has to be called before the dialog is built, because onCreateDialog reads
 * the flag once.
 */
package com.talvivan.myacurite.onboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talvivan.myacurite.R;

/**
 * Dialog presenting the account options during onboarding
 */
public class AccountOptionsDialog extends DialogFragment {
    public interface AccountOptionsListener {
        void onCreateAccountRequested();
        void onSkipRequested();
    }
    private AccountOptionsListener listener;
    /**
     * Read only in onCreateDialog; true keeps the close button shown.
     */
    private boolean closeButtonVisible = true;

    /**
     * The listener is told before dismiss runs, so the host acts on the choice first.
     */
    private void onCreateAccountClicked(View view){
        listener.onCreateAccountRequested();
        dismiss();
    }

    /**
     * Same order as create: the listener hears about the skip before the dialog goes away.
     */
    private void onSkipClicked(View view){
        listener.onSkipRequested();
        dismiss();
    }

    /**
     * Makes no listener call, so the host stays on its current screen.
     */
    private void onCloseClicked(View view){
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // The fragment applies its own cancelable flag to the dialog it shows, so both are set to
        // keep back presses and outside taps from closing it.
        builder.setCancelable(false);
        setCancelable(false);
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // The cast requires the layout's root element to be a LinearLayout.
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.account_options_dialog, null);
        Button createAcctBtn = contentView.findViewById(R.id.create_account_btn);
        createAcctBtn.setOnClickListener(this::onCreateAccountClicked);

        Button skipBtn = contentView.findViewById(R.id.skip_btn);
        skipBtn.setOnClickListener(this::onSkipClicked);

        Button closeBtn = contentView.findViewById(R.id.close_btn);
        if(!closeButtonVisible){
            closeBtn.setVisibility(View.GONE);
        }
        closeBtn.setOnClickListener(this::onCloseClicked);

        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof AccountOptionsListener){
            listener = (AccountOptionsListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CreateAccountFragmentListener");
        }
    }

    public void setCloseButtonVisible(boolean visible){
        closeButtonVisible = visible;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
