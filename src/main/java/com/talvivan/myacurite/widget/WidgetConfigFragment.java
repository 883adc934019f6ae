/*
 * Lets the user set up or revise one home-screen widget by choosing a style, a chart hub, a
 * device, an update interval and, for one device model, a fixed number of sensors, then stores the
 * result as a JSON-serialized DashboardWidgetState in shared preferences under a key built from
 * the widget ID. The widget ID arrives through the fragment arguments, and onCreate uses it to
 * read the widget's minimum height and any saved JSON before onCreateView builds the form. The hub
 * spinner refills the shared devices list, the device spinner decides whether the sensor grid is
 * shown, and SensorAdapter tracks the checked sensors that gate the save button. A boolean flag
 * lets the hub listener stop the device listener from handling its next selection, so the two
 * listeners depend on that order. On save the settings are written, update scheduling is
 * refreshed, an analytics event is sent, and control passes back to the host activity through
 * ConfigListener or the activity is finished.
 */
package com.talvivan.myacurite.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ChartHubAdapter;
import app.ui.TextListAdapter;
import app.chart.DeviceArrayAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartHub;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.utils.RepeatSelectionSpinner;

import dashboard.DashboardWidgetState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hosting context must implement ConfigListener, and a ChartHubListFragment must already be
 * registered under its tag before onCreateView runs, because that view reads its hub list from it.
 */
public class WidgetConfigFragment extends Fragment
{
    /**
     * Stays INVALID_APPWIDGET_ID when no ID is passed in, in which case no widget info is found
     * and the short layout with no saved settings is used.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * True when the widget's minimum height is over 80 dp; it selects the taller device filter,
     * the eight-sensor limit and the stored size string.
     */
    private boolean isTall = false;
    private List<ChartHub> chartHubs;
    private List<Device> devices;
    private AlertDialog alertDialog;
    private Button saveButton;
    private ChartHubAdapter chartHubAdapter;
    private DeviceArrayAdapter deviceAdapter;
    private Gson converter;
    /**
     * Non-null only when JSON was already saved for this widget; its presence marks the form as a
     * revision rather than a new widget, and saveSettings creates it on the first save.
     */
    private DashboardWidgetState widgetSettings;

    private Spinner chartHubSpinner;
    private RepeatSelectionSpinner deviceSpinner;
    /**
     * Set by the hub listener just before it selects a device itself, so the device listener skips
     * exactly one call instead of resetting the sensor grid again.
     */
    private boolean suppressSelection = false;
    private LinearLayout sensorContainer;
    private SensorAdapter sensorAdapter;
    /**
     * Same list instance that SensorAdapter holds, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<Sensor> sensors;
    /**
     * Number of sensors that must be checked before the save button is enabled when the sensor
     * grid is shown: four by default, eight for a tall widget.
     */
    private int maxSensors = 4;

    /**
     * Callbacks to the host activity: one reports a newly configured widget ID, the other abandons
     * configuration.
     */
    interface ConfigListener
    {
        void onSettingsAdded( int appWidgetId );
        void cancel();
    }

    private ConfigListener listener;

    private static final String ARG_WIDGET_ID = "arg_widget_id";

