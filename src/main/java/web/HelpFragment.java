/*
 * Builds the instructions page in code: one padded TextView holds the help string and sits inside
 * a ScrollView, so long text can scroll.
 */
package web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;

/**
 * The instructions page of the drawer.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        TextView text = new TextView(requireContext());
        // getDimension returns pixels as a float, and the cast drops any fraction, e.g. 16.5
        // becomes 16.
        int pad = (int) getResources().getDimension(R.dimen.fab_margin);
        text.setPadding(pad, pad, pad, pad);
        text.setText(R.string.help_instructions);
        scroll.addView(text);
        return scroll;
    }
}
