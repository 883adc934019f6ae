/*
 * Collects the last three segments of a hub MAC address and passes them, appended to a mask
 * string, to a listener. onAttach resolves the listener from the replace-hub fragment found by
 * tag. onCreateView wires three segment fields, each with a watcher that greys the segment and
 * moves focus when two characters are entered. The submit button runs onConfirmMac, which builds
 * the address and reports it only when all three segments are filled.
 */
package app.registration.ui;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;

import java.util.ArrayList;
import java.util.List;

import app.hub.location.ReplaceHubFragment;

public class MacAddressFragment extends Fragment {
    /**
     * Is set only when the replace-hub fragment is found, and is cleared on detach. onConfirmMac
     * checks it for null before calling it.
     */
    private MacAddressListener macListener;
    /**
     * Segments 2 and 3 are kept as fields because MacSegmentWatcher moves focus to them. Segment 1
     * is never a focus target, so it stays a local variable.
     */
    private EditText macPart2;
    private EditText macPart3;

    public interface MacAddressListener {
        void onMacAddress(String macAddress);
    }

    public MacAddressFragment() { }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Casting null is allowed in Java, so a missing tag gives null here, which the check below
        // handles.
        ReplaceHubFragment parent = (ReplaceHubFragment)requireActivity().getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.properties_replace));
        if (parent !=null) {
            macListener = parent;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mac_address, container, false);
        // MAC ADDRESS INPUT
        List<EditText> macParts = new ArrayList<>();
        EditText macPart1 = rootView.findViewById(R.id.etMacSegment1);
        macPart1.addTextChangedListener(new MacSegmentWatcher(macPart1));
        macParts.add(macPart1);
        macPart2 = rootView.findViewById(R.id.etMacSegment2);
        macPart2.addTextChangedListener(new MacSegmentWatcher(macPart2));
        macParts.add(macPart2);
        macPart3 = rootView.findViewById(R.id.etMacSegment3);
        macPart3.addTextChangedListener(new MacSegmentWatcher(macPart3));
        macParts.add(macPart3);
        Button button = rootView.findViewById(R.id.submit_button);
        button.setOnClickListener(view -> onConfirmMac(rootView, macParts, view));
        return rootView;
    }

    private void onConfirmMac(View rootView, List<EditText> macParts, View view) {
        InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        String mac = getString(R.string.macMask);
        // Whitespace is removed from the mask before the segments are appended to it.
        mac = mac.replaceAll("\\s", "");
        boolean emptyFields = false;
        // Every segment is checked, so all empty ones turn red at once, not only the first.
        for (int i=0;i<macParts.size();i++) {
            if (macParts.get(i).getText().toString().isEmpty()) {
                emptyFields = true;
                macParts.get(i).getBackground().setColorFilter(
                        ContextCompat.getColor(requireContext(),
                                R.color.mar_red_disabled), PorterDuff.Mode.SRC_ATOP);
            }
            // The address is built even when a field is empty, but it is sent only if none was.
            // For example, segments "AB", "CD" and "EF" give the stripped mask followed by
            // "AB:CD:EF", with no colon after the last segment.
            mac = mac + macParts.get(i).getText().toString();
            if (i< macParts.size()-1) {
                mac = mac + ":";
            }
        }
        if (!emptyFields) {
            if (macListener != null) {
                macListener.onMacAddress(mac);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps onConfirmMac from reporting to the replace-hub fragment
        // after detach.
        macListener = null;
    }

    /**
     * Listener that marks a MAC address segment as complete once it holds 2 characters
     * and moves focus to the next segment.
     */
    private class MacSegmentWatcher implements TextWatcher {

        private final EditText editText;

        MacSegmentWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // Exactly two characters completes a segment. Focus moves from segment 1 to 2 and from
            // 2 to 3, while segment 3 keeps focus.
            if (text.length()==2) {
                this.editText.getBackground().setColorFilter(
                        ContextCompat.getColor(requireContext(),
                                R.color.mar_grey_color), PorterDuff.Mode.SRC_ATOP);
                if (this.editText.getId() == R.id.etMacSegment1) {
                    macPart2.requestFocus();
                } else if (this.editText.getId() == R.id.etMacSegment2) {
                    macPart3.requestFocus();
                }
            }
        }
    }
}
