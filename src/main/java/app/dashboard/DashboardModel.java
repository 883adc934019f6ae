/*
 * Loads one hub's dashboard through a chain of network calls and tells its Observers when the
 * chain is done. refresh reads the account token from preferences and requests the dashboard. On
 * success, devices that have a metadata url are queried one at a time, and each callback starts
 * the next request until the queue is empty. Then the forecast is requested. When the chain
 * finishes, setChanged and notifyObservers let observers read the new dashboard, forecast,
 * per-device metadata and 'updated' title; non-silent runs also report one finished progress step
 * and show errors as snackbar messages.
 */
package app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LongSparseArray;

import app.styleables.HostCallbacks;
import app.ui.DateFormats;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.dashboard.DashboardHubResponse;
import com.talvivan.myacurite.http.rest.DashboardAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.ForecastAPI;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;
import com.talvivan.myacurite.model.ZalvoVelDashboard;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Queue;

class DashboardModel extends Observable {
   private final HostCallbacks listener;

   private final DashboardCallback dashboardCallback;
   private final ForecastCallback forecastCallback;
   private final MetadataCallback metadataCallback;
   private final DashboardAPI dashboardApi;
   private final ForecastAPI forecastApi;
   /**
    * Page index given at construction; it is only returned by getIndex.
    */
   private final int index;

   private final Context context;
   /**
    * Metadata keyed by device id, added on each successful metadata response; entries from earlier
    * refreshes are not removed.
    */
   private final LongSparseArray<DashboardMetadata> metadataByDevice;
   private ZalvoVelDashboard dashboard;
   private Forecast forecast;
   private final long hubId;
   private final String hubName;
   /**
    * Set at construction and on each successful dashboard response to the updated label followed
    * by the current time.
    */
   private String title;
   /**
    * Devices still waiting for a metadata request; each successful dashboard response replaces it
    * with a new queue.
    */
   private Queue<Device> pendingDevices;
   /**
    * Device whose metadata request is in flight; a successful response is stored under this id.
    */
   private long currentDeviceId;

   /**
    * The metadata request of the running chain. Responses to any other request are ignored.
    */
   private Call<DashboardMetadata> currentMetadataCall;

   private String accountToken;

   /**
    * Set on each refresh; when true, progress and snackbar calls are skipped, but observers are
    * still notified.
    */
   private boolean silent;

   private final Boolean primary;

   /**
    * The three callbacks and two API clients are created once here and reused by every refresh.
    * The title starts out with the construction time, before any data has loaded.
    */
   DashboardModel(final Context context, final HostCallbacks listener,
                  final DashboardHubResponse.BasicDashboardHub dashboard, final boolean primary,
                  final int index) {
      this.context = context;
      this.listener = listener;
      hubId = dashboard.getId();
      hubName = dashboard.getName();
      this.primary = primary;
      this.index = index;
      metadataByDevice = new LongSparseArray<>();

      dashboardCallback = new DashboardCallback();
      forecastCallback = new ForecastCallback();

      metadataCallback = new MetadataCallback();
      dashboardApi = RetrofitFactory.getDashboardApi(context);
      forecastApi = RetrofitFactory.getForecastApi(context);

      final Date updated = new GregorianCalendar().getTime();
      final String timedString = DateFormats.formatDateTimeParts(context, updated, true, true,
              true, "");
      title = context.getString(R.string.updated_title) + " " + timedString;
   }

   String getTitle() {
      return title;
   }

   public String getHubName() {
      return hubName;
   }

   Boolean isPrimary() {
      return primary;
   }

   /**
    * Last step of the chain, and it needs a stored dashboard; its callers run only after one
    * arrives with devices. Without a non-empty country code, no forecast is requested and
    * observers are notified at once; otherwise ForecastCallback ends the chain.
    */
   private void loadForecast() {
      if (dashboard.getCountryCode() != null && !dashboard.getCountryCode().isEmpty()) {
         final Call<Forecast> forecast = forecastApi.loadForecast(accountToken,
               dashboard.getAccountId(), dashboard.getCountryCode(),
               dashboard.getLatitude(), dashboard.getLongitude());

         forecast.enqueue(forecastCallback);
      } else {
         if (!silent && listener != null) {
            listener.onProgressStepDone();
         }
         setChanged();
         notifyObservers();
      }
   }

