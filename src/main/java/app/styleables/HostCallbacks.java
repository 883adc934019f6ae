package app.styleables;

import android.content.res.Resources;
import android.view.View;

/**
 * Services of the main activity that its screens, cards and tiles call. Fragments take the
 * activity as this type in onAttach and hand it on to the views they build.
 */
public interface HostCallbacks {

    // Blocking progress: totals of steps add up across callers until each step is done.

    void showProgress(String message, int count);

    void onProgressStepDone();

    /** Closes the progress at once, whatever the steps done. */
    void hideProgress();

    void showLoading(String message, int count);

    void hideLoading();

    void showProgressDialog(String message, int count);

    void hideProgressDialog();

    void setLoading(boolean isLoading);

    boolean canLeave();

    // Messages

    void showSnackbarMessage(String message);

    void showError(String message);

    void showErrorMessage(String message);

    void showMessage(String message);

    // Account state

    void onUnauthorized();

    void onAlertCountUpdated();

    void onUpdated();

    void logOut(View view);

    void openOnboardingAfterReset();

    // Refresh

    void scheduleWidgetUpdate();

    void refreshFragmentAndReschedule();

    void rescheduleRetry();

    void stopRefreshing();

    void onRefreshStarted();

    void onRetry();

    void onMinuteRefresh();

    void onConnectionAdded();

    // Navigation

    void openAlerts();

    void showDeviceSetup();

    void showSupportScreen();

    void openSupportFragment();

    void handleChartRequest();

    void showDeviceDetail(long deviceId, String stationId, String stationName);

    void openDeviceDetail(long deviceId, String type, String label);

    void openDeviceScreen(long deviceId, String action, String title);

    void onDeviceItemSelected(long deviceId, String type, String info);

    void onSensorSelected(long deviceId, String type, String sensor);

    void onReadingSelected(long deviceId, String type, String title);

    void onDashboardEvent(long deviceId, String category, String label);

    // Dashboard header state

    boolean isHeaderVisible();

    void setHeaderVisible(boolean visible);

    // Theme

    Resources.Theme getActivityTheme();

    Resources.Theme getCurrentTheme();

    Resources.Theme getIconStyle();

    Resources.Theme getIconTheme();

    /** Resource id an attribute of the current theme points at (0 when absent). */
    int resolveThemeResourceId(int attrId);

    int getThemeResourceId(int attrId);

    int getColorResFromAttr(int attrId);

    int resolveColorRes(int attrId);

    int resolveAttributeResource(int attrId);

    /** Data value of an attribute of the current theme. */
    int resolveThemeData(int attrId);

    int resolveAttribute(int attrId);

    int resolveAttributeInt(int attrId);
}
