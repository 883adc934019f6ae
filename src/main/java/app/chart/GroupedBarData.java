package app.chart;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * A subclass of the {@link BarData} that groups its bars by x index.
 * The <code>groupBars()</code> method will organize the data so each set of bars within the group
 * appear next to each other.
 */
public class GroupedBarData extends BarData {

    /**
     * Sets how many x indices, starting at 0, are regrouped, whatever the entry count.
     */
    private final int groupCount;

    /**
     * Constructor accepting a list of {@link IBarDataSet} and a <code>groupCount</code>.
     *
     * @param dataSets   List of {@link IBarDataSet}.
     * @param groupCount The number of groups.
     */
    public GroupedBarData(List<IBarDataSet> dataSets, int groupCount) {
        super(dataSets);

        this.groupCount = groupCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    @Override
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Grouping needs at least two data sets; with fewer there is nothing to place side by
        // side.
        if (mDataSets.size() <= 1)
            throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");

        float barSpaceHalf = barSpace / 2f;
        float groupSpaceHalf = groupSpace / 2f;
        float barWidthHalf = getBarWidth() / 2f;

        float interval = getGroupWidth(groupSpace, barSpace);

        float fromSave = fromX;

        for (int i = 0; i < groupCount; i++) {

            fromX += groupSpaceHalf;

            for (IBarDataSet set : mDataSets) {

                fromX += barSpaceHalf;
                fromX += barWidthHalf;

                // Looks up the entry at integer x i. Only an exact match is moved, so a nearest
                // entry at another x keeps its position.
                BarEntry entry = set.getEntryForXValue((float) i, 0);
                if (entry != null) {

                    if (entry.getX() == (float) i) {
                        entry.setX(fromX);
                    }
                }

                fromX += barWidthHalf;
                fromX += barSpaceHalf;
            }

            fromX += groupSpaceHalf;

            // Snaps each group to the interval so drift cannot accumulate. With 2 sets, bar width
            // 0.4, barSpace 0.05 and groupSpace 0.1, group 0 from x 0 puts bar centres at 0.275
            // and 0.725 and ends at 1.0.
            float extraWidth = interval - (fromX - fromSave);

            if (extraWidth > 0f || extraWidth < 0f) {
                fromX += extraWidth;
            }

            fromSave = fromX;
        }

        // Bounds are recomputed because entry x values have changed.
        notifyDataChanged();
    }
}
