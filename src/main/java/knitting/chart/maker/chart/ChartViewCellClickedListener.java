/*
 * Callback through which ChartView reports the row and column of a touched cell.
 */
package knitting.chart.maker.chart;

public interface ChartViewCellClickedListener {
	void onChartCellClicked(int row, int col);
}
