/*
 * Shows ConnectionDevice entries in a RecyclerView, one inflated row each, with the asset name and
 * an icon chosen from the device's model code. Each view holder attaches its click handler once,
 * when it is created. Taps are passed to the DeviceClickListener given to the constructor,
 * together with the device at the tapped position. The adapter keeps the Context to read the
 * strings that model codes are compared against.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ConnectionDevice;

import java.util.List;

public class ConnectionDeviceAdapter extends RecyclerView.Adapter<ConnectionDeviceAdapter.DeviceViewHolder> {

    private final DeviceClickListener listener;
    private List<ConnectionDevice> devices;
    private final Context context;

    public ConnectionDeviceAdapter(Context context, List<ConnectionDevice> devices, DeviceClickListener listener) {
        this.devices = devices;
        this.listener = listener;
        this.context = context;
    }

    @Override
    @NonNull
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.get_available_devices_list_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        // Reads asset.name and model.code directly, so every entry needs a non-null asset, model
        // and code when it is bound.
        holder.nameView.setText(devices.get(position).asset.name);

        // Model codes are compared, ignoring case, against strings read from the context, in
        // order, and the first match picks the icon. Three strings share the scale icon, and any
        // code that matches none of them gets the stopwatch icon.
        if (devices.get(position).model.code.equalsIgnoreCase(context.getString(2131951881))) {
            holder.icon.setImageResource(2131230913);
        } else if (devices.get(position).model.code.equalsIgnoreCase(context.getString(2131952028))) {
            holder.icon.setImageResource(2131230914);
        } else if (devices.get(position).model.code.equalsIgnoreCase(context.getString(2131951927)) ||
                devices.get(position).model.code.equalsIgnoreCase(context.getString(2131951716)) ||
                devices.get(position).model.code.equalsIgnoreCase(context.getString(2131952495))) {
            holder.icon.setImageResource(R.drawable.ic_scale);
        } else {
            holder.icon.setImageResource(R.drawable.ic_stopwatch);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is not asked for any position.
        return devices != null ? devices.size() : 0;
    }

    public interface DeviceClickListener {
        void onDeviceSelected(ConnectionDevice device);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView nameView;
        public final TextView subtitleView;

        DeviceViewHolder(View view) {
            super(view);
            icon = view.findViewById(2131362093);
            nameView = view.findViewById(2131362105);
            subtitleView = view.findViewById(R.id.subTitleView);
            // The click handler is attached once per holder; the device is looked up at click time
            // because the holder is rebound to other positions as rows recycle.
            view.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            final int pos = getAdapterPosition();
            // getAdapterPosition returns -1 (NO_POSITION) while a change is pending; the range
            // check skips such clicks and any position past the list's end.
            if (pos >= 0 && pos < devices.size()) {
                listener.onDeviceSelected(devices.get(pos));
            }
        }
    }
}
