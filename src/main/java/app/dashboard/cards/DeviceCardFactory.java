/*
 * Builds the list of dashboard card views for one device by comparing its model code,
 * case-insensitively, with model-code string resources in a fixed order. The first match decides
 * which cards are created, and later branches are not tested. Each card binds itself in its
 * constructor, so the returned views are ready to add to a layout. The gat1, gat5,
 * wixu/wixd1/wixd2 and gat5b branches add one card each. The gat6 and schd branches add two, and
 * the sensor-hub branch adds two or three. A model code that matches no branch yields an empty
 * list.
 */
package app.dashboard.cards;

import app.styleables.HostCallbacks;

import android.content.Context;

import androidx.core.widget.NestedScrollView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;

import dashboard.ComfortTile;

import java.util.ArrayList;
import java.util.List;

/**
 * Device card factory - create tiles for each device
 */
public class DeviceCardFactory {
    /**
     * Creates device cards
     *
     * @param context                  Application context
     * @param device                   device instance
     * @param forecast                 device forecast
     * @param smallTile                small tile
     * @param tileClickListener        tile click listener
     * @return card views representing device
     */
    public static List<DeviceCardView> createCards(final Context context, final Device device,
                                                   final Forecast forecast, boolean smallTile,
                                                   final String current_section, final HostCallbacks tileClickListener,
                                                   final int deviceIndex,
                                                   final DashboardMetadata metadata,
                                                   final NestedScrollView scrollView,
                                                   final boolean showText) {
        // Cards are added in display order, and the list is returned even when no branch matched,
        // so it is empty rather than null for an unmatched model code.
        List<DeviceCardView> cards = new ArrayList<>();
        // Every branch test calls getModelCode() and reads a resource string, so the device must
        // carry a non-null model code or this throws.
        if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.device_model_gat1))) {
            cards.add(new ForecastDeviceCardView(context, device, forecast, current_section, tileClickListener, deviceIndex, showText));
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.device_model_gat5))) {
            cards.add(new ExtendedForecastCardView(context,device,forecast,current_section,tileClickListener, deviceIndex, showText));
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.device_model_wixu)) ||
                device.getModelCode().equalsIgnoreCase(context.getString(R.string.device_model_wixd1)) ||
                device.getModelCode().equalsIgnoreCase(context.getString(R.string.device_model_wixd2))){
            // Three model codes share this card type; this branch and the schd branch are the only
            // ones that pass smallTile on.
            cards.add(new DeviceCardView2(context, device, forecast, current_section, smallTile, tileClickListener, showText));
        }
        else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.device_model_gat5b))) {
            cards.add(new ReadingCardView(context, device, current_section, tileClickListener));
        }
        else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.device_model_sensor_hub))) {
            /* forecast, sensor summary and, when present, wired sensors */
            cards.add(new ForecastDeviceCardView(context, device, forecast, current_section, tileClickListener, deviceIndex, showText));
            // The summary is added after the forecast card so it sits below it. The final true
            // turns on SensorSummaryView's delete-option mode, which replaces the name row text
            // and disables its clicks.
            cards.add(new SensorSummaryView(context, device, current_section, tileClickListener, true));
            // getWiredSensors() must be non-null here. An empty list skips the strike summary, so
            // the hub gets two cards instead of three.
            if (!device.getWiredSensors().isEmpty()) {
                cards.add(new StrikeSummaryView(context, device, current_section, tileClickListener, true, metadata));
            }
        }
        else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.device_model_gat6))) {
            // Only this branch passes the hosting scroll view. The swipe card scrolls it back to
            // the top each time it expands or collapses.
            cards.add(new SwipeDeviceCardView(context, device, current_section, tileClickListener, metadata, scrollView));
            cards.add(new ComfortTile(context, device, current_section, tileClickListener));
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.device_model_schd))) {
            cards.add(new DeviceCardView2(context, device, forecast, current_section, smallTile, tileClickListener, showText));
            cards.add(new StrikeSummaryView(context, device, current_section, tileClickListener, true, metadata));
        }

        return cards;
    }
}
