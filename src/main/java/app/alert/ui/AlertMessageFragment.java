/*
 * Shows one alert message. newInstance packs the alert name, text, timestamp, time zone and a
 * user-created flag into the fragment's arguments, onCreate copies them into fields, and
 * onCreateView fills the layout from those fields. The timestamp is parsed in the given time zone
 * and shown as a formatted date and time. Messages that a user did not create get a support icon
 * in place of the layout's default image.
 */
package app.alert.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;

import java.util.Calendar;

import app.ui.DateFormats;

public class AlertMessageFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate; a value put under one key is only found
     * again under the same key.
     */
    private static final String ARG_NAME = "arg_name";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_TIME_STAMP = "arg_time_stamp";
    private static final String ARG_USER_CREATED = "arg_user_created";
    private static final String ARG_TIMEZONE = "arg_timezone";

    private String name;
    private String message;
    private String timeStamp;
    private boolean userCreated;
    private String timeZone;

    /**
     * Values travel in the arguments Bundle rather than in constructor parameters, so the
     * framework can hand them back when it recreates the fragment.
     */
    public static AlertMessageFragment newInstance(String name, String message, String timeStamp, String timeZone, boolean userCreated) {
        AlertMessageFragment fragment = new AlertMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TIME_STAMP, timeStamp);
        args.putBoolean(ARG_USER_CREATED, userCreated);
        args.putString(ARG_TIMEZONE, timeZone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if present. A missing key leaves its field null, or false for
        // userCreated, and false makes onCreateView show the support icon.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_NAME)) {
                name = getArguments().getString(ARG_NAME);
            }
            if (getArguments().containsKey(ARG_MESSAGE)) {
                message = getArguments().getString(ARG_MESSAGE);
            }
            if (getArguments().containsKey(ARG_TIME_STAMP)) {
                timeStamp = getArguments().getString(ARG_TIME_STAMP);
            }
            if (getArguments().containsKey(ARG_USER_CREATED)) {
                userCreated = getArguments().getBoolean(ARG_USER_CREATED);
            }
            if (getArguments().containsKey(ARG_TIMEZONE)) {
                timeZone = getArguments().getString(ARG_TIMEZONE);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ScrollView rootLayout =
                (ScrollView) inflater.inflate(R.layout.fragment_alert_message, container, false);

        TextView nameTextView = rootLayout.findViewById(R.id.txtAlertName);
        nameTextView.setText(name);

        TextView messageTextView = rootLayout.findViewById(R.id.txtMessage);
        messageTextView.setText(message);

        TextView helpTextView = rootLayout.findViewById(R.id.txtHelp);
        ImageView userCreatedImageView = rootLayout.findViewById(R.id.imgUser);

        // User-created messages keep the layout's default image; all others swap in the support
        // icon.
        if(!userCreated){
            userCreatedImageView.setImageResource(R.drawable.ic_support);
        }

        // Parsing and formatting both use the stored time zone, and the resulting text goes into
        // the txtHelp view.
        Calendar correctedTime = DateFormats.parseIsoDateTime(timeZone, timeStamp);

        String dateTime = DateFormats.formatDateTimeParts(requireContext(),
                correctedTime.getTime(), true, true, true, timeZone);

        helpTextView.setText(dateTime);

        return rootLayout;
    }
}
