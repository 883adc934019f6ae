package app.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the dashboard cards: a vertical layout the subclasses inflate their card into. The
 * container is the card's inner body (the sundial block, a device's readings).
 */
public class BaseDeviceCardView extends LinearLayout {

    private View containerView;

    public BaseDeviceCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
        if (containerView != null) {
            containerView.setVisibility(VISIBLE);
        }
    }

    /** Takes the device's readings layout as the card's body. */
    protected void bindBatteryAndIcon(View deviceLayout) {
        setContainerView(deviceLayout);
    }
}
