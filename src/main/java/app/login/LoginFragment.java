/*
 * Shows an email and password form and, when the login button is pressed, hands the entered text
 * to a listener fragment that it finds by tag. EmailWatcher and PasswordWatcher get this fragment
 * as their listener and report back through onEmailValidated and onStrengthChanged. Those two
 * methods share the emailValid and passwordValid flags: they enable the button only when both
 * flags are true, and disable it as soon as either check fails. Email edits are also copied into a
 * HubSetupFragment when one is registered, and that fragment's stored value fills the email field
 * when the view is created. onAttach must find the listener before any click, because
 * onLoginClicked calls it without a null check.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.onboard.HubSetupFragment;
import com.talvivan.myacurite.widget.MyAcuriteWidgetConfigureActivity;

import common.MessageDialog;
import app.ui.EmailWatcher;
import app.ui.PasswordWatcher;

public class LoginFragment extends Fragment implements EmailWatcher.EmailListener, PasswordWatcher.StrengthListener {
    /**
     * Static, so the count is shared by every instance of this fragment and outlives recreation of
     * the fragment; nothing in this class resets it.
     */
    private static int helpClickCount = 0;
    private TextInputLayout emailLayout;
    private TextInputEditText emailInput;
    /**
     * Captured at view creation so that a field which becomes valid again can drop the error
     * background resource and return to this one.
     */
    private Drawable emailDefaultBackground;
    /**
     * Set by onEmailValidated and read by onStrengthChanged to decide whether login may be
     * enabled.
     */
    private boolean emailValid = false;
    private Button loginButton;
    /**
     * Set in onAttach and cleared in onDetach; onLoginClicked uses it without checking for null.
     */
    private LoginFragmentListener loginListener;
    private TextInputLayout passwordLayout;
    private TextInputEditText passwordInput;
    private Drawable passwordDefaultBackground;
    /**
     * Set by onStrengthChanged and read by onEmailValidated to decide whether login may be
     * enabled.
     */
    private boolean passwordValid = false;

    /**
     * Implemented by the fragment that hosts the login flow; this class calls onLogin but never
     * calls onLoginFlowReset.
     */
    public interface LoginFragmentListener {
        void onLogin(String email, String password);
        void onLoginFlowReset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is looked up by tag in the activity's fragment manager rather than taken
        // from the context. That fragment must therefore already be added under this tag before
        // this one attaches, or attaching fails with the exception below.
        Fragment onboardFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(2131952050));
        if (onboardFragment instanceof LoginFragmentListener) {
            this.loginListener = (LoginFragmentListener) onboardFragment;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement LoginFragmentListener");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated root is cast to ScrollView, so the layout root must be one; it later
        // anchors the Snackbar and supplies the window token for hiding the keyboard.
        ScrollView scrollView = (ScrollView) layoutInflater.inflate(2131558525, viewGroup, false);
        LoginFragment loginFragment = this;
        loginFragment.passwordInput = (TextInputEditText) scrollView.findViewById(R.id.passwordEditText);
        loginFragment.passwordDefaultBackground = loginFragment.passwordInput.getBackground();
        loginFragment.emailInput = (TextInputEditText) scrollView.findViewById(R.id.emailEditText);
        loginFragment.emailDefaultBackground = loginFragment.emailInput.getBackground();
        loginFragment.emailLayout = (TextInputLayout) scrollView.findViewById(R.id.emailLayout);
        loginFragment.passwordLayout = (TextInputLayout) scrollView.findViewById(R.id.passwordLayout);
        // The layout's built-in toggle is switched off because the eye image below reveals the
        // password on touch instead.
        loginFragment.passwordLayout.setPasswordVisibilityToggleEnabled(false);
        loginFragment.loginButton = (Button) scrollView.findViewById(R.id.loginButton);
        loginFragment.loginButton.setOnClickListener(view -> {
            LoginFragment.this.onLoginClicked(scrollView, view);
        });
        ((ImageButton) scrollView.findViewById(R.id.helpButton)).setOnClickListener(view -> {
            LoginFragment.this.onHelpClicked(scrollView, view);
        });
        // The same EmailWatcher instance is registered as a text watcher here and as the focus
        // listener below, and it receives this fragment as its EmailListener.
        EmailWatcher emailWatcher = new EmailWatcher(this);
        loginFragment.emailInput.addTextChangedListener(emailWatcher);
        loginFragment.emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The guard keeps a late edit from touching the activity after the fragment has
                // been removed; when no HubSetupFragment is registered under the tag, the edit is
                // not copied.
                if (LoginFragment.this.isAdded() && LoginFragment.this.getActivity() != null) {
                    HubSetupFragment setupFragment = (HubSetupFragment) LoginFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag(LoginFragment.this.getString(2131952290));
                    if (setupFragment != null) {
                        setupFragment.setSelectedHubId(editable.toString());
                    }
                }
            }
        });
        loginFragment.emailInput.setOnFocusChangeListener(emailWatcher);
        PasswordWatcher passwordWatcher = new PasswordWatcher(this);
        loginFragment.passwordInput.addTextChangedListener(passwordWatcher);
        loginFragment.passwordInput.setOnFocusChangeListener(passwordWatcher);
        ImageView imageView = (ImageView) scrollView.findViewById(R.id.eyeBall);
        imageView.setOnTouchListener((view, motionEvent) -> {
            return LoginFragment.this.onPasswordToggleTouch(imageView, view, motionEvent);
        });
        // setText fires the watchers registered above, so prefilling runs email validation and
        // writes the same value back to the setup fragment.
        HubSetupFragment setupFragment = (HubSetupFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(2131952290));
        if (!(setupFragment == null || setupFragment.getSelectedHubId() == null)) {
            loginFragment.emailInput.setText(setupFragment.getSelectedHubId());
        }
        TextView textView;
        // INVISIBLE rather than GONE, so the hidden link still takes up its space in the layout.
        if ((getActivity() instanceof MyAcuriteWidgetConfigureActivity) && (textView = (TextView) scrollView.findViewById(R.id.forgotPasswordLink)) != null) {
            textView.setVisibility(View.INVISIBLE);
        }
        return scrollView;
    }

    @Override
    public void onDetach() {
        // Pairs with onAttach; both layouts also lose their error state, and the null checks cover
        // a detach that happens before onCreateView has run.
        this.loginListener = null;
        TextInputLayout textInputLayout = this.emailLayout;
        if (textInputLayout != null) {
            textInputLayout.setError(null);
            this.emailLayout.setErrorEnabled(false);
        }
        TextInputLayout textInputLayout2 = this.passwordLayout;
        if (textInputLayout2 != null) {
            textInputLayout2.setError(null);
            this.passwordLayout.setErrorEnabled(false);
        }
        super.onDetach();
    }

    @Override
    public void onStrengthChanged(boolean valid) {
        // Ignored while not added, since getString and requireContext below would throw.
        if (isAdded()) {
            // For example, with emailValid already true, a valid password sets passwordValid and
            // enables the button; with emailValid false, the button stays as it is until a valid
            // email is reported.
            if (valid) {
                this.passwordLayout.setError(null);
                this.passwordValid = true;
                if (this.emailValid) {
                    this.loginButton.setEnabled(true);
                }
                // Restores the saved default background and then tints it with a color filter.
                this.passwordInput.setBackground(this.passwordDefaultBackground);
                this.passwordInput.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), 2131099714), PorterDuff.Mode.SRC_ATOP);
                return;
            }
            // An invalid password always disables login, whatever the email state, and puts the
            // error background resource in place of the default one.
            this.passwordLayout.setErrorEnabled(true);
            this.passwordLayout.setError(getString(2131952007));
            this.loginButton.setEnabled(false);
            this.passwordValid = false;
            // 1 is View.LAYER_TYPE_SOFTWARE, so the layout is drawn in software.
            this.passwordLayout.setLayerType(1, null);
            this.passwordInput.setBackgroundResource(2131231071);
        }
    }

    private void onLoginClicked(ScrollView scrollView, View view) {
        ((InputMethodManager) requireActivity().getSystemService("input_method")).hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        // Passes the raw field text without checking the validity flags; only the button's enabled
        // state depends on them.
        this.loginListener.onLogin(this.emailInput.getText().toString(), this.passwordInput.getText().toString());
    }

    private void onHelpClicked(ScrollView scrollView, View view) {
        // For example, the first press shows the Snackbar, presses two to four do nothing, and the
        // fifth and every later press open the dialog.
        helpClickCount++;
        if (helpClickCount == 1) {
            Snackbar make = Snackbar.make(scrollView, getString(2131952520), 0);
            make.getView().setBackgroundColor(ContextCompat.getColor(requireContext(), 2131100431));
            if (!make.isShown()) {
                make.show();
            }
        }
        if (helpClickCount >= 5) {
            new MessageDialog().show(getParentFragmentManager(), getString(2131952420));
        }
    }

    private boolean onPasswordToggleTouch(ImageView imageView, View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. The password shows as plain
        // text only while the image is pressed. Other actions leave it as it is.
        if (action != 0) {
            if (action == 1 || action == 3) {
                imageView.setImageResource(2131230978);
                this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else {
            imageView.setImageResource(2131230979);
            this.passwordInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        }
        // Returning true consumes every touch event on the image, including moves.
        return true;
    }

    @Override
    public void onEmailValidated(boolean valid) {
        if (isAdded()) {
            // Mirrors onStrengthChanged with the roles of the two validity flags swapped.
            if (valid) {
                this.emailLayout.setError(null);
                this.emailValid = true;
                if (this.passwordValid) {
                    this.loginButton.setEnabled(true);
                }
                this.emailInput.setBackground(this.emailDefaultBackground);
                this.emailInput.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), 2131099714), PorterDuff.Mode.SRC_ATOP);
                return;
            }
            this.emailLayout.setErrorEnabled(true);
            this.emailLayout.setError(getString(2131952006));
            this.loginButton.setEnabled(false);
            this.emailValid = false;
            this.emailLayout.setLayerType(1, null);
            this.emailInput.setBackgroundResource(2131231071);
        }
    }
}
