// Stand-in for MPAndroidChart's CombinedData (MPAndroidChart 3.0.x is not served): bar, line and
// scatter data drawn in one chart. Its data sets and ranges are those of all three together.
package com.github.mikephil.charting.data;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {

    private BarData mBarData;
    private LineData mLineData;
    private ScatterData mScatterData;

    /**
     * Only bar, line and scatter data can be set here; MPAndroidChart also takes candle and bubble
     * data.
     */
    public void setData(BarData data) {
        mBarData = data;
        collectDataSets();
    }

    public void setData(LineData data) {
        mLineData = data;
        collectDataSets();
    }

    public void setData(ScatterData data) {
        mScatterData = data;
        collectDataSets();
    }

    public BarData getBarData() {
        return mBarData;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    private void collectDataSets() {
        mDataSets.clear();
        for (ChartData<?> data : new ChartData<?>[]{mBarData, mLineData, mScatterData}) {
            if (data != null) {
                mDataSets.addAll(data.getDataSets());
            }
        }
    }
}
