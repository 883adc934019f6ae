/*
 * Holds one card's sensor views, its host callbacks and its device, all fixed at construction, and
 * hands them to DeviceCardView2.dispatchSummaryClick on each click.
 */
package app.dashboard.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.myacurite.model.Device;

import app.styleables.HostCallbacks;

/**
 * Forwards clicks on a reading card's sensor views to DeviceCardView2.dispatchSummaryClick, which
 * decides the event category and label from the view clicked.
 */
public final class SensorActionListener implements View.OnClickListener {
	public final DeviceCardView2 card;
	public final TextView humidityRead;
	public final ImageView humidityIcon;
	public final ImageView trendIcon;
	public final TextView summaryValue;
	public final HostCallbacks callbacks;
	public final Device device;

	public SensorActionListener(DeviceCardView2 card, TextView humidityRead, ImageView humidityIcon, ImageView trendIcon, TextView summaryValue, HostCallbacks callbacks, Device device) {
		this.card = card;
		this.humidityRead = humidityRead;
		this.humidityIcon = humidityIcon;
		this.trendIcon = trendIcon;
		this.summaryValue = summaryValue;
		this.callbacks = callbacks;
		this.device = device;
	}

	@Override
	public final void onClick(View view) {
		// The clicked view goes last, so the static dispatcher can tell which of the held views
		// fired and pick the category and label to match.
		DeviceCardView2.dispatchSummaryClick(this.card, this.humidityRead, this.humidityIcon, this.trendIcon, this.summaryValue, this.callbacks, this.device, view);
	}
}
