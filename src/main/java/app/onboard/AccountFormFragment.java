/*
 * Shows the sign-up form (first name, last name, email, password and a marketing checkbox) and
 * checks each field as the user types. Four watcher objects check the fields and call back the
 * matching on...Checked/Validated/Changed method. Each of those methods sets a validity flag for
 * its field, shows or clears that field's error, and turns the submit button on only when all four
 * flags are true. Submitting and the email lookup go to the listener fragment that onAttach finds
 * under the create-account tag. Whether hub setup was skipped changes the header and button text,
 * and also turns the email lookup off. When the lookup finds an existing account,
 * showExistingAccountDialog marks the email invalid and offers to log in or skip.
 */
package app.onboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.onboard.HubSetupFragment;

import common.MessageDialog;
import app.ui.EmailWatcher;
import app.ui.MinLengthWatcher;
import app.ui.NonBlankWatcher;
import app.ui.PasswordWatcher;

/**
 * Each watcher is built with this fragment as its listener, so all four interfaces are answered
 * here.
 */
public class AccountFormFragment extends Fragment
                                 implements EmailWatcher.EmailListener,
                                            PasswordWatcher.StrengthListener,
                                            NonBlankWatcher.TextListener,
                                            MinLengthWatcher.LengthListener
{
    /**
     * Implemented by the parent fragment found in onAttach, which turns these calls into network
     * requests.
     */
    public interface AccountFormListener
    {
        void reloadApis();
        void submitAccount(String firstName, String lastName, String email, String password,
                           boolean optMarketing);
        void loginPressed(View view);
        void goBack();
        void lookupUser(String email);
    }

    /**
     * Static, so one count is shared by every instance and kept across recreated fragments;
     * nothing in this class resets it.
     */
    private static int snackbarCount = 0;

    private Button               submitButton;
    private TextInputEditText    passwordInput;
    private TextInputLayout      passwordLayout;
    private TextInputEditText    firstNameInput;
    private TextInputLayout      firstNameLayout;
    private TextInputEditText    lastNameInput;
    private TextInputLayout      lastNameLayout;
    private TextInputEditText    emailInput;
    private TextInputLayout      emailLayout;
    private CheckBox             marketingCheckbox;
    /**
     * All four flags start false, so the submit button can only be turned on after each field's
     * callback has reported valid at least once.
     */
    private boolean              passwordValid;
    private boolean              firstNameValid;
    private boolean              lastNameValid;
    private boolean              emailValid;
    /**
     * The original field backgrounds are saved in onCreateView so a field that becomes valid again
     * can swap back from the error drawable.
     */
    private Drawable             passwordBackground;
    private Drawable             firstNameBackground;
    private Drawable             lastNameBackground;
    private Drawable             emailBackground;

    /**
     * Holds the fragment found under the frag_create_account tag. It stays null if that lookup
     * fails and is cleared again in onDetach().
     */
    private AccountFormListener createAccountFragment;

    /**
     * An empty public constructor lets the framework recreate the fragment, for example after a
     * configuration change.
     */
    public AccountFormFragment()
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // findFragmentByTag gives null when no fragment has that tag, and null fails the
        // instanceof test below.
        Fragment createAccountFrag = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_create_account));
        if (createAccountFrag instanceof AccountFormListener)
        {
            createAccountFragment = (AccountFormListener)createAccountFrag;
        }
        else if (getActivity() instanceof MyAcuRiteActivity)
        {
            ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
        }
    }

    /**
     * The touch listener below consumes events without calling performClick, which is what the
     * lint suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        ScrollView rootView = (ScrollView)inflater.inflate(R.layout.fragment_account_form, container, false);

        TextView header = rootView.findViewById(R.id.form_header);

        passwordLayout = rootView.findViewById(R.id.password_input_layout);
        // The built-in visibility toggle is turned off because a custom press-and-hold toggle is
        // wired up further down.
        passwordLayout.setPasswordVisibilityToggleEnabled(false);

        passwordInput = rootView.findViewById(R.id.password_edit_text);
        passwordBackground = passwordInput.getBackground();

        firstNameLayout = rootView.findViewById(R.id.first_name_input_layout);
        firstNameInput = rootView.findViewById(R.id.first_name_edit_text);
        firstNameBackground = firstNameInput.getBackground();

        lastNameLayout = rootView.findViewById(R.id.last_name_input_layout);
        lastNameInput = rootView.findViewById(R.id.last_name_edit_text);
        lastNameBackground = lastNameInput.getBackground();

        emailLayout = rootView.findViewById(R.id.email_layout);
        emailInput = rootView.findViewById(R.id.email_edit_text);
        emailBackground = emailInput.getBackground();

        marketingCheckbox = rootView.findViewById(R.id.marketing_checkbox);
        TextView marketingText = rootView.findViewById(R.id.marketing_text);
        // The HTML anchor is added after the resource text; Html.fromHtml turns it into a link
        // span and LinkMovementMethod makes that span clickable.
        String msgText = getString(R.string.marketing_text_pre) + " <a href=\"https://www.vendor.example/policies/#privacy\">privacy policy</a>.";
        marketingText.setText(Html.fromHtml(msgText));
        marketingText.setMovementMethod(LinkMovementMethod.getInstance());

        final Button submitButton = rootView.findViewById(R.id.submit_button);
        this.submitButton = submitButton;

        final ImageView showPwdToggle = rootView.findViewById(R.id.password_toggle_view);
        // The password shows only while a finger is down. Returning true for every event consumes
        // ACTION_DOWN, so the matching ACTION_UP or ACTION_CANCEL still reaches this listener and
        // hides it again.
        showPwdToggle.setOnTouchListener((v, event) -> {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // show password
                    showPwdToggle.setImageResource(R.drawable.ic_visibility_off_grey);
                    passwordInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // hide password
                    showPwdToggle.setImageResource(R.drawable.ic_visibility_grey);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    break;
            }
            return true;
        });

        EmailWatcher emailWatcher = new EmailWatcher(this);
        emailInput.addTextChangedListener(emailWatcher);
        // A view holds a single OnFocusChangeListener, so the email focus listener set further
        // down replaces this one; only the text watcher stays attached from this pair.
        emailInput.setOnFocusChangeListener(emailWatcher);

        PasswordWatcher passwordWatcher = new PasswordWatcher(this);
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnFocusChangeListener(passwordWatcher);

        NonBlankWatcher nonBlankWatcher = new NonBlankWatcher(this);
        firstNameInput.addTextChangedListener(nonBlankWatcher);
        firstNameInput.setOnFocusChangeListener(nonBlankWatcher);

        MinLengthWatcher minLengthWatcher = new MinLengthWatcher(this);
        lastNameInput.addTextChangedListener(minLengthWatcher);
        lastNameInput.setOnFocusChangeListener(minLengthWatcher);

        // Looked up once here and captured by the focus and skip-check code below.
        HubSetupFragment hubSetupFragment = (HubSetupFragment)requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_hub_setup));

        // When the email field loses focus, an empty field is marked invalid. A valid address
        // starts a server lookup for an existing account, except when hub setup was skipped.
        emailInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
            {
                if (emailInput.getText().toString().isEmpty()) onEmailValidated(false);
                else if (emailValid && !hubSetupFragment.isSkipped()) createAccountFragment.lookupUser(emailInput.getText().toString());
            }
        });

        // The button is only enabled while all four fields are valid, so the raw texts are passed
        // on without further checks, after hiding the soft keyboard.
        submitButton.setOnClickListener((v) -> {
            InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            createAccountFragment.submitAccount(firstNameInput.getText().toString(), lastNameInput.getText().toString(), emailInput.getText().toString(), passwordInput.getText().toString(), marketingCheckbox.isChecked());
        });

        final ImageButton helpButton = rootView.findViewById(R.id.help_copy_loc_button);
        helpButton.setOnClickListener((v) -> {
            // Pre-increment, so the first press makes the count 1 and shows the snackbar. Presses
            // two to four do nothing. The fifth press and every press after it open a
            // MessageDialog.
            if (++snackbarCount == 1)
            {
                final Snackbar snackbar = Snackbar.make(rootView, getString(R.string.hub_default_instructions), Snackbar.LENGTH_LONG);
                (snackbar.getView()).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primaryDarkColor));
                if (!snackbar.isShown()) snackbar.show();
            }
            if (snackbarCount >= 5)
            {
                new MessageDialog().show(getParentFragmentManager(), getString(R.string.more_info));
            }
        });

        // After a skipped hub setup the same form is relabelled for creating a login; the submit
        // handler then takes the profile-update path.
        if (hubSetupFragment.isSkipped())
        {
            if (submitButton != null) submitButton.setText(getString(R.string.create_login_button));
            if (header != null) header.setText(getString(R.string.create_login));
        }

        return rootView;
    }

    // Marks the email as already in use and offers to log in instead
    public void showExistingAccountDialog()
    {
        // Called from the lookup callback when an account already uses this email; nothing changes
        // unless isAdded() holds.
        if (isAdded())
        {
            // The lookup reported an existing account, so the error is shown on the email field
            // before the dialog opens.
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.account_exists));

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // Confirm goes to the login screen, Cancel only closes the dialog, and Skip goes back;
            // both Confirm and Skip store the email first.
            builder.setMessage(R.string.login_instead)
                   .setPositiveButton(R.string.confirm, (dialog, which) -> onConfirmPositive(dialog, which))
                   .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dismissDialog(dialog, which))
                   .setNeutralButton(R.string.skip, (dialog, which) -> onConfirmNegative(dialog, which));
            builder.create().show();

            // Clearing emailValid keeps submit disabled until the email callback reports a valid
            // address again.
            submitButton.setEnabled(false);
            emailValid = false;
            emailLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            emailInput.setBackgroundResource(R.drawable.bg_default_error);
        }
    }

    @Override
    public void onDetach()
    {
        // Drops the parent reference and clears every field's error state before handing on to
        // super.onDetach(). Each layout may still be null if no view was ever created.
        createAccountFragment = null;

        if (firstNameLayout != null)
        {
            firstNameLayout.setError(null);
            firstNameLayout.setErrorEnabled(false);
        }

        if (lastNameLayout != null)
        {
            lastNameLayout.setError(null);
            lastNameLayout.setErrorEnabled(false);
        }

        if (emailLayout != null)
        {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        }

        if (passwordLayout != null)
        {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
        }

        super.onDetach();
    }

    // Dialog button handlers
    private void onConfirmPositive(DialogInterface dialog, int id)
    {
        // The typed email is handed to the hub setup fragment through setSelectedHubId, if that
        // fragment exists, before the listener is asked to show login.
        HubSetupFragment hubSetupFragment = (HubSetupFragment)requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_hub_setup));
        if (hubSetupFragment != null) hubSetupFragment.setSelectedHubId(emailInput.getText().toString());
        // A null view is passed because this call comes from a dialog button, not a view click.
        createAccountFragment.loginPressed(null);
    }

    private static void dismissDialog(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }

    private void onConfirmNegative(DialogInterface dialog, int id)
    {
        // Same email hand-off as the Confirm button, but this one navigates back and closes the
        // dialog itself.
        HubSetupFragment hubSetupFragment = (HubSetupFragment)requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_hub_setup));
        if (hubSetupFragment != null) hubSetupFragment.setSelectedHubId(emailInput.getText().toString());
        createAccountFragment.goBack();
        dialog.dismiss();
    }

    // =============
    // Validator Callbacks
    // =============

    @Override
    public void onTextChecked(boolean validated)
    {
        // The watchers can fire after the fragment has left its activity; the isAdded() check
        // keeps getString and requireContext from running then.
        if (isAdded())
        {
            if (validated)
            {
                firstNameLayout.setError(null);
                firstNameValid = true;
                // Submit is turned on only if the other three flags are already true. For example,
                // with valid email and password but lastNameValid still false, the button stays
                // disabled.
                if (emailValid && passwordValid && lastNameValid) submitButton.setEnabled(true);
                // The saved drawable replaces the error background, and a transparent SRC_ATOP
                // colour filter is then applied to it.
                firstNameInput.setBackground(firstNameBackground);
                (firstNameInput.getBackground()).setColorFilter(ContextCompat.getColor(requireContext(), R.color.transparent), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                // An invalid field always disables submit, whatever the other flags are.
                firstNameLayout.setErrorEnabled(true);
                firstNameLayout.setError(getString(R.string.not_empty));
                submitButton.setEnabled(false);
                firstNameValid = false;
                firstNameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                firstNameInput.setBackgroundResource(R.drawable.bg_default_error);
            }
        }
    }

    @Override
    public void onLengthChecked(boolean validated)
    {
        // Works like onTextChecked, for the last-name field and its own error message.
        if (isAdded())
        {
            if (validated)
            {
                lastNameLayout.setError(null);
                lastNameValid = true;
                if (emailValid && passwordValid && firstNameValid) submitButton.setEnabled(true);
                lastNameInput.setBackground(lastNameBackground);
                (lastNameInput.getBackground()).setColorFilter(ContextCompat.getColor(requireContext(), R.color.transparent), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                lastNameLayout.setErrorEnabled(true);
                lastNameLayout.setError(getString(R.string.err_last_name_empty));
                submitButton.setEnabled(false);
                lastNameValid = false;
                lastNameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                lastNameInput.setBackgroundResource(R.drawable.bg_default_error);
            }
        }
    }

    @Override
    public void onEmailValidated(boolean validated)
    {
        // Works like onTextChecked, for the email field. The focus-loss handler also calls it
        // directly with false when the field is empty.
        if (isAdded())
        {
            if (validated)
            {
                emailLayout.setError(null);
                emailValid = true;
                if (passwordValid && firstNameValid && lastNameValid) submitButton.setEnabled(true);
                emailInput.setBackground(emailBackground);
                (emailInput.getBackground()).setColorFilter(ContextCompat.getColor(requireContext(), R.color.transparent), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(R.string.err_invalid_email));
                submitButton.setEnabled(false);
                emailValid = false;
                emailLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                emailInput.setBackgroundResource(R.drawable.bg_default_error);
            }
        }
    }

    @Override
    public void onStrengthChanged(boolean validated)
    {
        // Works like onTextChecked, for the password field, using the validity reported by the
        // password watcher.
        if (isAdded())
        {
            if (validated)
            {
                passwordLayout.setError(null);
                passwordValid = true;
                if (emailValid && firstNameValid && lastNameValid) submitButton.setEnabled(true);
                passwordInput.setBackground(passwordBackground);
                (passwordInput.getBackground()).setColorFilter(ContextCompat.getColor(requireContext(), R.color.transparent), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(getString(R.string.err_invalid_pwd));
                submitButton.setEnabled(false);
                passwordValid = false;
                passwordLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                passwordInput.setBackgroundResource(R.drawable.bg_default_error);
            }
        }
    }
}
