/*
 * Shows one dashboard page for the hub at a given page index, taking its DashboardModel from the
 * AccountFragment's device adapter. onCreateView looks up that model and shows any global
 * announcement. It then calls bindViews, which inflates the devices stub or shows the empty state,
 * and bindDashboard, which fills the forecast list, period spinner, device cards and location
 * summary. The host fragment found in onAttach stores the chosen forecast period per hub and
 * receives retry and connect clicks. Cards built in bindDashboard are kept in deviceCards so
 * onPause can reach them.
 */
package app.dashboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.cards.DeviceCardFactory;
import app.dashboard.cards.DeviceCardView;
import app.styleables.HostCallbacks;

import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.dashboard.DashboardHubResponse;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;
import com.talvivan.myacurite.model.ForecastCell;
import com.talvivan.myacurite.model.ZalvoVelDashboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment containing the dashboard content.
 */
public class DashboardFragment extends Fragment {
   /**
    * Bundle key for the page index, written by newInstance and read back in onCreate.
    */
   private static final String ARG_INDEX = "num";

   /**
    * Root view inflated in onCreateView; the helpers look up every view through it and do nothing
    * while it is null.
    */
   private NestedScrollView scrollView;

   /**
    * Activity callbacks, set in onAttach only when the context implements HostCallbacks; handed to
    * the forecast adapter and used to resolve the page indicator colour for cards.
    */
   private HostCallbacks dashboardListener;

   /**
    * Fragment found by tag in onAttach; the lookup runs only while this is still null, so a host
    * found once is kept across re-attachments.
    */
   private DashboardHost host;

   /**
    * Cards currently on screen; cleared and refilled on every bindDashboard that has devices.
    */
   private List<DeviceCardView> deviceCards;
   /**
    * Layout inflated from the devices_page stub; it stays null until bindViews or
    * showDashboardState inflates it, and a non-null value means the stub is already used up.
    */
   private LinearLayout devicesLayout;
   private RelativeLayout chartLayout;
   private LinearLayout deviceContainer;
   private LinearLayout summaryContainer;
   private LocationInfoView summaryView;
   private ForecastListAdapter forecastAdapter;
   private RecyclerView forecastList;
   /**
    * Backing list shared with forecastAdapter; the spinner listener clears and refills it in
    * place, then notifies the adapter.
    */
   private List<ForecastCell> forecastCells;
   private Spinner periodSpinner;
   private LinearLayout linkLayout;
   /**
    * Labels from the period_selector array; spinner positions index into it.
    */
   private String[] periodOptions;
   private LinearLayout forecastPanel;

   /**
    * Position of this page's model in the account fragment's device adapter; 1 when the fragment
    * has no arguments.
    */
   private int pageIndex;

   /**
    * Puts the index in the arguments bundle, which the system keeps when it recreates the
    * fragment; onCreate reads it back from there.
    */
   static DashboardFragment newInstance(final int index) {
      final DashboardFragment fragment = new DashboardFragment();
      final Bundle args = new Bundle();
      args.putInt(ARG_INDEX, index);
      fragment.setArguments(args);
      return fragment;
   }

   public int getPageIndex() {
      return pageIndex;
   }

