/*
 * Takes a new password, checks its strength as the user types through a PasswordWatcher, and hands
 * the text to a PasswordListener on submit. The listener is the fragment under password_tag, found
 * in onAttach and cleared in onDetach. onStrengthChanged switches the submit button, the error
 * text and the input background, so submit is disabled while the watcher reports a weak value.
 * Holding the eye icon shows the password in plain text, and releasing or cancelling the touch
 * masks it again.
 */
package app.account.profile;

import android.annotation.SuppressLint;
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
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;

import app.ui.PasswordWatcher;

/**
 * Allows entry of a new password to update account to.
 */
public class PasswordFragment extends Fragment
        implements PasswordWatcher.StrengthListener {

    private TextInputEditText passwordInput;
    private TextInputLayout passwordLayout;
    private Button submitButton;
    private PasswordListener listener;
    /**
     * The input's original background, saved in onCreateView so that an acceptable password can
     * restore it after the weak-state drawable replaced it.
     */
    private Drawable defaultBackground;

    public interface PasswordListener {
        void onPasswordSubmitted(final String newPassword);
    }

    /**
     * Hides the keyboard using the screen's window token before submitting.
     */
    private void onSubmitClicked(ScrollView accountScreen, View view) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(accountScreen.getWindowToken(), 0);
        this.submitPassword();
    }

    /**
     * Returns true for every event so the icon keeps receiving the touch sequence up to ACTION_UP
     * or ACTION_CANCEL. Other actions, such as moves, change nothing.
     */
    private boolean onVisibilityTouch(ImageView eyeIcon, View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                eyeIcon.setImageResource(R.drawable.eye_off_icon);
                this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case MotionEvent.ACTION_DOWN:
                eyeIcon.setImageResource(R.drawable.eye_icon);
                this.passwordInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                break;
        }
        return true;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final Fragment fragment = requireActivity().getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.password_tag));
        if (fragment instanceof PasswordListener) {
            listener = (PasswordListener) fragment;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ScrollView accountScreen = (ScrollView) inflater
                .inflate(R.layout.password_screen, container, false);
        this.submitButton = accountScreen.findViewById(R.id.submit_button);
        this.submitButton.setOnClickListener(view -> PasswordFragment.this.onSubmitClicked(accountScreen, view));
        final ImageView eyeIcon = accountScreen.findViewById(R.id.eye_icon);
        eyeIcon.setOnTouchListener((view, motionEvent) -> PasswordFragment.this.onVisibilityTouch(eyeIcon, view, motionEvent));
        this.passwordLayout = accountScreen.findViewById(R.id.password_layout);
        // The layout's built-in visibility toggle is off because the eye icon handles visibility.
        this.passwordLayout.setPasswordVisibilityToggleEnabled(false);
        this.passwordInput = accountScreen.findViewById(R.id.password_input);
        defaultBackground = this.passwordInput.getBackground();
        // The watcher is added last because its callback, onStrengthChanged, uses passwordLayout,
        // passwordInput and submitButton.
        this.passwordInput.addTextChangedListener(new PasswordWatcher(this));
        return accountScreen;
    }

    @Override
    public void onDestroyView() {
        if (this.passwordLayout != null) {
            this.passwordLayout.setError(null);
            this.passwordLayout.setErrorEnabled(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    private void submitPassword() {
        // Sends the text exactly as typed, with no trimming.
        final String newPassword = this.passwordInput.getText().toString();
        this.listener.onPasswordSubmitted(newPassword);
    }

    @Override
    public void onStrengthChanged(boolean acceptable) {
        if (acceptable) {
            this.passwordLayout.setError(null);
            this.submitButton.setEnabled(true);
            this.passwordInput.setBackground(defaultBackground);
            // The tint goes onto the default background that was just restored, using the cardview
            // dark color with SRC_ATOP.
            Drawable background = this.passwordInput.getBackground();
            background.setColorFilter(ContextCompat.getColor(requireContext(), R.color.cardview_dark_background), PorterDuff.Mode.SRC_ATOP);
        } else {
            this.passwordLayout.setErrorEnabled(true);
            // getString needs an attached fragment, so the error text is set only while added; the
            // error stays enabled either way.
            if (isAdded() && getActivity() != null) {
                this.passwordLayout.setError(getString(R.string.weak_password));
            }
            this.submitButton.setEnabled(false);
            this.passwordLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            this.passwordInput.setBackgroundResource(R.drawable.custom_password_html_shape);
        }
    }
}