   /**
    * Starts the chain. The token and the selected hub id are read from preferences on every call,
    * with the hub id defaulting to 0. A non-silent refresh shows progress with one step, which the
    * end of the chain marks done.
    */
   public void refresh(final boolean silent) {
      this.silent = silent;
      final SharedPreferences settings = context.getSharedPreferences(
            context.getString(R.string.app_prefs), Context.MODE_PRIVATE);
      accountToken = settings.getString(context.getString(R.string.account_token),
            "");
      // This local hub id hides the field of the same name; the request sends both the selected
      // hub and this model's own hub.
      final long hubId = settings.getLong(
            context.getString(R.string.pref_selected_hub), 0);

      if (!silent) {
         listener.showProgress(context.getString(R.string.progress_dashboard),
               1);
      }
      final Call<ZalvoVelDashboard> dashboard = dashboardApi
            .getDashboard(accountToken, hubId, this.hubId);

      dashboard.enqueue(dashboardCallback);
   }

   ZalvoVelDashboard getDashboard() {
      return dashboard;
   }

   DashboardMetadata getMetadata(final long deviceId) {
      if(metadataByDevice != null)
         return metadataByDevice.get(deviceId);
      return null;
   }

   public Forecast getForecast() {
      return forecast;
   }

   public long getHubId() {
      return hubId;
   }

   public int getIndex() {
      return index;
   }

   private class DashboardCallback implements Callback<ZalvoVelDashboard> {
      /**
       * A network failure ends the chain without replacing the stored dashboard, so observers
       * still see the earlier data.
       */
      @Override
      public void onFailure(final Call<ZalvoVelDashboard> call,
                    final Throwable throwable) {
         if (!silent && listener != null) {
            listener.onProgressStepDone();

            listener.showSnackbarMessage(throwable.getMessage());
         }
         setChanged();
         notifyObservers();
      }

