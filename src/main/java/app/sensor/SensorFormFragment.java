/*
 * Hosts a sensor edit form in a fragment. Before the view is created, the caller supplies a
 * FormPage, a title and a style through setFormContent, and a SensorFormListener through
 * setListener. onCreateView inflates one of two layouts, lets the FormPage bind its inputs into it
 * and wires up the save and back controls. Saving asks the FormPage for JSON, pops this fragment
 * off the back stack and passes the JSON text to onSave, while the back control only calls
 * onCancel.
 */
package app.sensor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.utils.OnBoardHeaderTextView;

import org.json.JSONException;

public class SensorFormFragment extends Fragment {

    public interface SensorFormListener {
        void onSave(String sensorPostData);
        void onCancel();
    }

    /**
     * title, formPage and onBoardStyle are read only in onCreateView, so calling setFormContent
     * after the view exists does not change the form already shown.
     */
    private String title;
    private FormPage formPage;

    private SensorFormListener listener;

    private boolean onBoardStyle;
    private boolean showBackButton;

    /**
     * By default the on-board layout is used and the back control is hidden, until setFormContent
     * or setShowBackButton changes this.
     */
    public SensorFormFragment() {
        showBackButton = false;
        onBoardStyle = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For handling the action bar
        setHasOptionsMenu(true);
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView;
        // The on-board layout is restyled in code. The form and tab headers get the box
        // background, and the title gets 14 sp text with on-board colors.
        if(onBoardStyle) {
            fragmentView = inflater.inflate(R.layout.fragment_sensor_form_onboard, container, false);
            ((OnBoardHeaderTextView)fragmentView.findViewById(R.id.containerForm)).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.onboard_box_bg));
            ((OnBoardHeaderTextView)fragmentView.findViewById(R.id.tabOnly)).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.onboard_box_bg));
            TextView title = (TextView)fragmentView.findViewById(R.id.title);
            title.setTextSize(14f);
            title.setTextColor(ContextCompat.getColor(requireContext(), R.color.onboard_primary_light));
            title.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.onboard_navbar_button));
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_sensor_form, container, false);
        }

        TextView titleView = (TextView)fragmentView.findViewById(R.id.tabTitle);
        titleView.setText(title);

        // A boolean preference, false when unset, is passed to bindViews as its last argument, and
        // each FormPage decides what to do with it.
        SharedPreferences sharedPrefs = requireActivity().getSharedPreferences(getString(R.string.evn_shared_preference_name), Context.MODE_PRIVATE);
        boolean demioValue = sharedPrefs.getBoolean(getString(R.string.env_pref_demio_key), false);

        // With no FormPage set, the layout shows no device fields and saving sends an empty string
        // to onSave.
        if(formPage != null) {
            formPage.bindViews(getActivity(), inflater, fragmentView, demioValue);
        }

        Button btnSave = (Button)fragmentView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener( (view) -> {
            onSaveClicked(fragmentView, view);
        });

        // In the on-board style the back control comes from the fragment's own layout. Otherwise
        // it comes from the hosting activity's toolbar, so the plain style needs an activity that
        // has that toolbar.
        ImageView ivBack = null;
        if(onBoardStyle) {
            ivBack = (ImageView)fragmentView.findViewById(R.id.ivBack);
        } else {
            Toolbar toolbar = (Toolbar)requireActivity().findViewById(R.id.toolbar);
            ivBack = toolbar.findViewById(R.id.navBack);
        }

        if(showBackButton) {
            ivBack.setImageResource(R.drawable.ic_arrow_back);
            // Wrapping the drawable lets DrawableCompat tint the arrow with the icons color.
            Drawable drawBack = DrawableCompat.wrap(ivBack.getDrawable());
            DrawableCompat.setTint(drawBack, ContextCompat.getColor(requireContext(), R.color.icons));
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener( (view) -> {
                onBackClicked(view);
            });
        } else {
            // INVISIBLE rather than GONE keeps the control's space in the layout, so the header
            // does not shift.
            ivBack.setVisibility(View.INVISIBLE);
        }

        return fragmentView;
    }

    /**
     * Hides the keyboard first, then builds the JSON and calls
     * requireActivity().getSupportFragmentManager().popBackStackImmediate() before handing the data to onSave. With no listener
     * set, nothing past hiding the keyboard runs.
     */
    private void onSaveClicked(View rootView, View view) {

        Activity activity = this.requireActivity();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        if(listener != null) {
            try {
                String sensorPostData = "";
                if(formPage != null) {
                    // If buildJson throws, the catch below only logs. Neither popBackStackImmediate() nor onSave
                    // runs.
                    sensorPostData = formPage.buildJson(getActivity()).toString();
                }
                // A failed pop is only logged, so onSave still receives the built data even when
                // the fragment could not be removed.
                try {
                    requireActivity().getSupportFragmentManager().popBackStackImmediate();
                } catch (IllegalStateException e) {
                    Log.e(getString(R.string.sensor_name), "Error popping back stack after saving sensor.");
                }
                if(listener != null) {
                    listener.onSave(sensorPostData);
                }
            } catch(JSONException je) {
                Log.e(getString(R.string.sensor_name), "Error creating json for sensor: " + je.getMessage());
            }
        }

    }


    /**
     * Unlike save, back neither hides the keyboard nor pops the back stack, so closing the form is
     * left to the listener.
     */
    private void onBackClicked(View view) {
        if(listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Set this before the user can save or go back. With no listener, back does nothing and save
     * only hides the keyboard.
     */
    public void setListener(SensorFormListener listener) {
        this.listener = listener;
    }

    /**
     * Call this before the fragment creates its view, because onBoardStyle picks both the layout
     * and where the back control is found.
     */
    public void setFormContent(FormPage formPage, String title, boolean onBoardStyle) {
        this.formPage = formPage;
        this.title = title;
        this.onBoardStyle = onBoardStyle;
    }

}