   /**
    * Looks up the host fragment by tag and takes the activity callbacks from the context. When
    * either one is missing and the activity is a MyAcuRiteActivity, the activity is asked to
    * restore from preferences instead, so that call can happen twice in one attach.
    */
   @Override
   public void onAttach(final Context context) {
      super.onAttach(context);
      if (host == null) {
         final Fragment dashboardHost = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(2131951809));
         if(dashboardHost instanceof DashboardHost) {
            host = (DashboardHost) dashboardHost;
         } else if(getActivity() instanceof MyAcuRiteActivity)
            ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
      }
      if (context instanceof HostCallbacks) {
         dashboardListener = (HostCallbacks) context;
      }
	   else if(getActivity() instanceof MyAcuRiteActivity)
		   ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
   }

   /**
    * Without arguments the page index falls back to 1.
    */
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         pageIndex = getArguments().getInt(ARG_INDEX);
      } else {
         pageIndex = 1;
      }
      // Created here so that onPause and bindDashboard can iterate it even before any cards exist.
      deviceCards = new ArrayList<>();
   }

   /**
    * The model is taken only when the adapter holds more than pageIndex items; index 2, for
    * example, needs at least 3. Otherwise dashboard stays null and bindViews shows the empty
    * state.
    */
   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
      scrollView = (NestedScrollView)inflater.inflate(R.layout.dashboard_page, container, false);

      DashboardModel dashboard = null;
      final AccountFragment accountFragment = (AccountFragment) requireActivity().getSupportFragmentManager()
            .findFragmentByTag(getString(2131952428));
      if (accountFragment != null) {
         if (accountFragment.getDeviceAdapter().getItems() != null &&
               accountFragment.getDeviceAdapter().getItems().size() > pageIndex) {
            dashboard = accountFragment.getDeviceAdapter().getItem(pageIndex);
         }
      }

      // The banner appears only when the announcement text is non-empty, and it becomes clickable
      // only when the url is also non-empty.
      if(accountFragment != null && accountFragment.getDeviceAdapter().getAnnouncement() != null) {
         final DashboardHubResponse.GlobalMessage globalMessage = accountFragment.getDeviceAdapter().getAnnouncement();
         if(globalMessage.text != null && !globalMessage.text.isEmpty()) {
            final TextView message = (TextView) scrollView.findViewById(R.id.global_message);
            message.setVisibility(View.VISIBLE);
            message.setText(globalMessage.text);
            if(globalMessage.url != null && !globalMessage.url.isEmpty())
               message.setOnClickListener(v -> openMessageLink(globalMessage, v));
         }

      }

      // Binding must come first, because bindDashboard uses the views that bindViews stores in
      // fields.
      bindViews(dashboard);

      // A model whose dashboard has not loaded yet is only bound by a later bindDashboard call.
      if (dashboard != null && dashboard.getDashboard() != null) {
         bindDashboard(dashboard);
      }

      return scrollView;
   }

   /**
    * With a model, inflates the devices stub and wires the period spinner, the horizontal forecast
    * list and the forecast link; without one, shows the empty state instead. The summary container
    * is looked up in both cases.
    */
   private void bindViews(final DashboardModel dashboard) {
      if (scrollView != null) {
         if (dashboard != null) {
            // Inflating removes the stub from the hierarchy, so this path can run only once per
            // view; bindDashboard calls it only while devicesLayout is still null.
            final ViewStub stub = (ViewStub) scrollView.findViewById(R.id.devices_page);

            devicesLayout = (LinearLayout) stub.inflate();
            deviceContainer = (LinearLayout) devicesLayout
                  .findViewById(R.id.device_page);

            periodSpinner = (Spinner) devicesLayout
                  .findViewById(R.id.period_spinner);
            forecastPanel = devicesLayout.findViewById(R.id.forecast_panel);

            periodOptions = getResources().getStringArray(R.array.period_selector);
            final ArrayAdapter<String> adapter = new ForecastSpinnerAdapter(getContext(), periodOptions);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            periodSpinner.setAdapter(adapter);

            chartLayout = (RelativeLayout) devicesLayout
                  .findViewById(R.id.chart_layout);
            forecastList = (RecyclerView) devicesLayout
                  .findViewById(R.id.forecast_list);
            // Starts empty; cells are added when a period is selected in the listener set up by
            // bindDashboard.
            forecastCells = new ArrayList<>();
            if (forecastList != null) {
               forecastList.setHasFixedSize(false);
               final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                     LinearLayoutManager.HORIZONTAL, false);
               forecastList.setLayoutManager(layoutManager);
            }
            linkLayout = (LinearLayout) devicesLayout.findViewById(R.id.link_layout);
            linkLayout.setOnClickListener(v -> openLink(v));
         } else {
            showEmptyState();
         }
         summaryContainer = (LinearLayout) scrollView.findViewById(R.id.station_summary);
      }
   }

   /**
    * Closes each card's status dialog so that none stays open over the paused page.
    */
   @Override
   public void onPause() {
      super.onPause();
      for (final DeviceCardView deviceCard : deviceCards) {
         deviceCard.cancelStatusDialog();
      }
   }

   /**
    * Used when this page has no model: hides the devices layout and the summary, and shows the
    * title and a button whose click asks the host to retry.
    */
   private void showEmptyState() {
      if (scrollView != null) {
         final TextView title = (TextView) scrollView.findViewById(R.id.empty_title);
         final Button button = (Button) scrollView.findViewById(R.id.button);

         if (devicesLayout != null) {
            devicesLayout.setVisibility(View.GONE);
         }

         button.setOnClickListener(v -> onRetryClick(v));
         button.setVisibility(View.VISIBLE);
         title.setVisibility(View.VISIBLE);

         if (summaryView != null) {
            summaryView.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Switches between the connect prompt and the device content, depending on whether the loaded
    * dashboard has any devices.
    */
   private void showDashboardState(final DashboardModel dashboard) {
      if (scrollView != null) {
         final TextView title = (TextView) scrollView.findViewById(R.id.empty_title);
         final Button button = (Button) scrollView.findViewById(R.id.button);
         // A null model, an unloaded dashboard, a null device list and an empty device list all
         // count as having no devices.
         if (dashboard == null || dashboard.getDashboard() == null ||
               dashboard.getDashboard().getDevices() == null ||
               dashboard.getDashboard().getDevices().isEmpty()) {
            if (devicesLayout != null) {
               devicesLayout.setVisibility(View.GONE);
            }

            // The connect button is hidden only for a model marked primary; with a null model it
            // is shown.
            if (dashboard == null || !dashboard.isPrimary()) {
               button.setVisibility(View.VISIBLE);
            } else {
               button.setVisibility(View.GONE);
            }

            title.setVisibility(View.VISIBLE);
            button.setText(R.string.dashboard_connect);
            button.setOnClickListener(v -> startConnection(dashboard, v));

            if (summaryView != null) {
               summaryView.setVisibility(View.GONE);
            }
         } else {
            // The stub is inflated only when no layout exists yet; otherwise the layout is looked
            // up again by id.
            if (devicesLayout == null) {
               final ViewStub stub = (ViewStub) scrollView.findViewById(R.id.devices_page);
               devicesLayout = (LinearLayout) stub.inflate();
            } else {
               devicesLayout = (LinearLayout) scrollView.findViewById(R.id.devicesLayout);
            }
            if (devicesLayout != null) {
               devicesLayout.setVisibility(View.VISIBLE);
            }
            button.setVisibility(View.GONE);
            title.setVisibility(View.GONE);

            if (summaryView != null) {
               summaryView.setVisibility(View.VISIBLE);
            }
         }
      }
   }

   /**
    * Gives the account fragment a ConnectionDevice that carries this hub's id when a model exists,
    * starts its refresh indicator, and then tells the host that a connection was added.
    */
   private void startConnection(final DashboardModel dashboard, final View v) {
      final AccountFragment accountFragment = (AccountFragment) requireActivity().getSupportFragmentManager()
            .findFragmentByTag(getString(2131952428));
      if (accountFragment != null) {
         final ConnectionDevice device = new ConnectionDevice();
         if (dashboard != null)
            device.id = dashboard.getHubId();
         accountFragment.setConnectionDevice(device);
         accountFragment.setRefreshing(true);
      }

      host.onConnectionAdded();
   }

   /**
    * Retry is handed to the host; the click does nothing when onAttach found no host.
    */
   private void onRetryClick(final View v) {
      if (host != null) {
         host.retry();
      }
   }

   /**
    * Opens the announcement url in an activity that views it; when no activity can handle the url,
    * the failure is only logged.
    */
   private void openMessageLink(final DashboardHubResponse.GlobalMessage message, final View v) {
      try {
         final Uri uri = Uri.parse(message.url);
         startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch(final ActivityNotFoundException ex) {
         Log.e(this.getString(R.string.dashboard_forecast_link_error_message),
                 this.getString(R.string.no_browser));
      }
   }

   /**
    * Works like openMessageLink, but opens the fixed forecast link read from the string resources.
    */
   private void openLink(final View v) {
      try {
         final Uri uri = Uri.parse(this.getString(R.string.dashboard_forecast_link_url));
         startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch(final ActivityNotFoundException ex) {
         Log.e(this.getString(R.string.dashboard_forecast_link_error_message),
                 this.getString(R.string.no_browser));
      }
   }

   /**
    * Updates the page from a model: sets the empty or content state, makes sure the views exist,
    * then fills the forecast section and the device cards. It can run again on a view that is
    * already bound, so the cards are cleared before they are rebuilt.
    */
   void bindDashboard(final DashboardModel dashboard) {
      showDashboardState(dashboard);

      if (dashboard != null) {
         // A page created before its model existed has no inflated layout yet.
         if (devicesLayout == null) {
            bindViews(dashboard);
         }
         final SharedPreferences settings = requireActivity().getSharedPreferences(getString(2131952318),
                 Context.MODE_PRIVATE);
         // The account's unit system, stored as a flag by the app-state fragment when the
         // account loads.
         final boolean isMetric = settings.getBoolean(getString(2131952530), false);
         final Forecast forecast = dashboard.getForecast();
         // The forecast section is shown only when a forecast arrived and the list view exists.
         if (forecast != null && forecastList != null) {
            linkLayout.setVisibility(View.VISIBLE);
            forecastAdapter = new ForecastListAdapter(forecastCells,
                    getContext(), requireActivity().getTheme(), isMetric, forecast,
                    dashboardListener);
            forecastList.setAdapter(forecastAdapter);
            chartLayout.setVisibility(View.VISIBLE);
            forecastList.setVisibility(View.VISIBLE);
            forecastPanel.setVisibility(View.VISIBLE);

            // Choosing a period swaps the shown cells. The option equal to the seven-day period
            // string loads the seven-day cells; any other option loads the twelve-hour cells. The
            // matching period string is then saved for this hub through the host.
            periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               @Override
               public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                  // Ignores positions beyond the option array.
                  if(position < periodOptions.length) {
                     if(periodOptions[position].equalsIgnoreCase(getString(2131952431))) {
                        forecastCells.clear();
                        forecastCells.addAll(forecast.getSevenDayForecast());
                        forecastAdapter.notifyDataSetChanged();
                        host.savePeriod(dashboard.getHubId(), getString(2131952431));
                     } else {
                        forecastCells.clear();
                        forecastCells.addAll(forecast.getTwelveHourForecast());
                        forecastAdapter.notifyDataSetChanged();
                        host.savePeriod(dashboard.getHubId(), getString(2131952509));
                     }
                  }
               }

               @Override
               public void onNothingSelected(final AdapterView<?> parent) {
               }
            });

            // Restores the saved period: the seven-day string selects position 0 and the
            // twelve-hour string position 1, while any other value leaves the spinner as it is.
            // isAdded is checked because Fragment.getString needs an attached context.
            if(host != null) {
               final String period = host.getSavedPeriod(dashboard.getHubId());
               if(period != null && !period.isEmpty() && isAdded()) {
                  if(period.equalsIgnoreCase(getString(2131952431)))
                     periodSpinner.setSelection(0);
                  else if(period.equalsIgnoreCase(getString(2131952509)))
                     periodSpinner.setSelection(1);
               }
            }
         }

         final ZalvoVelDashboard dash = dashboard.getDashboard();
         // Cards and the summary are rebuilt only when the dashboard has at least one device.
         if (dash != null && dash.getDevices() != null && !dash.getDevices().isEmpty()) {
            if (dash.getDevices() != null && host != null) {
               // Clearing both the list and the container first stops repeated binds from stacking
               // duplicate cards.
               deviceCards.clear();
               if (deviceContainer != null) {
                  deviceContainer.removeAllViews();
               }

               for (int i = 0; i < dash.getDevices().size(); i++) {
                  final Device device = dash.getDevices().get(i);
                  // A device may yield several cards. Only the first device is flagged to the
                  // factory through i == 0, and each device is given its own metadata from the
                  // model, looked up by device id.
                  final List<DeviceCardView> cards = DeviceCardFactory.createCards(requireContext(),
                        device, forecast, i == 0,
                        dash.getTimeZone(),
                        host.getDashboardListener(),
                        dashboardListener.resolveAttribute(R.attr.pageIndicatorActiveColor),
                        dashboard.getMetadata(device.getId()), scrollView, isMetric);
                  deviceCards.addAll(cards);

                  for (final DeviceCardView card : cards) {
                     // Null entries from the factory are not added to the container.
                     if (card != null) {
                        if (deviceContainer != null) {
                           deviceContainer.addView(card);
                        }
                     }
                  }
               }
            }
            // A new summary view is created when none exists or when the container no longer holds
            // a view with the location tag; otherwise the existing view is filled with the new
            // data.
            if (summaryView == null || summaryContainer.findViewWithTag(requireContext().getString(
                  R.string.location_view)) == null) {
               summaryView = new LocationInfoView(getContext(), dash, forecast);
               summaryContainer.addView(summaryView);
            } else {
               summaryView.populate(dash, forecast);
            }
         }
      }
   }

   /**
    * Calls the page makes on the fragment found in onAttach: retry and connect handling, supplying
    * the card listener, and storing the chosen forecast period string per hub id.
    */
   interface DashboardHost {
      void retry();

      HostCallbacks getDashboardListener();

      void onConnectionAdded();

      void savePeriod(long hhub, String spr);

      String getSavedPeriod(final long hub);
   }

   /**
    * Spinner adapter over the period labels. The closed spinner shows the label aligned to the end
    * in turquoise, and the dropdown rows are centred in white; both use 18sp light sans-serif.
    */
   private class ForecastSpinnerAdapter extends ArrayAdapter<String> {
      private final String options[];
      private final int layoutResId;

      ForecastSpinnerAdapter(final Context context, final String[] options) {

         super(context, android.R.layout.simple_list_item_1, options);

         this.options = options;
         layoutResId = android.R.layout.simple_list_item_1;
      }

      /**
       * Items and count come from the array passed in, not from ArrayAdapter's own list.
       */
      @Override
      public String getItem(final int i) {
         return options[i];
      }

      @Override
      public int getCount() {
         return options.length;
      }

      /**
       * Each row's id is its position.
       */
      @Override
      public long getItemId(final int i) {
         return i;
      }

      @Override
      public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
         final String item = getItem(position);

         // A recycled row is reused as it is; a new one is inflated only when none is given.
         if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, parent, false);
         }

         final TextView textView = convertView.findViewById(android.R.id.text1);
         textView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),
               R.color.white));
         textView.setGravity(Gravity.CENTER);
         textView.setText(item);
         textView.setTextSize(18);
         textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
         return convertView;
      }

      @Override
      public View getView(final int position, View convertView, final ViewGroup parent) {
         final String item = options[position];
         if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, parent, false);
         }

         // When a convertView is given, ArrayAdapter returns that same view, so removing the
         // horizontal padding here affects the row returned below.
         final View v = super.getView(position, convertView, parent);
         v.setPadding(0, v.getPaddingTop(), 0, v.getPaddingBottom());

         final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
         textView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),
               R.color.turquoise));
         textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
         textView.setTextSize(18);
         textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
         textView.setText(item);
         return convertView;
      }
   }
}
