package com.talvivan.myacurite.model;

import java.util.Calendar;
import java.util.List;

/**
 * Alerts grouped by day, device or type for the alert list; built on the device, never parsed.
 */
public class AlertGroup {
    public String title;
    public Calendar timestamp;
    public List<Alert> alerts;
    public long deviceId;
    public int alertTypeId;
    public int alertEvaluatorId;
}
