package dashboard;

/**
 * One widget's saved settings, stored per widget id as JSON (WidgetConfigFragment writes it,
 * WidgetUpdateJob, WidgetViewFactory and the renderers read it).
 */
public class DashboardWidgetState {
    public long hubId;
    public long deviceId;
    /** SIZE_TALLER or SIZE_THE_SAME. */
    public String widgetSize;
    /** The {account_id} of the dashboard and hub requests. */
    public long accountId;
    public String authToken;
    /** Refresh interval as shown in the form. */
    public String interval;
    /** A sensor code (or BATTERY_LEVEL) that picks the renderer's variant; empty for the plain one. */
    public String mode;
    /** The device's model code. */
    public String deviceType;
    /** The eight chosen sensor codes, row by row. */
    public String row1Primary;
    public String row1Secondary;
    public String row1Tertiary;
    public String row1Quaternary;
    public String row2Primary;
    public String row2Secondary;
    public String row2Tertiary;
    public String row2Quaternary;
    public Boolean advancedMetadataEnabled;

    public DashboardWidgetState() {
    }
}
