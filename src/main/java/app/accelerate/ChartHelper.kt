/*
 * Wraps one line chart. styleChart applies a fixed look, showLines turns parallel lists into
 * styled series, and setAxisRange and addLimitLine adjust the left axis. The constructor caches
 * the chart's left and x axes, so every method edits the same axis objects. showLines restyles the
 * chart on each call but does not invalidate it, while setAxisRange and addLimitLine invalidate it
 * themselves.
 */
package app.accelerate

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class ChartHelper {

    private lateinit var lineChart: LineChart
    private lateinit var leftAxis: YAxis
    private lateinit var xAxis: XAxis

    constructor(mLineChart: LineChart) {
        this.lineChart = mLineChart
        this.leftAxis = this.lineChart.axisLeft
        this.xAxis = this.lineChart.xAxis
    }

    fun styleChart() {

        val description = lineChart.getDescription()
        description.isEnabled = false

        lineChart.setDrawGridBackground(false)
        lineChart.setDrawBorders(false)

        lineChart.setDragEnabled(false)
        lineChart.setTouchEnabled(false)

        val rightAxis = lineChart.axisRight
        rightAxis.isEnabled = false

        val topAxis = lineChart.xAxis
        topAxis.isEnabled = false

        val bottomAxis = lineChart.axisLeft
        bottomAxis.setDrawAxisLine(false)

        val legend = lineChart.legend
        legend.form = Legend.LegendForm.LINE
        val color = 0xFF525878.toInt()
        legend.textColor = color
        legend.setTextSize(10f)
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)

        lineChart.setExtraBottomOffset(12f)

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setAxisMinimum(0f)
        xAxis.setGranularity(1f)

        leftAxis.enableGridDashedLine(10f, 5f, 0f)
        // A minimum set earlier through setAxisRange is kept; only an axis with no custom minimum
        // is pinned to zero.
        if (!leftAxis.isAxisMinCustom()) {
            leftAxis.setAxisMinimum(0f)
        }
        leftAxis.textColor = color
    }

    /**
     * Lines are 2 wide with tiny solid dots and no value labels, and are smoothed as horizontal
     * bezier curves; filled decides whether the area under the line is shaded.
     */
    private fun styleDataSet(dataSet: LineDataSet, colour: Int, filled: Boolean) {
        dataSet.setColor(colour)
        dataSet.setCircleColor(colour)
        dataSet.setLineWidth(2f)
        dataSet.setCircleRadius(1f)
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawValues(false)
        dataSet.setDrawFilled(filled)
        dataSet.setFormLineWidth(1f)
        dataSet.setFormSize(15f)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
    }

    /**
     * Each yAxisValues[i] becomes one series named labels[i] in colours[i], with point j at x =
     * xAxisValues[j]. For example, x [0,1,2] with y [[10,20,30],[5,6]] gives two series, the
     * second with points (0,5) and (1,6). labels and colours need at least as many items as
     * yAxisValues, and xAxisValues needs at least as many as the longest series, or the indexing
     * throws.
     */
    fun showLines(xAxisValues: List<Float>, yAxisValues: List<List<Float>>, labels: List<String>, colours: List<Int>) {
        styleChart()

        val dayDataSets = ArrayList<ILineDataSet>()

        for (i in yAxisValues.indices) {
            val dayValues = ArrayList<Entry>()
            for (j in yAxisValues[i].indices) {
                dayValues.add(Entry(xAxisValues[j], yAxisValues[i][j]))
            }

            // create a data set with its label
            val dataSet = LineDataSet(dayValues, labels[i])
            styleDataSet(dataSet, colours[i], false)
            dayDataSets.add(dataSet)
        }
        val dataSets = ArrayList<ILineDataSet>()
        for (dataSet in dayDataSets) {
            dataSets.add(dataSet)
        }

        // create a data object with the data sets and add it to the chart
        val lineData = LineData(dataSets)
        // Forces exactly one x label per x value.
        xAxis.setLabelCount(xAxisValues.size, true)

        lineChart.setData(lineData)
    }

    /**
     * Leaves the axis untouched when max is below min, while equal values pass. Labels read as
     * whole numbers, so 12.7 shows as 12, and zero shows with an ms unit.
     */
    fun setAxisRange(max: Float, min: Float, gapNum: Int) {

        if (max < min) {
            return
        }

        leftAxis.setAxisMaximum(max)
        leftAxis.setAxisMinimum(min)
        leftAxis.setLabelCount(gapNum, false)
        leftAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return if (value == 0f) {
                    "0(ms)"
                } else {
                    ("" + value.toInt())
                }
            }
        }
        lineChart.invalidate()
    }

    fun addLimitLine(limit: Float, label: String, colour: Int) {
        val line = LimitLine(limit, label)

        // do limit line styling here
        line.setLineWidth(1f)
        line.setTextSize(10f)
        line.lineColor = colour
        line.textColor = colour
        line.enableDashedLine(10F, 5F, 0f)

        leftAxis.setDrawLimitLinesBehindData(true)
        // Clearing first means only the newest limit line is drawn, behind the data.
        leftAxis.removeAllLimitLines()
        leftAxis.addLimitLine(line)
        lineChart.invalidate()
    }
}
