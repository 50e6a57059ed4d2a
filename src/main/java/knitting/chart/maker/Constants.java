/*
 * Shared constants: the preferences file and key under which LaunchActivity stores a picked chart
 * id, chart cell sizes and cell-count limits, zoom bounds, and the billing product id.
 */
package knitting.chart.maker;

/*
 * Declare Constant Variable used in overall Project
 */
public interface Constants {
	
	public static final String PREFS_NAME = "com.algonyx.chartmaker";
	
	public static final String CHART_ID = "chart_saved_id";
	public static final int MIN_CELL = 1;
	public static final int MAX_CELL = 50;
	public static final int MAX_WIDTH = 2;	
	
	public final static String REGULAR_EXP = ",";
	
	public final static int IMAGE_WIDTH = 32;
	public final static int IMAGE_HEIGHT = 32;
	
	public final static float CELL_WIDTH = 32;
	public final static float CELL_HEIGHT = 32;
	
	public final static float ZOOMSCALE_MIN = 1;
	public final static float ZOOMSCALE_MAX = 4;
	
	public final static String TAG = "Knitting Chart Maker";
	
	/**
	 * ExportImage draws its header text at this size minus 2 and reserves (length / 57 + 1) lines
	 * of this height for each note or description line, so a 120-character line takes 3 × 22 = 66
	 * pixels.
	 */
	public final static int textLineHeight = 22;
	
	final static String PURCHASE_STATE = "ongf93m22kabsi83ka"; 
	public final static String ITEM_SKU = "knitting.chart.maker.full";
	

}
