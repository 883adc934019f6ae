/*
 * Six no-argument callbacks for dashboard events: refresh, dismiss, click, select, update, error.
 */
package dashboard;

public interface DashboardListener {
    void onRefresh();

    void onDismiss();

    void onClick2();

    void onSelect();

    void onUpdate();

    void onError();
}