    /**
     * The widget ID goes into the arguments bundle rather than a field, so it is still available
     * if the framework recreates the fragment.
     */
    public static WidgetConfigFragment newInstance( int widgetId )
    {
        WidgetConfigFragment fragment = new WidgetConfigFragment();

        Bundle bundle = new Bundle();
        bundle.putInt( ARG_WIDGET_ID, widgetId );
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Failing here on attach means the listener field is never null during later callbacks.
        if( !(context instanceof ConfigListener) )
        {
            throw new RuntimeException(context.toString() + " must implement MyAcuriteListener");
        }

        listener = (ConfigListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        converter = new Gson();

        // Reset before reading the arguments so a missing or absent key always leaves the invalid
        // ID.
        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if( (getArguments() != null) && getArguments().containsKey( ARG_WIDGET_ID ) )
        {
            widgetId = getArguments().getInt( ARG_WIDGET_ID );
        }

        AppWidgetManager appWidget = AppWidgetManager.getInstance( getContext() );
        // getAppWidgetInfo returns null for an unknown ID, and in that case the size and saved
        // settings both stay at their defaults.
        if( (appWidget != null) && (appWidget.getAppWidgetInfo( widgetId ) != null) )
        {
            // minHeight is in pixels, so dividing by density gives dp. For example, 250 px at
            // density 2.625 is about 95 dp, which is tall with 8 sensors, while 160 px at density
            // 2.0 is exactly 80 dp and stays short with 4, because the test is strictly greater.
            float height = (float) appWidget.getAppWidgetInfo( widgetId ).minHeight / getResources().getDisplayMetrics().density;
            isTall = (height > 80);
            maxSensors = isTall ? 8 : 4;

            // An absent or empty string leaves widgetSettings null, so the form behaves as for a
            // new widget.
            String settingsJson = loadSavedSettings( requireContext(), widgetId );
            if( (settingsJson != null) && !settingsJson.isEmpty() )
            {
                widgetSettings = converter.fromJson(settingsJson, DashboardWidgetState.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ScrollView layout = (ScrollView) inflater.inflate(R.layout.fragment_widget_config, container, false);

        saveButton = layout.findViewById(R.id.button_ok);
        // Save stays disabled until a hub with usable devices, and where needed the required
        // sensors, has been chosen.
        saveButton.setEnabled(false);

        // One dialog is built here and reused; later code changes its title or message before
        // showing it, and those changes stay for any later show.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.title_no_widget)
                .setMessage(R.string.failure_no_widget)
                .setPositiveButton(
                        getString( android.R.string.ok ),
                        (dialog, id) ->
                        {
                            // By default the positive button only dismisses; updateChartHubs
                            // replaces this for the no-devices case.
                            dismissDialog( dialog, id );
                        }
                );

        alertDialog = builder.create();

        Spinner styleSpinner = layout.findViewById(R.id.spinner_style);
        ArrayAdapter<String> adapter = new TextListAdapter(getContext(), getResources().getStringArray(R.array.style_options), 14);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(adapter);

        // The style and the interval preference share this preference file, which saveSettings
        // writes back to.
        SharedPreferences sharedPrefs = requireActivity().getSharedPreferences(getString( R.string.ACURITE_PREFS), 0);
        String selectedStyle = sharedPrefs.getString(getString( R.string.key_style), getString( R.string.pref_default_style));
        // Maps the stored style name to a spinner index: gold is 0, the default style is 1, slate
        // is 2 and any other value is 3, so this order must match the style_options array.
        if( selectedStyle.equalsIgnoreCase( getString( R.string.STYLE_GOLD )) )
        {
            styleSpinner.setSelection(0);
        }
        else if( selectedStyle.equalsIgnoreCase( getString( R.string.pref_default_style ) ) )
        {
            styleSpinner.setSelection( 1 );
        }
        else if( selectedStyle.equalsIgnoreCase( getString( R.string.STYLE_SLATE ) ) )
        {
            styleSpinner.setSelection( 2 );
        }
        else
        {
            styleSpinner.setSelection( 3 );
        }

        chartHubSpinner = layout.findViewById(R.id.spinner_hubs);
        // This list is the backing list of deviceAdapter, so it is always cleared and refilled in
        // place followed by notifyDataSetChanged.
        devices = new ArrayList<>();

        sensorContainer = layout.findViewById( R.id.sensor_container );
        TextView label = layout.findViewById( R.id.selectSensorsLabel );
        // The instruction text is formatted with maxSensors, which onCreate has already set, so it
        // reads 4 or 8.
        label.setText( String.format( getString( R.string.add_sensors_instruction ), maxSensors ));

        RecyclerView recyclerView = layout.findViewById( R.id.sensorListView );
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);

        // The hub list is taken from another fragment in the same activity; if it has not loaded
        // yet, chartHubs is null and updateChartHubs supplies it later.
        ChartHubListFragment fragment =
                (ChartHubListFragment) requireActivity().getSupportFragmentManager().findFragmentByTag( getString( R.string.TAG_CHART_HUB_LIST_FRAGMENT ));
        this.chartHubs = fragment.getChartHubs();
        deviceAdapter = new DeviceArrayAdapter(
                getContext(),
                android.R.layout.simple_list_item_1,
                devices,
                R.color.TextViewColorPrimary,
                14,
                true );
        deviceSpinner = layout.findViewById( R.id.spinner_widget_devices);
        deviceSpinner.setAdapter( deviceAdapter );

        if( chartHubs != null )
        {
            chartHubAdapter = new ChartHubAdapter(
                    getContext(),
                    chartHubs.toArray(new ChartHub[chartHubs.size()]),
                    14
            );
            chartHubSpinner.setAdapter(chartHubAdapter);

            // Fills the device spinner from the first hub to start with; the listener below
            // repeats the same test when another hub is chosen.
            if( !chartHubs.isEmpty() )
            {
                devices.clear();
                List<Device> chartHubDevices = SensorWidgetViews.filterDevices( getContext(), chartHubs.get( 0 ).getChartDevices(), isTall );
                // Save is enabled only when the hub has chart devices, hasOtherModels accepts
                // them, and the filtered list is not empty; an empty filtered list shows the
                // general no-widget message.
                if( (chartHubs.get( 0 ).getChartDevices() != null) &&
                        !chartHubs.get( 0 ).getChartDevices().isEmpty() &&
                        SensorWidgetViews.hasOtherModels( getContext(), chartHubs.get( 0 ).getChartDevices() ) )
                {
                    if( (chartHubDevices != null) && !chartHubDevices.isEmpty() )
                    {
                        saveButton.setEnabled(true);
                        devices.addAll(chartHubDevices);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        saveButton.setEnabled( false );
                        alertDialog.show();
                    }
                }
                else
                {
                    // Used when the hub has no chart devices or hasOtherModels rejects them, so
                    // that case shows a different message.
                    alertDialog.setMessage( getString( R.string.failure_widget_no_tall ) );
                    saveButton.setEnabled( false );
                    alertDialog.show();
                }
            }

            // Selecting a hub rebuilds the device list with the same checks as above and then, for
            // a saved widget, tries to reselect the saved device.
            chartHubSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Guards against a position that is outside the current hub list.
                    if( position < chartHubs.size() )
                    {
                        devices.clear();
                        List<Device> chartHubDevices = SensorWidgetViews.filterDevices( getContext(), chartHubs.get( position ).getChartDevices(), isTall );
                        if((chartHubs.get(position).getChartDevices() != null) &&
                                !chartHubs.get( position ).getChartDevices().isEmpty() &&
                                SensorWidgetViews.hasOtherModels( getContext(), chartHubs.get( position ).getChartDevices() ) )
                        {
                            if((chartHubDevices != null) && !chartHubDevices.isEmpty())
                            {
                                saveButton.setEnabled(true);
                                devices.addAll(chartHubDevices);
                                deviceAdapter.notifyDataSetChanged();
                                // Moves the device spinner back to its first entry because the
                                // previous position may not exist in the new list.
                                deviceSpinner.setSelection( 0 );
                            }
                            else
                            {
                                saveButton.setEnabled( false );
                                alertDialog.show();
                            }
                        }
                        else
                        {
                            alertDialog.setMessage( getString( R.string.failure_widget_no_tall ) );
                            saveButton.setEnabled( false );
                            alertDialog.show();
                        }

                        // Only a saved widget restores its device; the first device whose ID
                        // matches the stored deviceId is selected and the search stops.
                        if(widgetSettings != null)
                        {
                            for( int x = 0; x < devices.size(); x++ )
                            {
                                if( devices.get( x ).getId() == widgetSettings.deviceId )
                                {
                                    if( deviceSpinner != null )
                                    {
                                        // The flag makes the device listener skip its next call,
                                        // since the sensor grid for the restored device is set up
                                        // right here.
                                        suppressSelection = true;
                                        deviceSpinner.setSelection( x );
                                        Device item = devices.get( x );

                                        // Offer sensor selection for this device model
                                        if( (item != null) && (item.getModelCode().equalsIgnoreCase( getString( R.string.MODEL_ACULINK_1 ))))
                                        {
                                            // Clearing the selection before rebinding matters
                                            // because binding rechecks the saved sensors, which
                                            // adds them to the selection again.
                                            sensorAdapter.clearSelected();
                                            if( sensorAdapter.getSelected().size() < maxSensors )
                                            {
                                                saveButton.setEnabled( false );
                                            }
                                            sensors.clear();
                                            sensors.addAll( SensorWidgetViews.filterSensors( getContext(), item ) );
                                            sensorAdapter.notifyDataSetChanged();
                                            sensorContainer.setVisibility( View.VISIBLE );
                                        }
                                        else
                                        {
                                            sensorAdapter.clearSelected();
                                            sensorContainer.setVisibility( View.GONE );
                                            saveButton.setEnabled( true );
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }

        // The interval preference is stored per user, so the key is TAG_INTERVAL followed by the
        // user ID, with 0 when no user ID is stored.
        long userId = sharedPrefs.getLong(getString( R.string.preference_user_id), 0);
        String prefKey = getString( R.string.TAG_INTERVAL) + userId;
        String defaultInterval = getString( R.string.DEFAULT_INTERVAL );
        String selectedInterval = sharedPrefs.getString( prefKey, defaultInterval );

        List<String> updateIntervals = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.update_schedule)));
        // The one-hour choice is offered only to a user whose stored interval is already one hour;
        // everyone else gets the list without it.
        if( !selectedInterval.equalsIgnoreCase( getString( R.string.ONE_HOUR ) ) )
        {
            updateIntervals.remove( getString( R.string.ONE_HOUR ) );
        }

        Spinner intervalSpinner = layout.findViewById( R.id.spinner_interval );
        adapter = new TextListAdapter(
                getContext(),
                (updateIntervals.toArray(new String[updateIntervals.size()])),
                14
        );
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter( adapter );

        // Starts from the stored per-user interval, and a non-empty interval saved with this
        // widget takes its place.
        String selectedUpdateInterval = sharedPrefs.getString(prefKey, getString( R.string.DEFAULT_INTERVAL));
        if( widgetSettings != null )
        {
            if( (widgetSettings.interval != null) && !widgetSettings.interval.isEmpty() )
            {
                selectedUpdateInterval = widgetSettings.interval;
            }

            // Selecting the saved hub here causes the hub listener to run, and that listener
            // restores the device and sensors for it.
            for( int x = 0; (chartHubs != null) && (x < chartHubs.size()); x++ )
            {
                if( chartHubs.get( x ).getId() == widgetSettings.hubId )
                {
                    chartHubSpinner.setSelection( x );
                    break;
                }
            }

            // Selects the saved device in the list built from the first hub; if more than one
            // entry matches, the last one is selected.
            for( int x = 0; x < devices.size(); x++ )
            {
                if( devices.get( x ).getId() == widgetSettings.deviceId )
                {
                    if( deviceSpinner != null )
                    {
                        deviceSpinner.setSelection( x );
                    }
                }
            }
        }
        intervalSpinner.setSelection( adapter.getPosition( selectedUpdateInterval ) );

        if( widgetSettings != null )
        {
            // A saved widget relabels the button so the action reads as an update.
            saveButton.setText( getString( R.string.button_update_widget_settings ) );
        }

        // Created after the hub listener is registered but before spinner selection events are
        // delivered, which happens later, once layout has run.
        sensors = new ArrayList<>();
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setHasFixedSize( false );
        // The grid sits inside a ScrollView, so its own nested scrolling is turned off and the
        // outer view scrolls.
        recyclerView.setNestedScrollingEnabled( false );

        sensorAdapter = new SensorAdapter( sensors );
        recyclerView.setAdapter( sensorAdapter );

        // Selecting a device decides whether the user must pick sensors or can save right away.
        deviceSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Consumes the flag set by the hub listener, so this one call is ignored and the
                // next one is handled normally.
                if( suppressSelection )
                {
                    suppressSelection = false;
                }
                else
                {
                    if( !devices.isEmpty() )
                    {
                        Device item = devices.get( position );
                        // Only the MODEL_ACULINK_1 model shows the sensor grid; its list comes
                        // from filterSensors, and save stays off until maxSensors of them are
                        // checked.
                        if( (item != null) && (item.getModelCode().equalsIgnoreCase( getString( R.string.MODEL_ACULINK_1 ))))
                        {
                            sensorAdapter.clearSelected();
                            if( sensorAdapter.getSelected().size() < maxSensors )
                            {
                                saveButton.setEnabled( false );
                            }
                            sensors.clear();
                            sensors.addAll( SensorWidgetViews.filterSensors( getContext(), item ) );
                            sensorAdapter.notifyDataSetChanged();
                            sensorContainer.setVisibility( View.VISIBLE );
                        }
                        else
                        {
                            // Any other model needs no sensor choice, so the grid is hidden, the
                            // selection is emptied, and save is allowed.
                            sensorAdapter.clearSelected();
                            sensorContainer.setVisibility( View.GONE );
                            saveButton.setEnabled( true );
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The spinners are passed in because they are local to this method and are not kept as
        // fields.
        saveButton.setOnClickListener( (view) ->
        {
            saveSettings( intervalSpinner, styleSpinner, view );
        } );

        Button cancelButton = layout.findViewById( R.id.button_cancel );
        cancelButton.setOnClickListener( (view) ->
        {
            onCancelClicked( view );
        } );

        return layout;
    }

    /**
     * Used as the replacement positive button action when there are no devices, which ends
     * configuration through the host instead of only dismissing.
     */
    private void cancelDialog( View view )
    {
        listener.cancel();
    }

    private static void dismissDialog( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }

    private void hookDialogButton(DialogInterface dialog )
    {
        // getButton returns the button only after the dialog is shown, which is why this runs from
        // an OnShowListener.
        Button button = alertDialog.getButton( DialogInterface.BUTTON_POSITIVE );
        button.setOnClickListener( (view) ->
        {
            cancelDialog( view );
        } );
    }

    /**
     * Receives the hub list once it is available; it does nothing until onCreateView has created
     * chartHubAdapter, which happens only if a hub list was already present there.
     */
    void updateChartHubs( List<ChartHub> chartHubs )
    {
        this.chartHubs = chartHubs;
        if( chartHubAdapter != null )
        {
            if( (chartHubs != null) && !chartHubs.isEmpty() )
            {
                chartHubAdapter.setChartHubs(chartHubs.toArray(new ChartHub[chartHubs.size()]));
                chartHubAdapter.notifyDataSetChanged();

                // For a saved widget, the devices of the first hub are loaded and the saved hub is
                // then selected, which lets the hub listener restore the device.
                if( widgetSettings != null )
                {
                    devices.clear();
                    // Unlike onCreateView, this path checks only the filtered list and not
                    // hasOtherModels.
                    List<Device> chartHubDevices = SensorWidgetViews.filterDevices( getContext(), chartHubs.get( 0 ).getChartDevices(), isTall );
                    if( (chartHubDevices != null) && !chartHubDevices.isEmpty() )
                    {
                        saveButton.setEnabled(true);
                        devices.addAll(chartHubDevices);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        saveButton.setEnabled( false );
                        alertDialog.show();
                    }

                    for( int x = 0; x < chartHubs.size(); x++ )
                    {
                        if( chartHubs.get( x ).getId() == widgetSettings.hubId )
                        {
                            if( chartHubSpinner != null )
                            {
                                chartHubSpinner.setSelection( x );
                            }
                            break;
                        }
                    }
                }
            }
            else
            {
                // With no hubs at all there is nothing to configure, so the dialog's OK button is
                // rewired to cancel through the host activity.
                alertDialog.setTitle( getString( R.string.title_no_devices ) );
                alertDialog.setMessage( getString( R.string.failure_no_devices ) );
                saveButton.setEnabled( false );
                alertDialog.setOnShowListener( (dialog) ->
                {
                    hookDialogButton( dialog );
                } );
                alertDialog.show();
            }
        }
    }

    /**
     * Revising an existing widget just closes the activity, while a new widget reports the
     * cancellation to the host.
     */
    private void onCancelClicked(View view)
    {
        if( widgetSettings != null )
        {
            requireActivity().finish();
        }
        else
        {
            listener.cancel();
        }
    }

    /**
     * Each widget has its own entry, keyed by WIDGET_SETTINGS_KEY followed by the widget ID; for
     * example, widget 42 uses that prefix plus "42".
     */
    private static void saveSettingsJson(Context context, int appWidgetId, String settingsJson)
    {
        SharedPreferences prefs = context.getSharedPreferences( context.getString( R.string.ACURITE_WIDGET_MANAGER ), Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( context.getString( R.string.WIDGET_SETTINGS_KEY) + appWidgetId, settingsJson );
        editor.apply();
    }

    /**
     * Returns null when nothing has been saved for this widget ID, which onCreate treats as a new
     * widget.
     */
    static String loadSavedSettings(Context context, int appWidgetId)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.ACURITE_WIDGET_MANAGER ),
                Context.MODE_PRIVATE );

        return prefs.getString(
                context.getString(R.string.WIDGET_SETTINGS_KEY) + appWidgetId,
                null
        );
    }

    /**
     * Removes the same per-widget key that saveSettingsJson writes, leaving entries for other
     * widgets untouched.
     */
    static void clearSavedWidget( Context context, int appWidgetId )
    {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.ACURITE_WIDGET_MANAGER ),
                Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove( context.getString( R.string.WIDGET_SETTINGS_KEY) + appWidgetId );
        editor.apply();
    }

    // Whether the sensor code is one of the three codes that set the settings flag
    private boolean isSensorSupported( String sensorName )
    {
        // Case is ignored when comparing against the three string resources.
        return (sensorName.equalsIgnoreCase( getString( R.string.SENSOR_CODE_TEMPERATURE) ) ||
                sensorName.equalsIgnoreCase( getString(R.string.SENSOR_CODE_HUMIDITY) ) ||
                sensorName.equalsIgnoreCase( getString( R.string.SENSOR_BATTERY_LEVEL) ));
    }

    /**
     * Shows one checkbox per sensor of the selected device and keeps the checked sensors, in the
     * order they were checked, as the list that saveSettings turns into row slots.
     */
    private class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.SensorViewHolder>
    {
        private final List<Sensor> sensors;
        private List<Sensor> selected;
        /**
         * Keeps every holder created, so a change in selection count can update the enabled state
         * of every visible checkbox.
         */
        private List<SensorViewHolder> holders;

        SensorAdapter( List<Sensor> sensors )
        {
            this.sensors = sensors;
            selected = new ArrayList<>();
            holders = new ArrayList<>();
        }

        class SensorViewHolder extends RecyclerView.ViewHolder
        {
            private final CheckBox checkBox;

            SensorViewHolder( LinearLayout layout )
            {
                super( layout );
                checkBox = layout.findViewById( R.id.sensor_checkbox );
            }

            /**
             * Unchecked boxes are disabled once the selection reaches maxSensors and enabled again
             * when it drops below; checked boxes are left alone so they can still be unchecked.
             */
            void updateEnabled()
            {
                if( !checkBox.isChecked() && (selected.size() >= maxSensors) )
                {
                    checkBox.setEnabled( false );
                }
                else if( !checkBox.isChecked() && (selected.size() < maxSensors) )
                {
                    checkBox.setEnabled( true );
                }
            }
        }

        @Override
        public void onBindViewHolder(SensorViewHolder holder, int position)
        {
            holder.checkBox.setText( SensorWidgetViews.getSensorDisplayName( requireContext(), sensors.get( position ) ) );
            // Clearing the check on each bind keeps a recycled holder from showing the previous
            // item's state.
            holder.checkBox.setChecked( false );
            holder.checkBox.setOnCheckedChangeListener( (buttonView, isChecked) ->
            {
                onSensorChecked( holder, buttonView, isChecked );
            });

            // For a saved widget, a sensor is checked if its code matches any of the eight stored
            // row slots, ignoring case; checking it runs the listener attached above and adds it
            // to the selection.
            if( widgetSettings != null )
            {
                if( ((widgetSettings.row1Primary != null) && widgetSettings.row1Primary.equalsIgnoreCase( sensors.get( position ).getSensorCode() )) ||
                        ((widgetSettings.row1Secondary != null) && widgetSettings.row1Secondary.equalsIgnoreCase( sensors.get( position ).getSensorCode() )) ||
                        ((widgetSettings.row1Tertiary != null) && widgetSettings.row1Tertiary.equalsIgnoreCase( sensors.get( position ).getSensorCode() )) ||
                        ((widgetSettings.row1Quaternary != null) && widgetSettings.row1Quaternary.equalsIgnoreCase( sensors.get( position ).getSensorCode() )) ||
                        ((widgetSettings.row2Primary != null) && widgetSettings.row2Primary.equalsIgnoreCase( sensors.get( position ).getSensorCode() )) ||
                        ((widgetSettings.row2Secondary != null) && widgetSettings.row2Secondary.equalsIgnoreCase( sensors.get( position ).getSensorCode() )) ||
                        ((widgetSettings.row2Tertiary != null) && widgetSettings.row2Tertiary.equalsIgnoreCase( sensors.get( position ).getSensorCode() )) ||
                        ((widgetSettings.row2Quaternary != null) && widgetSettings.row2Quaternary.equalsIgnoreCase( sensors.get( position ).getSensorCode() )) )
                {
                    holder.checkBox.setChecked( true );
                }

                // When the restored selection fills the limit, all holders are refreshed so the
                // remaining boxes are disabled.
                if( selected.size() == maxSensors )
                {
                    for( SensorViewHolder nextHolder : holders )
                    {
                        nextHolder.updateEnabled();
                    }
                }
            }
        }

        @Override
        public SensorViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LinearLayout view = (LinearLayout) LayoutInflater.from( parent.getContext())
                    .inflate( R.layout.list_item_sensor, parent, false );
            SensorViewHolder viewHolder = new SensorViewHolder( view );

            // Each new holder is recorded so the select-all refresh loops can reach it.
            holders.add( viewHolder );
            return viewHolder;
        }

        @Override
        public int getItemCount()
        {
            return sensors.size();
        }

        /**
         * Keeps the selection list and the save button in step with the checkboxes, then refreshes
         * every holder's enabled state.
         */
        private void onSensorChecked( SensorViewHolder holder, CompoundButton buttonView, boolean isChecked )
        {
            if( isChecked )
            {
                // The sensor is looked up by the holder's current adapter position in the shared
                // sensors list.
                selected.add( sensors.get( holder.getAdapterPosition() ) );

                // Save turns on only when the count reaches the limit exactly. For example, with a
                // limit of 4, checking the fourth box enables it, and unchecking any box leaves 3
                // and disables it again.
                if( selected.size() == maxSensors )
                {
                    saveButton.setEnabled( true );
                }
            }
            else
            {
                selected.remove( sensors.get( holder.getAdapterPosition() ) );

                if( selected.size() < maxSensors )
                {
                    saveButton.setEnabled( false );
                }
            }

            for( SensorViewHolder nextHolder : holders )
            {
                nextHolder.updateEnabled();
            }
        }

        /**
         * Only empties the selection; checkbox states change when the list is rebound after
         * notifyDataSetChanged.
         */
        void clearSelected()
        {
            selected.clear();
        }

        List<Sensor> getSelected()
        {
            return selected;
        }
    }

    /**
     * Builds or updates the widget state from the current form, writes the shared preferences and
     * the per-widget JSON, then hands control back.
     */
    private void saveSettings( Spinner intervalSpinner, Spinner styleSpinner, View view )
    {
        boolean isNewWidget = false;
        SharedPreferences prefs = requireActivity().getSharedPreferences( getString(R.string.ACURITE_PREFS), 0);
        // A first save creates the state and copies the access token and user ID from preferences,
        // defaulting to an empty token and 0.
        if( widgetSettings == null )
        {
            widgetSettings = new DashboardWidgetState();
            widgetSettings.authToken = prefs.getString( getString( R.string.access_token ), "" );
            widgetSettings.accountId = prefs.getLong( getString( R.string.preference_user_id), 0);
            isNewWidget = true;
        }

        // Assumes both spinners have a selection, which the enabled save button implies.
        widgetSettings.hubId = ((ChartHub)chartHubSpinner.getSelectedItem()).getId();
        widgetSettings.deviceId = ((Device)deviceSpinner.getSelectedItem()).getId();
        // For these two model codes, the mode comes from the device's sensor list; every sensor is
        // checked in turn, so the last matching sensor decides the mode, and the battery codes map
        // to the BATTERY_LEVEL string.
        if( ((Device)deviceSpinner.getSelectedItem()).getModelCode().equalsIgnoreCase( getString( R.string.MODEL_ACURITE_6_1_ACULINK ) ) ||
                ((Device)deviceSpinner.getSelectedItem()).getModelCode().equalsIgnoreCase( getString( R.string.MODEL_ACURITE_6_4_ACULINK ) ) )
        {
            if( ((Device)deviceSpinner.getSelectedItem()).getSensors() != null )
            {
                for (Sensor sensor : ((Device) deviceSpinner.getSelectedItem()).getSensors())
                {
                    if( sensor.getSensorCode().equalsIgnoreCase( getString( R.string.SENSOR_TEMPERATURE) ) )
                    {
                        widgetSettings.mode = sensor.getSensorCode();
                    }
                    else if( sensor.getSensorCode().equalsIgnoreCase( getString( R.string.SENSOR_HUMIDITY ) ) )
                    {
                        widgetSettings.mode = sensor.getSensorCode();
                    }
                    else if( sensor.getSensorCode().equalsIgnoreCase( getString( R.string.SENSOR_BATTERY_6_1 ) ) || sensor.getSensorCode().equalsIgnoreCase( getString( R.string.SENSOR_BATTERY_6_4 )) )
                    {
                        widgetSettings.mode = getString( R.string.BATTERY_LEVEL );
                    }
                }
            }
        }
        // Reset before the loop so the flag is true only if at least one currently selected sensor
        // passes isSensorSupported.
        widgetSettings.advancedMetadataEnabled = false;

        for( int x = 0; x < sensorAdapter.getSelected().size(); x++ )
        {
            widgetSettings.advancedMetadataEnabled = widgetSettings.advancedMetadataEnabled || isSensorSupported( sensorAdapter.getSelected().get( x ).getSensorCode() );

            // Selection order maps to slots: indexes 0 to 3 fill row 1 and 4 to 7 fill row 2, so a
            // short widget with 4 sensors fills only row 1; any index past 7 matches no case.
            switch( x )
            {
                case 0:
                {
                    widgetSettings.row1Primary = sensorAdapter.getSelected().get( x ).getSensorCode();
                    break;
                }
                case 1:
                {
                    widgetSettings.row1Secondary = sensorAdapter.getSelected().get( x ).getSensorCode();
                    break;
                }
                case 2:
                {
                    widgetSettings.row1Tertiary = sensorAdapter.getSelected().get( x ).getSensorCode();
                    break;
                }
                case 3:
                {
                    widgetSettings.row1Quaternary = sensorAdapter.getSelected().get( x ).getSensorCode();
                    break;
                }
                case 4:
                {
                    widgetSettings.row2Primary = sensorAdapter.getSelected().get( x ).getSensorCode();
                    break;
                }
                case 5:
                {
                    widgetSettings.row2Secondary = sensorAdapter.getSelected().get( x ).getSensorCode();
                    break;
                }
                case 6:
                {
                    widgetSettings.row2Tertiary = sensorAdapter.getSelected().get( x ).getSensorCode();
                    break;
                }
                case 7:
                {
                    widgetSettings.row2Quaternary = sensorAdapter.getSelected().get( x ).getSensorCode();
                    break;
                }
            }
        }

        widgetSettings.interval = (String) intervalSpinner.getSelectedItem();
        // Stores the size the widget had when configured, matching the height test made in
        // onCreate.
        if( isTall )
        {
            widgetSettings.widgetSize = getString( R.string.SIZE_TALLER );
        }
        else
        {
            widgetSettings.widgetSize = getString( R.string.SIZE_THE_SAME );
        }
        widgetSettings.deviceType = ((Device)deviceSpinner.getSelectedItem()).getModelCode();

        // Widget Style
        SharedPreferences.Editor editor = prefs.edit();
        // The style name is written as the selected spinner text, which is what onCreateView
        // compares against the style strings.
        editor.putString( getString(R.string.key_style), (String) styleSpinner.getSelectedItem() );
        // The chosen interval goes where the form reads it back and where the scheduler reads it.
        editor.putString( getString( R.string.TAG_INTERVAL) + widgetSettings.accountId, widgetSettings.interval );
        editor.putString( getString( R.string.widget_updates_preference_key ), widgetSettings.interval );
        editor.apply();

        // Update schedule
        WidgetProvider.scheduleUpdates( requireContext() );

        // Save widget settings
        String settingsJson = converter.toJson(widgetSettings);
        // The widget state is written after scheduling is refreshed, under the key that
        // loadSavedSettings reads.
        WidgetConfigFragment.saveSettingsJson( requireContext(), widgetId, settingsJson );

        // Log widget chosen
        String action = isNewWidget ? getString( R.string.AA_ACTION_SELECT_WIDGET ) : getString( R.string.AA_ACTION_REVISE_WIDGET );
        // The analytics event uses new versus revised as its category, the size string as its
        // action and the device model code as its label.
        MyAcuriteApplication application = (MyAcuriteApplication) requireActivity().getApplication();
        application.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(action)
                .setAction(widgetSettings.widgetSize)
                .setLabel(widgetSettings.deviceType)
                .build());

        // A new widget hands its ID to the host activity; a revision, or a missing listener,
        // triggers a one-time update and closes the activity.
        if( isNewWidget && (listener != null) )
        {
            listener.onSettingsAdded( widgetId );
        }
        else
        {
            WidgetProvider.scheduleOneTimeUpdate( requireContext() );

            requireActivity().finish();
        }
     }
}
