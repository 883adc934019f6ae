/*
 * Binds alert type names into the platform's simple_list_item_1 rows. Tapping a row reports the
 * item at that row's adapter position to a TypeSelectionListener. The list is kept as the
 * reference passed in, so item count and binding always read the caller's list.
 */
package app.alert.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.model.AlertTypeListItem;

import java.util.List;

public class AlertTypeListAdapter extends RecyclerView.Adapter<AlertTypeListAdapter.TypeViewHolder> {
    private final List<AlertTypeListItem> alertTypes;
    private final TypeSelectionListener listener;
    AlertTypeListAdapter(final List<AlertTypeListItem> alertTypes,
                         final TypeSelectionListener listener) {
        this.alertTypes = alertTypes;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int i) {
        // Only the type name is shown.
        holder.label.setText(alertTypes.get(i).getName());
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new TypeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return alertTypes.size();
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;

        TypeViewHolder(final View itemView) {
            super(itemView);
            label = itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(final View view) {
            // The row looks up its current adapter position at click time, so the reported item
            // matches what the row is showing.
            listener.onTypeSelected(alertTypes.get(getAdapterPosition()));
        }
    }

    /**
     * Implemented by AlertTypeDialogFragment, which forwards the pick and closes.
     */
    public interface TypeSelectionListener {
        void onTypeSelected(final AlertTypeListItem item);
    }

}
