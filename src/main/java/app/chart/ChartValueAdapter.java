/*
 * RecyclerView adapter for the tiles of chart readings. getItemViewType picks one of three layouts
 * from the record's class, and onCreateViewHolder inflates the matching layout into a
 * ChartValueLayout. onBindViewHolder fills the value, unit, label, descriptor, subtext and
 * timestamp, then applies the record's selection state and graph colour to the tile border.
 * Tapping a tile flips its selected state and reports the record's data index, the new state, its
 * linked flag and the adapter position to the ValueSelectionListener.
 */
package app.chart;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.charts.ChartValueLayout;
import com.talvivan.myacurite.model.AllTimeChartLastStrikeRecordValue;
import com.talvivan.myacurite.model.AllTimeChartRecordValue;
import com.talvivan.myacurite.model.ChartRecordValue;

import java.util.List;

class ChartValueAdapter extends RecyclerView.Adapter<ChartValueAdapter.ValueViewHolder> {
    /**
     * Held by reference, not copied: the caller's list is what gets bound, so changes to it show
     * only after a notify call on this adapter.
     */
    private final List<ChartRecordValue> values;
    private final ValueSelectionListener listener;

    interface ValueSelectionListener {
        void onValueSelected(int dataIndex, boolean selected, boolean isLinked, int position);
    }

    class ValueViewHolder extends RecyclerView.ViewHolder {
        private final TextView valueText;
        private final TextView unitText;
        private final TextView labelText;
        private final TextView descriptorText;
        private final TextView timestampText;
        private final TextView subText;
        /**
         * The tile itself, kept so each bind can set its selected state and border colour.
         */
        private final ChartValueLayout valueLayout;

        ValueViewHolder(ChartValueLayout chartValueLayout) {
            super(chartValueLayout);
            this.valueText = chartValueLayout.findViewById(R.id.text);
            this.unitText = chartValueLayout.findViewById(R.id.unit);
            this.labelText = chartValueLayout.findViewById(R.id.label);
            this.descriptorText = chartValueLayout.findViewById(R.id.descriptor);
            this.timestampText = chartValueLayout.findViewById(R.id.timestamp);
            this.subText = chartValueLayout.findViewById(R.id.subtext);
            this.valueLayout = chartValueLayout;
            chartValueLayout.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // The view's flag is toggled before the listener runs, so the listener sees the new
            // state. The record's own selected field is not changed here, and onBindViewHolder
            // resets the tile from that field. The listener therefore has to record the change for
            // it to survive a rebind.
            view.setSelected(!view.isSelected());
            // getAdapterPosition is -1 while the holder has no current position, so such taps
            // toggle the view but report nothing.
            if (getAdapterPosition() >= 0 && getAdapterPosition() < ChartValueAdapter.this.values.size()) {
                ChartValueAdapter.this.listener.onValueSelected(
                    ((ChartRecordValue) ChartValueAdapter.this.values.get(getAdapterPosition())).dataIndex,
                    view.isSelected(),
                    ((ChartRecordValue) ChartValueAdapter.this.values.get(getAdapterPosition())).linked,
                    getAdapterPosition()
                );
            }
        }
    }

    ChartValueAdapter(List<ChartRecordValue> list, ValueSelectionListener valueSelectionListener) {
        this.values = list;
        this.listener = valueSelectionListener;
    }

    @Override
    public void onBindViewHolder(ValueViewHolder valueViewHolder, int position) {
        valueViewHolder.valueText.setText(this.values.get(position).formattedValue);
        // Each optional field sets visibility both ways because holders are recycled: a tile that
        // hid its unit for one record must show it again for the next. Null and empty strings are
        // treated alike and collapse the view with GONE.
        if (this.values.get(position).chartUnit == null || this.values.get(position).chartUnit.isEmpty()) {
            valueViewHolder.unitText.setVisibility(View.GONE);
        } else {
            valueViewHolder.unitText.setText(this.values.get(position).chartUnit);
            valueViewHolder.unitText.setVisibility(View.VISIBLE);
        }
        // Sizes are in dp, so a valueTextSize of 24 gives 48px at density 2.0.
        valueViewHolder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.values.get(position).valueTextSize);
        if (this.values.get(position).label == null || this.values.get(position).label.isEmpty()) {
            valueViewHolder.labelText.setVisibility(View.GONE);
        } else {
            valueViewHolder.labelText.setVisibility(View.VISIBLE);
            valueViewHolder.labelText.setText(this.values.get(position).label);
            valueViewHolder.labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.values.get(position).labelTextSize);
        }
        if (this.values.get(position).descriptor == null || this.values.get(position).descriptor.isEmpty()) {
            valueViewHolder.descriptorText.setVisibility(View.GONE);
        } else {
            valueViewHolder.descriptorText.setVisibility(View.VISIBLE);
            valueViewHolder.descriptorText.setText(this.values.get(position).descriptor);
        }
        if (this.values.get(position).valueSubText == null || this.values.get(position).valueSubText.isEmpty()) {
            valueViewHolder.subText.setVisibility(View.GONE);
        } else {
            valueViewHolder.subText.setVisibility(View.VISIBLE);
            valueViewHolder.subText.setText(this.values.get(position).valueSubText);
        }
        valueViewHolder.timestampText.setText(this.values.get(position).timestamp);
        valueViewHolder.valueLayout.setSelected(this.values.get(position).selected);
        valueViewHolder.valueLayout.setBorderColor(this.values.get(position).chartGraphColor);
    }

    @Override
    public ValueViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // These type numbers must match getItemViewType: 2 for all-time records, 3 for the
        // all-time last-strike record, anything else the standard tile. Each layout's root must be
        // a ChartValueLayout or the cast fails.
        if (viewType == 2) {
            return new ValueViewHolder((ChartValueLayout) LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.chart_value_history_record, viewGroup, false));
        } else if (viewType == 3) {
            return new ValueViewHolder((ChartValueLayout) LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.chart_value_history_last_strike_record, viewGroup, false));
        } else {
            return new ValueViewHolder((ChartValueLayout) LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.chart_value, viewGroup, false));
        }
    }

    @Override
    public int getItemCount() {
        return this.values.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in this order; a record of neither all-time class gets type 1.
        if (this.values.get(position) instanceof AllTimeChartRecordValue) {
            return 2;
        } else if (this.values.get(position) instanceof AllTimeChartLastStrikeRecordValue) {
            return 3;
        } else {
            return 1;
        }
    }
}
