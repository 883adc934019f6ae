package app.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.myacurite.model.Device;

import app.styleables.HostCallbacks;

/**
 * Holds the views, callback and device a temperature tile needs. On any click it hands them to the
 * static TemperatureTileView.dispatchClick, which calls the tile's private onTileClick. Only the
 * label, both icons and the value view are stored, because those are the only ids onTileClick
 * compares.
 */
public final class TemperatureTileClickListener implements View.OnClickListener {
	public final TemperatureTileView tile;
	public final TextView label;
	public final ImageView icon;
	public final ImageView secondaryIcon;
	public final TextView valueView;
	public final HostCallbacks callback;
	public final Device device;

	public TemperatureTileClickListener(TemperatureTileView tile, TextView label, ImageView icon, ImageView secondaryIcon, TextView valueView, HostCallbacks callback, Device device) {
		this.tile = tile;
		this.label = label;
		this.icon = icon;
		this.secondaryIcon = secondaryIcon;
		this.valueView = valueView;
		this.callback = callback;
		this.device = device;
	}

	@Override
	public final void onClick(View view) {
		// The clicked view is forwarded so its id can be matched against the stored views.
		TemperatureTileView.dispatchClick(this.tile, this.label, this.icon, this.secondaryIcon, this.valueView, this.callback, this.device, view);
	}
}
