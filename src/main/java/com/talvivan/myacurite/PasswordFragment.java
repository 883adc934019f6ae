/*
 * Password entry screen that gates submission on password strength and passes the typed password
 * to its host. onCreateView registers this fragment as the StrengthListener of a PasswordWatcher
 * on the field. onStrengthChanged switches the field between error and normal styling and enables
 * or disables the submit button. A press-and-hold icon reveals the password, and a submit click
 * hides the keyboard before calling the host's submitPassword. The host sends server errors back
 * through showError.
 */
package com.talvivan.myacurite;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.PasswordWatcher;

public class PasswordFragment extends Fragment implements PasswordWatcher.StrengthListener {
    /**
     * Field background saved before any error styling, so a strong password can put it back after
     * setBackgroundResource has replaced it.
     */
    private Drawable defaultBackground;
    private TextInputEditText passwordField;
    private TextInputLayout passwordLayout;
    private TextView errorText;
    private PasswordListener listener;
    private Button submitButton;

    /**
     * Implemented by the host activity, which onAttach picks up from the context.
     */
    interface PasswordListener {
        void submitPassword(String password);
    }

    /**
     * Hides the keyboard using the root layout's window token, then passes the text on. This
     * requires that onAttach found a PasswordListener host.
     */
    private void onSubmitClick(LinearLayout v, View view) {
        ((InputMethodManager) requireActivity().getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        this.listener.submitPassword(this.passwordField.getText().toString());
    }

    // Shows the password as plain text while the toggle is pressed.
    private boolean onPasswordToggleTouch(ImageView imageView, View v, MotionEvent event) {
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; returning true for every
        // event keeps the gesture so the UP arrives here.
        switch (event.getAction()) {
            case 0:
                imageView.setImageResource(2131230979);
                this.passwordField.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                return true;
            case 1:
            case 3:
                imageView.setImageResource(2131230978);
                this.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PasswordListener) {
            this.listener = (PasswordListener) context;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(2131558630, container, false);
        this.errorText = (TextView) v.findViewById(2131361975);
        this.submitButton = (Button) v.findViewById(2131361974);
        this.submitButton.setOnClickListener(view -> onSubmitClick(v, view));
        ImageView passwordToggle = (ImageView) v.findViewById(2131362690);
        passwordToggle.setOnTouchListener((view, motionEvent) -> onPasswordToggleTouch(passwordToggle, view, motionEvent));
        this.passwordLayout = (TextInputLayout) v.findViewById(2131362546);
        // The layout's built-in visibility toggle is turned off, because the separate ImageView
        // toggle handles revealing the password.
        this.passwordLayout.setPasswordVisibilityToggleEnabled(false);
        this.passwordField = (TextInputEditText) v.findViewById(2131362545);
        this.defaultBackground = this.passwordField.getBackground();
        this.passwordField.addTextChangedListener(new PasswordWatcher(this));
        return v;
    }

    /**
     * Works only after onCreateView has bound errorText. The message stays visible until it is
     * replaced.
     */
    public void showError(String errorMessage) {
        this.errorText.setText(errorMessage);
        this.errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        // Clears the listener and the error state, so a reattached instance neither calls the old
        // host nor shows a stale error.
        this.listener = null;
        if (this.passwordLayout != null) {
            this.passwordLayout.setError(null);
            this.passwordLayout.setErrorEnabled(false);
        }
        super.onDetach();
    }

    @Override
    public void onStrengthChanged(boolean strong) {
        // Strong: clears the error, enables submit, and restores the saved background tinted with
        // a colour resource. Putting back the original drawable undoes the error background set in
        // the weak branch.
        if (strong) {
            this.passwordLayout.setError(null);
            this.submitButton.setEnabled(true);
            this.passwordField.setBackground(this.defaultBackground);
            this.passwordField.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), 2131099714), PorterDuff.Mode.SRC_ATOP);
            return;
        }
        // Weak: shows the error text, disables submit and swaps in the error background. Submit
        // stays disabled until a strong report arrives.
        this.passwordLayout.setErrorEnabled(true);
        this.passwordLayout.setError(getString(2131952007));
        this.submitButton.setEnabled(false);
        this.passwordLayout.setLayerType(1, null);
        this.passwordField.setBackgroundResource(2131231071);
    }
}
