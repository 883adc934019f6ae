package app.chart2;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.talvivan.myacurite.model.ChartRecordValue;

import java.util.List;

/**
 * One built chart: the three chart views of a page (only one is shown) and the record rows the
 * builder appended. chart/lineChart and records/recordValues are the same objects under the names
 * the subclasses use.
 */
public abstract class ChartBase {
    LineChart chart;
    LineChart lineChart;
    BarChart barChart;
    CombinedChart combinedChart;
    List<ChartRecordValue> records;
    List<ChartRecordValue> recordValues;

    ChartBase(LineChart lineChart, BarChart barChart, CombinedChart combinedChart, List<ChartRecordValue> records) {
        this.chart = lineChart;
        this.lineChart = lineChart;
        this.barChart = barChart;
        this.combinedChart = combinedChart;
        this.records = records;
        this.recordValues = records;
    }

    /**
     * Shows or hides the series behind a tapped record cell.
     */
    public void selectValue(int dataIndex, boolean show, boolean linked, int adapterPos, Context context) {
        setDataSetVisible(dataIndex, show, linked, adapterPos, context);
    }

    /**
     * Line charts toggle their data sets here; the others hand the selection on.
     */
    public void setDataSetVisible(int dataIndex, boolean show, boolean linked, int adapterPos, Context context) {
        updateSelection(dataIndex, show, linked, adapterPos, context);
    }

    /**
     * Combined charts toggle their bar and scatter sets here.
     */
    public void updateSelection(int dataIndex, boolean show, boolean linked, int adapterPos, Context context) {
    }
}
