/*
 * Binds a list of weather shares to rows that show the station id and "device (hub)" text, and
 * reports row taps and swipes to a WeatherShareListener. The list is held by reference, so a swipe
 * also removes the share from the caller's list. setShares swaps in a new list and redraws every
 * row.
 */
package app.hubs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.WeatherUndergroundShare;

import java.util.List;

import app.ui.SwipeCallback;

public class WeatherShareAdapter extends RecyclerView.Adapter<WeatherShareAdapter.WeatherShareViewHolder>
        implements SwipeCallback.SwipeListener {

    private final  WeatherShareListener    listener;
    private List<WeatherUndergroundShare>  shares;


    public interface WeatherShareListener {
        void                 onShareDismissed(WeatherUndergroundShare share, int position);
        void                 onShareOpened(WeatherUndergroundShare share);
    }


    /**
     * Keeps the given list itself rather than a copy.
     */
    WeatherShareAdapter(List<WeatherUndergroundShare> shares, WeatherShareListener listener) {
        this.shares = shares;
        this.listener = listener;
    }


    @Override   // RecyclerView.Adapter
    public void onBindViewHolder(WeatherShareViewHolder holder, int position) {
        holder.stationText.setText(shares.get(position).getStationId());
        holder.deviceText.setText(shares.get(position).getDeviceName() + " (" + shares.get(position).getHubName() + ")");
    }


    @Override   // RecyclerView.Adapter
    public WeatherShareViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.weather_card, parent, false);
        return new WeatherShareViewHolder(view);
    }


    void setShares(List<WeatherUndergroundShare> shares) {
        this.shares = shares;
        notifyDataSetChanged();
    }


    /**
     * The listener is told first, while the share is still at that position; then the row is
     * removed and animated out. Any restore is left to the listener.
     */
    @Override // SwipeCallback.SwipeListener
    public void onItemSwiped(int position) {
        listener.onShareDismissed(shares.get(position), position);
        shares.remove(position);
        notifyItemRemoved(position);
    }


    @Override       // RecyclerView.Adapter
    public int getItemCount() {
        return shares.size();
    }


    class WeatherShareViewHolder extends RecyclerView.ViewHolder {
        final TextView deviceText;

        private final TextView stationText;

        WeatherShareViewHolder(final View itemView) {
            super(itemView);

            stationText = itemView.findViewById(R.id.weather_station_id_view);
            deviceText = itemView.findViewById(R.id.weather_hub_device_view);
            itemView.setOnClickListener(this::onRowClick);
        }


        /**
         * The NO_POSITION guard skips taps on rows that are being removed or not yet laid out.
         */
        private void onRowClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onShareOpened(shares.get(position));
        }
    }

}
