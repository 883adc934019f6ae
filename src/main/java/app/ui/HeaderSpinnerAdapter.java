/*
 * Wraps another spinner adapter and adds an extra header row at position 0 that cannot be
 * selected, shifting every delegated position by one. getView shows the header layout at position
 * 0 in the closed spinner. getDropDownView shows an empty View there, because the public
 * constructor passes -1 as the drop-down layout. Data-set observers are forwarded, so changes the
 * delegate announces reach whoever observes this adapter.
 */
package app.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import com.talvivan.myacurite.R;

public class HeaderSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    private final Context context;
    private final SpinnerAdapter delegate;
    private final int dropDownLayoutId;
    private final int headerLayoutId;
    private final LayoutInflater inflater;

    private HeaderSpinnerAdapter(SpinnerAdapter spinnerAdapter, int headerLayoutId, int dropDownLayoutId, Context context) {
        delegate = spinnerAdapter;
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.dropDownLayoutId = dropDownLayoutId;
        inflater = LayoutInflater.from(context);
    }

    public HeaderSpinnerAdapter(SpinnerAdapter adapter, Context context) {
        this(adapter, R.layout.spinner_dropdown_item, -1, context);
    }

    private View inflateDropDown(ViewGroup viewGroup) {
        return inflater.inflate(dropDownLayoutId, viewGroup, false);
    }

    private View inflateHeader(ViewGroup viewGroup) {
        return inflater.inflate(headerLayoutId, viewGroup, false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // An empty delegate gives 0 rows, not a lone header; 3 delegate items give 4 rows.
        int count = delegate.getCount();
        if (count == 0) {
            return 0;
        }
        return count + 1;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        if (i == 0) {
            return dropDownLayoutId == -1 ? new View(context) : inflateDropDown(viewGroup);
        }
        // Position 3 maps to delegate position 2; passing null as convertView means delegate rows
        // are built fresh each time instead of being recycled.
        return delegate.getDropDownView(i - 1, null, viewGroup);
    }

    @Override
    public Object getItem(int i) {
        if (i == 0) {
            return null;
        }
        return delegate.getItem(i - 1);
    }

    @Override
    public long getItemId(int i) {
        // Position 0 gets id -1; every other position takes the delegate's id for that position
        // minus one.
        return i >= 1 ? delegate.getItemId(i - 1) : i - 1;
    }

    @Override
    public int getItemViewType(int i) {
        // Every row, header included, reports view type 0, which matches getViewTypeCount
        // returning 1.
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (i == 0) {
            return inflateHeader(viewGroup);
        }
        return delegate.getView(i - 1, null, viewGroup);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean isEnabled(int i) {
        // Because areAllItemsEnabled is false, the list checks each row and only the header row is
        // disabled, so it cannot be picked.
        return i != 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        delegate.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        delegate.unregisterDataSetObserver(dataSetObserver);
    }
}
