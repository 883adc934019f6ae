/*
 * A form for a contact's name and email that either creates a new contact or edits the one the
 * settings fragment is editing. The fragment under tag getString(2131952426) serves as the
 * listener that receives the save, and in edit mode it also supplies the contact to prefill.
 * NonBlankWatcher and EmailWatcher report back through onTextChecked and onEmailValidated. Those
 * methods keep nameValid and emailValid and enable save only when both hold.
 */
package app.alert.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Contact;

import app.ui.EmailWatcher;
import app.ui.NonBlankWatcher;

public class ContactEditFragment extends Fragment implements EmailWatcher.EmailListener, NonBlankWatcher.TextListener
{
    /**
     * Implemented by the fragment found under getString(2131952426). onAttach casts that fragment
     * to this type, so it must implement it.
     */
    interface ContactEditListener
    {
        void updateContact(String name, String email);
        void createContact(String name, String email);
    }

    private TextInputLayout nameLayout;
    private TextInputEditText nameInput;
    private TextInputLayout emailLayout;
    private TextInputEditText emailInput;
    private Button saveButton;
    /**
     * The input backgrounds as inflated, kept so a field that turns valid gets its normal look
     * back after the error background replaced it.
     */
    private Drawable nameDefaultBackground;
    private Drawable emailDefaultBackground;

    /**
     * Read from the arg_editing argument in onCreate; stays false when no arguments were set.
     */
    private boolean editing;
    private Contact contact;
    private ContactEditListener listener;
    /**
     * Changed only by the watcher callbacks; save is enabled when both are true.
     */
    private boolean nameValid = false;
    private boolean emailValid = false;

    /**
     * Hides the soft keyboard using the window token of the first view passed. It then sends the
     * current text, untrimmed, to updateContact in edit mode or to createContact otherwise.
     */
    private void onSaveClicked(View v, View view)
    {
        //Hide soft keyboard
        InputMethodManager imm =(InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (editing)
            listener.updateContact(nameInput.getText().toString(), emailInput.getText().toString());
        else
            listener.createContact(nameInput.getText().toString(), emailInput.getText().toString());
    }

    /**
     * The mode travels in the arguments bundle because arguments survive recreation of the
     * fragment.
     */
    public static ContactEditFragment newInstance(boolean editing)
    {
        ContactEditFragment fragment = new ContactEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_editing", editing);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is looked up here so it is set before any view exists. If no fragment has the
     * tag, listener stays null and restoreFromPreferences is called on the activity when it has
     * the checked type.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(2131952426));
        if (fragment != null)
            listener = (ContactEditListener) fragment;
        else if (getActivity() instanceof MyAcuRiteActivity)
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
    }

    @Override
    public void onTextChecked(boolean isPopulated)
    {
        // Guarded because getString and requireContext throw once the fragment is detached.
        if (isAdded())
        {
            if (isPopulated)
            {
                nameLayout.setError(null);
                nameValid = true;
                if (emailValid)
                    saveButton.setEnabled(true);

                // Restores the saved background and tints it with color 2131099714, undoing the
                // error background set in the branch below.
                nameInput.setBackground(nameDefaultBackground);
                nameInput.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), 2131099714), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                nameLayout.setErrorEnabled(true);
                nameLayout.setError(getString(2131951923));
                saveButton.setEnabled(false);
                nameValid = false;
                nameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                nameInput.setBackgroundResource(2131231071);
            }
        }
    }

    @Override
    public void onEmailValidated(boolean isValid)
    {
        if (isAdded())
        {
            if (isValid)
            {
                emailLayout.setError(null);
                emailValid = true;
                // Save needs both fields valid, so an email turning valid enables it only if the
                // name is already valid.
                if (nameValid)
                    saveButton.setEnabled(true);

                emailInput.setBackground(emailDefaultBackground);
                emailInput.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), 2131099714), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(2131952006));
                saveButton.setEnabled(false);
                emailValid = false;
                emailLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                emailInput.setBackgroundResource(2131231071);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            editing = getArguments().getBoolean("arg_editing");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The contact is read from the settings fragment before inflating. If that fragment is
        // gone, contact stays null and the fields start empty.
        if (editing)
        {
            AlertSettingsFragment fragment = (AlertSettingsFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(2131952426));
            if (fragment != null)
                contact = fragment.getEditingContact();
        }

        //Inflate layout
        View view = inflater.inflate(2131558433, container, false);

        //Add text listeners
        nameLayout = view.findViewById(R.id.contact_name_layout);
        nameInput = view.findViewById(R.id.contact_name);
        nameDefaultBackground = nameInput.getBackground();
        emailLayout = view.findViewById(R.id.contact_email_layout);
        emailInput = view.findViewById(R.id.contact_email);
        emailDefaultBackground = emailInput.getBackground();
        saveButton = view.findViewById(R.id.contact_save_button);
        saveButton.setOnClickListener(v -> onSaveClicked(view, v));
        // The watchers are attached before the edit-mode setText calls below, so prefilled text
        // passes through the same validation.
        EmailWatcher emailWatcher = new EmailWatcher(this);
        emailInput.addTextChangedListener(emailWatcher);
        emailInput.setOnFocusChangeListener(emailWatcher);
        NonBlankWatcher nonBlankWatcher = new NonBlankWatcher(this);
        nameInput.addTextChangedListener(nonBlankWatcher);
        nameInput.setOnFocusChangeListener(nonBlankWatcher);

        // In edit mode save starts enabled only when a stored contact is loaded into the fields.
        if (editing)
        {
            saveButton.setText(2131951866);
            saveButton.setEnabled(contact != null);
            TextView label = view.findViewById(R.id.edit_contact_label);
            label.setText(2131951866);
            if (contact != null)
            {
                emailInput.setText(contact.getContactEmail());
                nameInput.setText(contact.getContactName());
            }
        }

        return view;
    }

    /**
     * Clearing listener means a detached instance keeps no reference to the settings fragment.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }
}
