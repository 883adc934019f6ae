package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.CombinedData;

/** Stand-in for MPAndroidChart's CombinedDataProvider. */
public interface CombinedDataProvider extends LineDataProvider, BarDataProvider, ScatterDataProvider {
    /**
     * Unlike MPAndroidChart's, this stub has no candle or bubble providers.
     */
    CombinedData getCombinedData();
}
