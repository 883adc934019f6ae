/*
 * Makes re-selecting the current item still call the item-selected listener, which a plain spinner
 * calls only when the selection changes.
 */
package com.talvivan.myacurite.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that also tells its listener when the item already selected is selected again.
 */
public class RepeatSelectionSpinner extends AppCompatSpinner {

    public RepeatSelectionSpinner(Context context) {
        super(context);
    }

    public RepeatSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // Checked before super changes the selection. With item 2 selected, setSelection(2)
        // reports 2 here, while setSelection(3) relies on the normal callback.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same) {
            reportSelection(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same) {
            reportSelection(position);
        }
    }

    private void reportSelection(int position) {
        // Skips the call when no listener is set or the position falls outside the adapter, as
        // with -1.
        if (getOnItemSelectedListener() != null && position >= 0 && position < getCount()) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
