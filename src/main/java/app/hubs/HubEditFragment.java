/*
 * Shows a form for adding a followed hub or editing one: a nickname field and three code fields,
 * with a save button that the text watchers enable only when the nickname is non-empty and each
 * code field holds exactly two characters. The watchers share four validity flags on the fragment,
 * and the first two code watchers move focus to the next code field. In create mode, save joins a
 * prefix resource with the three codes and hands the result to the callback. In edit mode the
 * codes come from the hub and are locked, and save or the toolbar delete button report the
 * existing hub to the callback, which is the fragment found under the container tag at attach
 * time.
 */
package app.hubs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.FollowedHub;

import java.util.ArrayList;
import java.util.List;

/**
 * setHub switches the screen to edit mode and must be called before onCreateView, which reads editMode and
 * hub. Otherwise it creates a new hub from three two-character codes.
 */
public class HubEditFragment extends Fragment {

    /**
     * Set together with hub by setHub; the view is built from both, so setHub has to run before
     * onCreateView.
     */
    private boolean editMode = false;
    private FollowedHub hub;
    private Button saveButton;

    /**
     * Pre-filled into the code fields in create mode only; empty unless setInitialCodes ran before
     * the view was created.
     */
    private String initialCode1 = "";
    private String initialCode2 = "";
    private String initialCode3 = "";

    /**
     * One flag per input; every watcher updates its own flag and enables save only when the other
     * three flags are already true, so the button tracks the conjunction of all four.
     */
    private boolean firstCodeValid = false;
    private boolean secondCodeValid = false;
    private boolean thirdCodeValid = false;

    private boolean nicknameValid = false;

    /**
     * Kept as fields, unlike the first code field, so CodeFieldWatcher can move focus forward to
     * them.
     */
    private EditText secondCodeField;
    private EditText thirdCodeField;

    private HubEditCallback listener;

    /**
     * Receives the results of the form: the new nickname with the unchanged hub, the new nickname
     * with the joined code string, or the hub to remove.
     */
    interface HubEditCallback {
        void onHubUpdated(String nickname, FollowedHub hub);
        void onHubCreated(String nickname, String code);
        void onHubDeleted(FollowedHub hub);
    }

    public HubEditFragment() {
    }

