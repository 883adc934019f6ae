/*
 * Relays a click on a forecast tile view back to the owning ForecastTileView by handing its stored
 * views, callback and device to the static ForecastTileView.dispatchClick. The fields are passed
 * positionally, so they hold the pressure icon, pressure text, wind speed, wind unit and wind
 * arrow in that order, matching dispatchClick's parameters.
 */
package app.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.myacurite.model.Device;

import app.styleables.HostCallbacks;

public final class ForecastTileClickListener implements View.OnClickListener {
	public final ForecastTileView tile;
	public final ImageView iconView;
	public final TextView valueView;
	public final TextView unitView;
	public final TextView labelView;
	public final ImageView arrowView;
	public final HostCallbacks callback;
	public final Device device;

	public ForecastTileClickListener(ForecastTileView tile, ImageView iconView, TextView valueView, TextView unitView, TextView labelView, ImageView arrowView, HostCallbacks callback, Device device) {
		this.tile = tile;
		this.iconView = iconView;
		this.valueView = valueView;
		this.unitView = unitView;
		this.labelView = labelView;
		this.arrowView = arrowView;
		this.callback = callback;
		this.device = device;
	}

	@Override
	public final void onClick(View view) {
		// The clicked view is passed along so onTileClick can compare its id against the stored
		// views.
		ForecastTileView.dispatchClick(this.tile, this.iconView, this.valueView, this.unitView, this.labelView, this.arrowView, this.callback, this.device, view);
	}
}