      @Override
      public void onResponse(final Call<ZalvoVelDashboard> call,
                    final Response<ZalvoVelDashboard> response) {

         // Any status other than 200 is treated as an error, and ErrorHandler extracts its
         // message.
         if (response.code() != 200) {
            if (!silent && listener != null) {
               listener.onProgressStepDone();
               listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(context, response));
            }
            setChanged();
            notifyObservers();
         } else {
            // The title is set before the body is read, so it shows the time of this successful
            // response.
            final Date updated = new GregorianCalendar().getTime();
            final String timedString = DateFormats.formatDateTimeParts(context, updated, true,
                    true, true, "");
            title = context.getString(R.string.updated_title) + " " + timedString;
            dashboard = response.body();

            if (dashboard != null && dashboard.getDevices() != null) {
               // A new queue and a null current call make any metadata response still pending from
               // an earlier refresh stale.
               pendingDevices = new LinkedList<>();
               currentMetadataCall = null;
               pendingDevices.addAll(dashboard.getDevices());

               if (!pendingDevices.isEmpty()) {
                  Device device = null;

                  // Takes devices off the queue until one with a non-empty metadata url is found,
                  // starts its request and stops; devices without a url are dropped. Example: with
                  // A (no url), B (url) and C (url), A is dropped, B's request starts, and C waits
                  // in the queue for B's callback.
                  while ((device == null || device.getMetadataUrl() == null ||
                        device.getMetadataUrl().isEmpty()) &&
                        !pendingDevices.isEmpty()) {
                     device = pendingDevices.remove();
                     if (device != null && device.getMetadataUrl() != null &&
                           !device.getMetadataUrl().isEmpty()) {
                        currentDeviceId = device.getId();
                        final Call<DashboardMetadata> deviceMetadata = dashboardApi
                              .getDashboardMetadata(accountToken, device.getMetadataUrl());
                        currentMetadataCall = deviceMetadata;
                        deviceMetadata.enqueue(metadataCallback);
                     }
                  }

                  // device holds the last entry taken. If it has a url, a request is pending;
                  // otherwise the queue ran out and the forecast step runs.
                  if (device != null && device.getMetadataUrl() != null &&
                        !device.getMetadataUrl().isEmpty()) {
                     // a metadata request is pending; its callback continues the chain
                  } else {
                     loadForecast();
                  }
               } else {
                  loadForecast();
               }
            } else {
               // A 200 without devices ends the refresh too.
               if (!silent && listener != null) {
                  listener.onProgressStepDone();
               }
               setChanged();
               notifyObservers();
            }
         }
      }
   }

   /**
    * Carries the per-device chain on: each result is first checked against the current call, then
    * recorded, and then the next device's request starts, or loadForecast runs once none are left.
    */
   private class MetadataCallback implements Callback<DashboardMetadata> {

      @Override
      public void onFailure(final Call<DashboardMetadata> call, final Throwable throwable) {
         if (call != currentMetadataCall) {
            // A newer refresh took over the queue; this chain ends here, with its progress step.
            if (!silent && listener != null) {
               listener.onProgressStepDone();
            }
            return;
         }
         // A failed request for one device only shows a message; the chain still moves on to the
         // remaining devices.
         if (!silent && listener != null) {
            listener.showSnackbarMessage(throwable.getMessage());
         }
         if (!pendingDevices.isEmpty()) {
            if (!pendingDevices.isEmpty()) {
               Device device = null;

               while ((device == null || device.getMetadataUrl() == null ||
                     device.getMetadataUrl().isEmpty()) &&
                     !pendingDevices.isEmpty()) {
                  device = pendingDevices.remove();
                  if (device != null && device.getMetadataUrl() != null &&
                        !device.getMetadataUrl().isEmpty()) {
                     currentDeviceId = device.getId();
                     final Call<DashboardMetadata> deviceMetadata = dashboardApi.getDashboardMetadata(
                           accountToken, device.getMetadataUrl());
                     currentMetadataCall = deviceMetadata;
                     deviceMetadata.enqueue(metadataCallback);
                  }
               }

               if (device != null && device.getMetadataUrl() != null && !device.getMetadataUrl().isEmpty()) {
                  // a metadata request is pending; its callback continues the chain
               } else {
                  loadForecast();
               }
            } else {
               loadForecast();
            }
         } else {
            loadForecast();
         }
      }

      @Override
      public void onResponse(final Call<DashboardMetadata> call, final Response<DashboardMetadata> response) {
         if (call != currentMetadataCall) {
            // A newer refresh took over the queue; this chain ends here, with its progress step.
            if (!silent && listener != null) {
               listener.onProgressStepDone();
            }
            return;
         }
         if (response.code() != 200) {
            if (!silent) {
               if (listener != null) {
                  // A 404 gets a message naming the hub; other errors go through ErrorHandler. No
                  // metadata is stored for this device in either case.
                  if (response.code() == 404) {
                     listener.showSnackbarMessage(hubName + " " + context.getString(R.string.no_devices));
                  }
                  else {
                     listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(context, response));
                  }
               }
            }
         } else {
            // currentDeviceId still belongs to this call, because the chain has only one request
            // in flight and the stale check above passed.
            metadataByDevice.put(currentDeviceId, response.body());
         }

         // Same step as in DashboardCallback: start the next device that has a url, or go on to
         // the forecast once the queue is used up.
         if (!pendingDevices.isEmpty()) {
            if (!pendingDevices.isEmpty()) {
               Device device = null;

               while ((device == null || device.getMetadataUrl() == null ||
                     device.getMetadataUrl().isEmpty()) && !pendingDevices.isEmpty()) {
                  device = pendingDevices.remove();
                  if (device != null && device.getMetadataUrl() != null &&
                        !device.getMetadataUrl().isEmpty()) {
                     currentDeviceId = device.getId();
                     final Call<DashboardMetadata> deviceMetadata = dashboardApi.getDashboardMetadata(
                           accountToken, device.getMetadataUrl());
                     currentMetadataCall = deviceMetadata;
                     deviceMetadata.enqueue(metadataCallback);
                  }
               }

               if (device != null && device.getMetadataUrl() != null &&
                     !device.getMetadataUrl().isEmpty()) {
                  // a metadata request is pending; its callback continues the chain
               } else {
                  loadForecast();
               }
            } else {
               loadForecast();
            }
         } else {
            loadForecast();
         }
      }
   }

   /**
    * Final step of the chain: a failure keeps the previous forecast and a 200 replaces it, and in
    * both cases observers are notified.
    */
   private class ForecastCallback implements Callback<Forecast> {
      @Override
      public void onFailure(final Call<Forecast> call,
                    final Throwable throwable) {
         if (!silent && listener != null) {
            listener.onProgressStepDone();

            listener.showSnackbarMessage(throwable.getMessage());
         }
         setChanged();
         notifyObservers();
      }

      @Override
      public void onResponse(final Call<Forecast> call,
                    final Response<Forecast> response) {
         // The progress step is closed before the status is checked, so it is counted once for
         // both outcomes.
         if (!silent && listener != null) {
            listener.onProgressStepDone();
         }

         if (response.code() != 200) {
            if (!silent && listener != null) {
               listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(context, response));
            }
         } else {
            forecast = response.body();
         }

         setChanged();
         notifyObservers();
      }
   }
}