    /**
     * The callback is looked up only while listener is null. onDetach clears it, so each new onAttach resolves
     * it again from the fragment under the container tag.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null) {
            Fragment callback = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_fragment_container));
            // When the tagged fragment does not implement the callback, listener stays null; if
            // the activity is a MyAcuRiteActivity it is asked to restore its state from
            // preferences instead.
            if (callback instanceof HubEditCallback) {
                listener = (HubEditCallback) callback;
            } else if (getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // Inflated without attaching to parent, since the fragment manager attaches the returned
        // view itself.
        final ScrollView rootView = (ScrollView) inflater.inflate(R.layout.fragment_add_hub,
                parent, false);

        if(editMode) {
            TextView toolbarText = rootView.findViewById(R.id.fragment_add_hub_header_text);
            toolbarText.setText(R.string.edit_mode_header);

            // The delete button lives in the activity's toolbar, not in this layout, and is only
            // shown and wired up in edit mode.
            Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
            ImageView delete = toolbar.findViewById(R.id.toolbar_delete_button);
            delete.setImageResource(R.drawable.ic_delete_black_24dp);
            // The drawable is wrapped before tinting so the white tint is applied through the
            // compat wrapper on every API level.
            DrawableCompat.setTint(
                    DrawableCompat.wrap(delete.getDrawable()),
                    ContextCompat.getColor(requireContext(), R.color.white)
            );
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this::showDeleteDialog);
        }

        final TextInputEditText nicknameField = rootView.findViewById(
                R.id.fragment_add_hub_nickname_field);

        saveButton = rootView.findViewById(R.id.fragment_add_hub_save_button);
        if(editMode) {
            saveButton.setText(getString(R.string.save_button_label));
        }

        final List<EditText> zipCodeFields = new ArrayList<>();

        final EditText codeField1 = rootView.findViewById(
                R.id.fragment_add_hub_zip_code_field_1);
        // Watchers are attached before the fields get their text, so the setText calls below
        // already run them and set the code flags for pre-filled values.
        codeField1.addTextChangedListener(new CodeFieldWatcher(codeField1));
        zipCodeFields.add(codeField1);

        secondCodeField = rootView.findViewById(
                R.id.fragment_add_hub_zip_code_field_2);
        secondCodeField.addTextChangedListener(new CodeFieldWatcher(secondCodeField));
        zipCodeFields.add(secondCodeField);

        thirdCodeField = rootView.findViewById(
                R.id.fragment_add_hub_zip_code_field_3);
        thirdCodeField.addTextChangedListener(new CodeFieldWatcher(thirdCodeField));
        zipCodeFields.add(thirdCodeField);

        if(editMode) {
            // The nickname watcher is attached only after this, so nicknameValid stays false until
            // the user edits the nickname and the code watchers alone never enable save here.
            nicknameField.setText(hub.getNickname());

            // The code fields show the last three parts of the hub's MAC address
            String[] macParts = hub.getMacAddress().split(":");

            // setText expects at least six colon-separated parts; indexes 3 to 5 are shown in
            // locked fields because the codes of an existing hub cannot change.
            codeField1.setEnabled(false);
            codeField1.setText(macParts[3]);
            secondCodeField.setEnabled(false);
            secondCodeField.setText(macParts[4]);
            thirdCodeField.setEnabled(false);
            thirdCodeField.setText(macParts[5]);
        } else {
            codeField1.setText(initialCode1);
            secondCodeField.setText(initialCode2);
            thirdCodeField.setText(initialCode3);
        }

            nicknameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the nickname always disables save; a non-empty nickname enables it
                    // only if all three code flags are already true.
                    if (s.length() == 0) {
                        nicknameValid = false;
                        saveButton.setEnabled(false);
                    } else {
                        nicknameValid = true;
                        if (firstCodeValid && secondCodeValid && thirdCodeValid) {
                            saveButton.setEnabled(true);
                        }
                    }
                }
            });

        saveButton.setOnClickListener((View v) -> {
            // The soft keyboard is hidden before any callback runs, in both modes.
            InputMethodManager imm = (InputMethodManager) requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            if(editMode) {
                // Only the nickname is reported; the locked code fields are not read in edit mode.
                listener.onHubUpdated(nicknameField.getText().toString(), hub);
            } else {
                // Whitespace is stripped from the prefix before the codes are appended, e.g.
                // fields AB, CD and EF give the prefix followed by AB:CD:EF.
                String zipCode = getString(R.string.zip_prefix)
                        .replaceAll("\\s", "");
                boolean allInputsValid = true;
                for (int i = 0; i < zipCodeFields.size(); i++) {
                    // Only emptiness is checked here; the two-character rule is kept by the
                    // watchers, which hold save disabled otherwise. Each empty field is tinted
                    // with the invalid color and blocks the callback.
                    if (zipCodeFields.get(i).getText().toString().isEmpty()) {
                        zipCodeFields.get(i).getBackground().setColorFilter(
                                ContextCompat.getColor(requireContext(), R.color.colorMaterialTextInputBorderInvalid),
                                PorterDuff.Mode.SRC_ATOP);
                        allInputsValid = false;
                    }

                    zipCode += zipCodeFields.get(i).getText().toString();
                    // The colon goes between codes only, never after the last one.
                    if(i < zipCodeFields.size() - 1) {
                        zipCode += ":";
                    }
                }

                if (allInputsValid) {
                    listener.onHubCreated(nicknameField.getText().toString(), zipCode);
                }
            }
        });

        return rootView;
    }

    private class CodeFieldWatcher implements TextWatcher {

        private final EditText field;

        CodeFieldWatcher(EditText field) {
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Exactly two characters counts as valid: typing A leaves the field invalid, AB
            // validates it and moves focus on, and a third character makes it invalid again.
            if (s.length() == 2) {
                field.getBackground().setColorFilter(ContextCompat.getColor(requireContext(),
                        R.color.colorMaterialTextInputBorderValid),
                        PorterDuff.Mode.SRC_ATOP);
                if(field.getId() == R.id.fragment_add_hub_zip_code_field_1) {
                    firstCodeValid = true;
                    secondCodeField.requestFocus();
                    if(secondCodeValid && thirdCodeValid && nicknameValid) {
                        saveButton.setEnabled(true);
                    }
                } else if(field.getId() == R.id.fragment_add_hub_zip_code_field_2) {
                    secondCodeValid = true;
                    thirdCodeField.requestFocus();
                    if(firstCodeValid && thirdCodeValid && nicknameValid) {
                        saveButton.setEnabled(true);
                    }
                } else {
                    thirdCodeValid = true;
                    if(firstCodeValid && secondCodeValid && nicknameValid) {
                        saveButton.setEnabled(true);
                    }
                }
            } else {
                if(field.getId() == R.id.fragment_add_hub_zip_code_field_1) {
                    firstCodeValid = false;
                    saveButton.setEnabled(false);
                } else if(field.getId() == R.id.fragment_add_hub_zip_code_field_2) {
                    secondCodeValid = false;
                    saveButton.setEnabled(false);
                } else {
                    thirdCodeValid = false;
                    saveButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Must be called before onCreateView to take effect, and only matters when setHub has not been
     * called.
     */
    void setInitialCodes(String code1, String code2, String code3) {
        initialCode1 = code1;
        initialCode2 = code2;
        initialCode3 = code3;
    }

    public void setHub(FollowedHub hub) {
        editMode = true;
        this.hub = hub;
    }

    private void showDeleteDialog(View view) {
        // The dialog is only built while the fragment is added and still has an activity; OK
        // reports the deletion, Cancel just closes the dialog.
        if(isAdded() && getActivity() != null) {
            AlertDialog.Builder dialog =
                    new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.remove_hub_alert_title)
                    .setMessage(R.string.remove_hub_content)
                    .setPositiveButton(getString(android.R.string.ok),
                            (dialog1, which) -> onDeleteConfirmed(dialog1, which))
                    .setNegativeButton(getString(android.R.string.cancel),
                            (dialog1, which) -> dialog1.dismiss());
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Relies on listener having been resolved in onAttach.
        listener.onHubDeleted(hub);
        dialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference makes the next onAttach look the callback up again.
        listener = null;
    }
}
