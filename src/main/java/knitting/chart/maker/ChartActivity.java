/*
 * Runs the main chart editor screen: a palette grid of knitting symbols, a ChartView of cells,
 * undo and redo, and dialogs for saving, opening, creating, importing and exporting charts. On
 * resume, the chart whose id is kept in shared preferences is read from DbSource into the view.
 * Each cell tap writes one or more cells and pushes their old and new symbol ids onto
 * EditActionStack as one undoable step. updateChart writes the view's bytes back to the same
 * database row and empties the undo history, and it runs on every pause while autoSave is set.
 * Export turns the cells into run-length text rows or a PNG on external storage, and import parses
 * that text back into a new chart, with the paid actions gated by a purchase flag fed by
 * TransactionManager and an in-app billing inventory query.
 */
package knitting.chart.maker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import knitting.chart.maker.chart.ChartView;
import knitting.chart.maker.chart.ChartViewCellClickedListener;
import knitting.chart.maker.chart.Symbol;
import knitting.chart.maker.chart.SymbolFactory;
import knitting.chart.maker.database.ChartData;
import knitting.chart.maker.database.DbSource;
import knitting.chart.purchase.TransactionManager;

/**
 * Cell encoding this class relies on: a cell with id 0 or more holds that symbol, and a cell with
 * a negative id -d is covered by a wide symbol whose anchor sits d columns to its right. For
 * example, a symbol of width 3 placed at column 5 fills columns 3 and 4 with ids -2 and -1.
 */
public class ChartActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, ChartViewCellClickedListener {
	/**
	 * When true, onPause saves the open chart through updateChart; nothing in this class changes
	 * it.
	 */
	private boolean autoSave = true;
	private GridView gridView;
	private GridAdapter adapter;
	/**
	 * Symbol that the next chart tap places; it is set from the palette in onItemClick and starts
	 * as the symbol with id 0.
	 */
	private Symbol currentSymbol;
	private ArrayList<Symbol> symbols;
	private ChartView chartView;
	private ImageButton handBtn, undoBtn, redoBtn, optionsBtn, helpBtn;
	private TextView chartNameTv;
	private int imagePadding;
	private int imageW, imageH;
	/**
	 * Holds groups of EditAction, one group per chart tap, so one undo or redo restores every cell
	 * that tap changed.
	 */
	private EditActionStack actionStack;
	private DbSource dbSource;
	/**
	 * Symbol with id 0 written into every cell that a tap clears; its id matches the 0 recorded as
	 * the new id in those EditActions.
	 */
	private Symbol k1_p1;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Database id of the open chart, read from and written to the "chart_saved_id" preference so
	 * the same chart reopens after a restart.
	 */
	private int chartId;
	private ChartData chartData;
	/**
	 * Request code for the email chooser; onActivityResult acts only on code 88, so results under
	 * this code are not handled.
	 */
	private int MAIL_RQST = 89;	
	private final String TAG = "ChartActivity";
	/**
	 * Line prefixes shared by the text writers and loadChartFromNameText, which finds header lines
	 * by these exact strings, including the colon and trailing space.
	 */
	private final String KEY_NAME = "Name: ";
	private final String KEY_DESCRIPTION = "Description: ";
	private final String KEY_NOTES = "Note: ";
	IabHelper mHelper;
	/**
	 * Chart size in cells. Besides mirroring chartData, both fields serve as draft values while
	 * the new-chart dialog steps them, and getChartAsText reads them to walk the cells.
	 */
	private int rowNum = 32;
	private int colNum = 32;
	private boolean handBtnSelected = true;
	/**
	 * Palette index that GridAdapter.getView draws with the highlight background.
	 */
	private int selectedGridPosition = 0;
	/**
	 * Used both as the log tag and as the purchase identifier passed to
	 * TransactionManager.isPurchased and Inventory.hasPurchase.
	 */
	private static final String TAG1 = "knitting.chart.maker.full";
	/**
	 * Formats dates as year-month-day hour:minute for newChart and updateChart; the new-chart
	 * dialog and import store millisecond counts instead.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


	/**
	 * Builds the screen but leaves chart loading to onResume, after the database is open.
	 * SymbolFactory must be initialized before any getSymbolWithId call, and initView must run
	 * before setGridContents because the latter attaches the adapter to gridView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences = getSharedPreferences("com.algonyx.chartmaker", MODE_PRIVATE);
		editor = preferences.edit();
		// -1 is the fallback when no chart id has been stored yet.
		chartId = preferences.getInt("chart_saved_id", -1);		
		SymbolFactory.getInstance().initialize(this);
		actionStack = new EditActionStack();
		dbSource = new DbSource(this);
		InitializeAdsAndIABCheck();
		
		currentSymbol = SymbolFactory.getInstance().getSymbolWithId(0); //k
		k1_p1 = SymbolFactory.getInstance().getSymbolWithId(0); //k1_p1
		
		initView();
		setGridContents();

	}
	

	/**
	 * Runs on every return to the screen, so the chart is reloaded from the database each time,
	 * including after LoadChartActivity closes.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		// 34 dp converted to pixels; GridAdapter sizes newly created palette cells from these
		// values.
		imageH = (int)getDpInPixels(34);
		imageW = (int)getDpInPixels(34);
		//SqlLite related
		dbSource.open();
		loadOpenChart();

	}
	
	/**
	 * Saves before the activity can be stopped, then stores chartId with commit so onCreate and
	 * loadOpenChart find the same chart next time.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if(autoSave)
			updateChart();
		
		editor.putInt("chart_saved_id", chartId);
		editor.commit();		
	}
	
	

	/**
	 * Closes the database that onResume opens.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		dbSource.close();
		
	}
	
	
	
	/**
	 * Inflates the main layout, sends the five toolbar buttons to this activity's onClick, and
	 * sends cell taps to onChartCellClicked.
	 */
	private void initView(){
		setContentView(R.layout.main);
		gridView = (GridView)findViewById(R.id.toolGridViewId);
		chartView = (ChartView)findViewById(R.id.mainCharViewId);
		handBtn = (ImageButton)findViewById(R.id.handButtonId);
		undoBtn = (ImageButton)findViewById(R.id.undoButtonId);
		redoBtn = (ImageButton)findViewById(R.id.redoButtonId);
		optionsBtn = (ImageButton)findViewById(R.id.optionsButtonId);
		helpBtn = (ImageButton)findViewById(R.id.helpButtonId);
		chartNameTv = (TextView)findViewById(R.id.chartNameTextViewId);
		
		imagePadding = (int)getDpInPixels(4);
        
        // Both start disabled because actionStack is empty; onChartCellClicked, undo, redo and
        // updateChart switch them afterwards.
        undoBtn.setEnabled(false);
        redoBtn.setEnabled(false);
        
        handBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        optionsBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);
        
        chartView.setOnChartCellClickListener(this);		
	}
	
	/**
	 * Copies the SymbolFactory symbols into the symbols list in factory order, so palette
	 * positions map directly to the list indexes used by onItemClick and onItemLongClick.
	 */
	private void setGridContents(){
		symbols = new ArrayList<Symbol>();
		symbols.clear();
		for(int i =0; i<SymbolFactory.getInstance().getSymbolCount(); i++){
			symbols.add(SymbolFactory.getInstance().getSymbols().get(i));
		}		
		// Created with resource id 0 because GridAdapter overrides getCount, getItem and getView
		// and never uses ArrayAdapter's own storage or layout.
		adapter = new GridAdapter(this, 0);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Scales by density against the 160 dpi baseline; for example, 34 dp at 320 dpi gives 34 × 2 =
	 * 68 px, and 4 dp at 240 dpi gives 6 px.
	 */
	public float getDpInPixels(float dpValue) {
		Resources r = getResources();
		DisplayMetrics m = r.getDisplayMetrics();
		float px = dpValue * (m.densityDpi / 160f);
		return px;

	}
	
	
	
	
	/**
	 * Reads the chart row for chartId and pushes its size, name and cell bytes into the view. A
	 * missing row, or bytes that the view rejects, both end in newChart, which inserts a fresh 32
	 * by 32 chart and moves chartId to it.
	 */
	private void loadOpenChart(){
		chartData = dbSource.getChartWithId(chartId);
		
		// newChart sets chartData, so the lines below read the new chart rather than a null one.
		if(chartData == null){
			newChart();
		}
		
		rowNum = chartData.getRowNum();
		colNum = chartData.getColNum();
		
		chartView.resetChart(this, rowNum, colNum);
		chartNameTv.setText(chartData.getName());		
		
		// When loading fails after resetChart, newChart replaces the chart in both the view and
		// the database with an empty 32 by 32 one.
		if(!chartView.loadBinaryData(chartData.getData(), chartData.getRowNum(), chartData.getColNum())){
			newChart();
		}
	
		

	}
	
	//ChartListener--------------------------------------------------------------
	@Override
	public void onChartCellClicked(int row, int col) {
		// Places currentSymbol with its rightmost cell on the tapped cell and its other cells to
		// the left, removes whatever wide symbol it overlaps, and records every changed cell as
		// one undo step. Example: a width-3 symbol sits on columns 3 to 5 (ids -2, -1, id) and a
		// width-1 symbol is tapped on column 4. toCol becomes 5 and fromCol widens to 3, so
		// columns 5 and 3 are cleared to id 0 and column 4 gets the new symbol.
		Log.i("ChartActivity", "row:"+row + " col:"+col);
		
		
		Vector<EditAction> editActions = new Vector<EditAction>();
		// Read before any change, so the checks below compare against the cell as it was.
		int previousSymbolId = chartView.getSymbol(row, col).getId();
		Symbol newSymbol = currentSymbol;
		// Leftmost column the new symbol would cover; for example, width 3 at column 1 gives -1,
		// so the tap is ignored because the symbol would run off the left edge.
		int fromCol = col - newSymbol.getWidth()  + 1;
		int toCol = col;
		
		
		// Placing id 0 on id 0 would change nothing, so no undo step is pushed.
		if(newSymbol.getId() == 0 && previousSymbolId == 0){//K tapped on K
			return;
		}else if(fromCol < 0){
			return;
		}
		
		// Tapping a placeholder -d moves toCol to the old wide symbol's anchor, d columns to the
		// right, so that anchor and the cells between are cleared below.
		if(previousSymbolId < 0 ){
			toCol = col - previousSymbolId;			
		}
		
		// Tapping the same symbol on its own anchor toggles the cell back to the id-0 symbol
		// instead.
		if(toCol == col && previousSymbolId == newSymbol.getId()){
			newSymbol = SymbolFactory.getInstance().getSymbolWithId(0);  //to k
		}
		
		// Widens fromCol leftward over any placeholders just left of the new symbol's span,
		// because they belong to the old symbol and would otherwise point at a cell that no longer
		// anchors them.
		for( int fc = fromCol - 1 ; fc >= 0; fc-- ){
			if(chartView.getSymbol(row, fc).getId() < 0){
				fromCol--;
			}else{
				break;
			}
		}
		
		//clear previous items
		for(int c = toCol; c > col; c--){
			// Clears the cells to the right of the tapped one, up to the old anchor, recording
			// each old id with new id 0.
			EditAction editAction = new EditAction(row, c, chartView.getSymbol(row, c).getId(), 0);
			editActions.add(editAction);
			chartView.setSymbol(row, c, k1_p1);//clear previous
		}
		
		// The loop above stops short of col, so this reads the same old id as previousSymbolId.
		EditAction editAction = new EditAction(row, col, chartView.getSymbol(row, col).getId(), newSymbol.getId());
		editActions.add(editAction);
		chartView.setSymbol(row, col, newSymbol);

		
		//to left
		for(int c = col -1 ; c >= col - (newSymbol.getWidth()) + 1; c--){//symbol to left
			if( c < 0){break;}
			EditAction eA = new EditAction(row, c, chartView.getSymbol(row, c).getId(), c - col);
			editActions.add(eA);
			Symbol appearedSymbol = new Symbol(ChartActivity.this, c - col, null, null, null, -(c - col) , null );
			chartView.setSymbol(row, c, appearedSymbol);
		}
		
		//cleanup
		for(int c = col - (newSymbol.getWidth()); c >= fromCol; c--){
			if( c < 0){break;}
			EditAction e = new EditAction(row, c, chartView.getSymbol(row, c).getId(), 0);
			editActions.add(e);
			chartView.setSymbol(row, c,k1_p1);//clear previous
			
		}
		
		
		
		// A new edit made after some undos discards the undone steps, so redo is switched off.
		if(actionStack.hasMoreRedo()){
			actionStack.flush();
			redoBtn.setEnabled(false);
		}
		
		undoBtn.setEnabled(true);
		// The four loops above touch disjoint column ranges, so each cell appears once in
		// editActions, and undo and redo can apply the list in any order.
		actionStack.push(editActions);
		
		

		
		chartView.invalidate();
		
	}

	
	//GridView ----------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes symbols directly because GridAdapter serves the same list.
		currentSymbol = symbols.get(position);
		selectedGridPosition = position;
		// Redraws the palette so the highlight moves to the new selectedGridPosition.
		adapter.notifyDataSetChanged();
		
		
		
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Shows the symbol's thumbnail file name, without ".png", as its label.
		Toast.makeText(this, symbols.get(position).getThumbName().replace(".png", ""), Toast.LENGTH_LONG).show();
		
		// Returning true consumes the long press, so onItemClick is not also fired and the current
		// symbol stays unchanged.
		return true;
	}
	
	
	
	
	
//GridAdapter: for custom & efficient image grid
	private class GridAdapter extends ArrayAdapter<Symbol>{
		Context context;
		
		/**
		 * Keeps the context for asset and resource access in getView.
		 */
		public GridAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId );
			this.context = context;
			
		}

		/**
		 * The count comes from the outer symbols list, which setGridContents fills before the
		 * adapter is attached.
		 */
		@Override
		public int getCount() {
			return symbols.size();
		}
		
		
		@Override
		public Symbol getItem(int position) {
			return symbols.get(position);
		}

		/**
		 * Reuses a recycled ImageView when one is given, and sets padding, scaling and size only
		 * on new ones; the thumbnail is decoded from assets again on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			
			if(convertView == null){
				imageView = new ImageView(ChartActivity.this);
				imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new AbsListView.LayoutParams(imageW, imageH));
			}else{
				imageView = (ImageView) convertView;
			}
			
			Drawable drawable = getDrawableWithFileName(getItem(position).getThumbName());
			imageView.setImageDrawable(drawable);
			// A light blue background marks the selected palette cell; every other cell is reset
			// to transparent, which recycled views need because they may carry an old highlight.
			if(position == selectedGridPosition){				
				imageView.setBackgroundColor(Color.rgb(181, 214, 241));
			}else{
				imageView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			return imageView;
		}
		
		/*
		 * set Drawable from given file name
		 * @return Drawable
		 */
		private Drawable getDrawableWithFileName(String fileName){			
			Drawable drawable = new BitmapDrawable(context.getResources(), getBitmapFromAsset(fileName));
			return drawable;
		}
		
		/*
		 * Get Bitmap from asset file name
		 * @param: fileName
		 * @return: Bitmap
		 */
		private Bitmap getBitmapFromAsset(String fileName){		
		    AssetManager assetManager = context.getAssets();
		    InputStream inputStream = null;
		    Bitmap bitmap = null;
		    try {
		        // Thumbnails live under the "Symbols/" asset folder; if opening or decoding fails,
		        // null is returned and the drawable has no bitmap.
		        inputStream = assetManager.open("Symbols/" + fileName);
		        bitmap = BitmapFactory.decodeStream(inputStream);
		        inputStream.close();
		    }
		    catch (IOException e) {
		        e.printStackTrace();
		    }
		    return bitmap;
		} 
	}




	/**
	 * Routes toolbar taps by view id; initView registers only the help, hand, undo, redo and
	 * options buttons.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.helpButtonId:
			
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
			
		case R.id.handButtonId:
			// The hand button is a toggle: each tap flips handBtnSelected, swaps its icon and
			// passes the new state to the chart view.
			if(handBtnSelected){
				handBtnSelected = false;
				handBtn.setImageResource(R.drawable.cursor_drag_hand);
			}else{
				handBtnSelected = true;
				handBtn.setImageResource(R.drawable.cursor_hand);
			}
			
			chartView.toggleHandBtnSelection(handBtnSelected);
			
			break;
		case R.id.undoButtonId:
			undo();
			break;
		case R.id.redoButtonId:
			redo();
			break;
		case R.id.optionsButtonId:
			showOptionDialog();
			break;
		
		

		

		}
		
		
	}

//SQLLite
	private void newChart(){
		// Both dates come from the same instant, so a new chart starts with equal saved and
		// modified dates.
		Date date = new Date();
		String savedDate = dateFormat.format(date);
		String modifiedDate = dateFormat.format(date);
		
		// Fixed 32 by 32 size; the chart view's empty cells become the initial data.
		chartView.resetChart(this, 32, 32);
		byte[] array = chartView.getBinaryData();
		chartData = new ChartData(32, 32, savedDate, modifiedDate, array, "", "New Chart", "");
		// chartId moves to the inserted row, so later updateChart calls write there.
		chartId = dbSource.insert(chartData);
		rowNum = chartData.getRowNum();
		colNum = chartData.getColNum();
		chartNameTv.setText(chartData.getName());
		
		chartView.invalidate();
	}

	/**
	 * Lets the user pick a size for a new chart. The stepper buttons change the rowNum and colNum
	 * fields directly and keep them between Constants.MIN_CELL and Constants.MAX_CELL, while OK
	 * saves the open chart and inserts the new one.
	 */
	private void showNewChartDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);	
		dialog.setContentView(R.layout.new_chart_promo);
		dialog.show();
		
		
		final TextView rowNumTv = (TextView)dialog.findViewById(R.id.newChartRomNumTextViewId);
		final TextView colNumTv = (TextView)dialog.findViewById(R.id.newChartColNumTextViewId);
		
		// Starts from the open chart's size.
		rowNumTv.setText(rowNum + "");
		colNumTv.setText(colNum + "");
		
		// However the dialog closes, rowNum and colNum match the chart on show again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				rowNum = chartData.getRowNum();
				colNum = chartData.getColNum();
			}
		});
		
		
		// One listener serves all four steppers, chosen by view id. The bound check comes before
		// the change, so at MAX_CELL, for example, an up tap leaves the value as it is and only
		// rewrites the label.
		View.OnClickListener newChartClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.newChartRowUpButtonId://increment
					if(rowNum < Constants.MAX_CELL) rowNum++;
					rowNumTv.setText(rowNum + "");
					break;
				case R.id.newChartRowDownButtonId: //decrement
					if(rowNum > Constants.MIN_CELL) rowNum--;
					rowNumTv.setText(rowNum + "");
					break;
				case R.id.newChartColUpButtonId:
					if(colNum < Constants.MAX_CELL) colNum++;
					colNumTv.setText(colNum + "");
					break;
				case R.id.newChartColDownButtonId:
					if(colNum > Constants.MIN_CELL) colNum--;
					colNumTv.setText(colNum + "");
					break;
				
				}
			}
		};
		
		Button rowUpBtn, rowDownBtn, colUpBtn, colDownBtn;
		rowUpBtn = (Button)dialog.findViewById(R.id.newChartRowUpButtonId);
		rowDownBtn = (Button)dialog.findViewById(R.id.newChartRowDownButtonId);
		colUpBtn = (Button)dialog.findViewById(R.id.newChartColUpButtonId);
		colDownBtn = (Button)dialog.findViewById(R.id.newChartColDownButtonId);
		
		rowUpBtn.setOnClickListener(newChartClicked);
		rowDownBtn.setOnClickListener(newChartClicked);
		colUpBtn.setOnClickListener(newChartClicked);
		colDownBtn.setOnClickListener(newChartClicked);

		Button okBtn = (Button)dialog.findViewById(R.id.newChartOkButtonId);
		Button cancelBtn = (Button)dialog.findViewById(R.id.newChartCancelButtonId);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the open chart first, while chartData and chartId still point to it; the
				// steppers changed only the size fields, not the view's data.
				updateChart();//save current chart
				
				Date date = new Date();
				// Here the dates are stored as millisecond counts rather than through dateFormat.
				String savedDate = ""+date.getTime();
				String modifiedDate = ""+date.getTime();
				
				chartView.resetChart(ChartActivity.this, rowNum, colNum);
				byte[] array = chartView.getBinaryData();
				chartData = new ChartData(rowNum, colNum, savedDate, modifiedDate, array, "", "New Chart", "");
				// After dismiss, the dismiss listener reads the new chartData, so rowNum and
				// colNum keep the chosen size.
				chartId = dbSource.insert(chartData);
				
				chartNameTv.setText(chartData.getName());
				
				chartView.invalidate();
				
				dialog.dismiss();
				
			}
		});
		
	}
	
	/**
	 * Writes the view's current cells and a fresh modified date into the database row chartId, and
	 * refreshes the title from chartData. It also empties the undo stack and disables both
	 * buttons, so undo never crosses a save, including the automatic one in onPause.
	 */
	private void updateChart(){
		actionStack.clear();
		redoBtn.setEnabled(false);
		undoBtn.setEnabled(false);
		chartNameTv.setText(chartData.getName());
		
		Date date = new Date();
		String modifiedDate = dateFormat.format(date);
		chartData.setModifiedDate(modifiedDate);
		chartData.setData(chartView.getBinaryData());
		// Sets the id so dbSource.update targets the open chart's row, including a row that was
		// just inserted.
		chartData.setId(chartId);
		dbSource.update(chartData);
		
		
	}
	
	

	/**
	 * Pops the most recent group and writes back each cell's old id. Negative ids are rebuilt as
	 * placeholder Symbols carrying that id, and the rest are fetched from SymbolFactory.
	 */
	public void undo() {
		if(actionStack.hasMoreUndo()){
			Vector<EditAction> actions = actionStack.undo();
			for(int i=0; i<actions.size(); i++){
				if(actions.get(i).getOldSymbol() < 0){
					Symbol invalidSymbol = new Symbol(this, actions.get(i).getOldSymbol(), null, null, null, 0, null);
					chartView.setSymbol(actions.get(i).getActionRow(), actions.get(i).getActionCol(), invalidSymbol);
					
				}else{
					Symbol sym = SymbolFactory.getInstance().getSymbolWithId(actions.get(i).getOldSymbol());
					chartView.setSymbol(actions.get(i).getActionRow(), actions.get(i).getActionCol(), sym);
				}				 
			}
			
			
			chartView.invalidate();
			
			// Undo stays enabled only while older groups remain, and redo becomes available
			// because a group was just undone.
			undoBtn.setEnabled(actionStack.hasMoreUndo());
			redoBtn.setEnabled(true);
			
		}
		
		
		return;
	}

	/**
	 * Mirror of undo: it reapplies each action's new id, rebuilding placeholders for negative ids
	 * the same way.
	 */
	public void redo() {
		if(actionStack.hasMoreRedo()){
			Vector<EditAction> actions = actionStack.redo();
			for(int i =0; i<actions.size(); i++){
				if(actions.get(i).getNewSymbol() < 0){
					Symbol invalidSymbol = new Symbol(this, actions.get(i).getNewSymbol(), null, null, null, 0, null);
					chartView.setSymbol(actions.get(i).getActionRow(), actions.get(i).getActionCol(), invalidSymbol);
				}else{
					Symbol sym = SymbolFactory.getInstance().getSymbolWithId(actions.get(i).getNewSymbol());
					chartView.setSymbol(actions.get(i).getActionRow(), actions.get(i).getActionCol(), sym);
				}	
				
			}
			
			
			chartView.invalidate();
			
			undoBtn.setEnabled(true);
			// Redo stays enabled only while more undone groups remain.
			redoBtn.setEnabled(actionStack.hasMoreRedo());
			
		}
		return;
	}
	
//Options
	
	private boolean isPurchase()
	{
		// A purchase recorded by TransactionManager sets the shared flag to true; otherwise the
		// flag keeps whatever the inventory query last stored.
		if(TransactionManager.isPurchased(this, TAG1)){
			System.out.println("if isPurchased....");
			mIsPremium = TransactionManager.isPurchased(this, TAG1);
		}
		
		return mIsPremium;
	}


	
	/**
	 * Static, so every instance of the activity shares it; isPurchase and mGotInventoryListener
	 * both write it.
	 */
	public static boolean mIsPremium = false;
	
	
	/**
	 * Options menu. Open and notes are always available; save, new chart and import check the
	 * purchase state, and export checks it again inside its own dialog. Every button closes this
	 * dialog after starting its action.
	 */
	private void showOptionDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.options);
		dialog.show();
		 
		// Read once when the dialog opens, so a purchase made while it is showing takes effect
		// only the next time it opens.
		final boolean purchased = isPurchase(); 
		Button saveBtn, newChartBtn, openBtn, notesBtn, exportBtn, importBtn, cancelBtn;

		saveBtn = (Button)dialog.findViewById(R.id.saveButtonId);
		newChartBtn = (Button)dialog.findViewById(R.id.newChartButtonId);
		openBtn = (Button)dialog.findViewById(R.id.openButtonId);
		notesBtn = (Button)dialog.findViewById(R.id.desNotesButtonId);
		exportBtn = (Button)dialog.findViewById(R.id.exportButtonId);
		importBtn = (Button)dialog.findViewById(R.id.importButtonId);
		cancelBtn = (Button)dialog.findViewById(R.id.cancelButtonId);

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Yes goes through showDescriptionEntry, which saves after the name and
				// description are edited; No saves straight away.
				if(purchased)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ChartActivity.this);
					builder.setMessage("Add description before save ?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showDescriptionEntry();
							dialog.cancel();
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateChart();
							showSaveToast();
							dialog.cancel();
						}
					});
					builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});				

					builder.show();
				}
				else
				{
					showPurchaseAlert();
				}
				

				dialog.cancel();
				
			}
		});
		
		newChartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(purchased)
				{
					showNewChartDialog();
				}
				else
				{
					showPurchaseAlert();
				}
				
				dialog.cancel();
				
				
			}
		});

		
		
		openBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Since autoSave is true, onPause saves the open chart when LoadChartActivity
				// takes over.
				loadActivity();	
				dialog.dismiss();
			}
		});
		
		exportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExportOptions();
				dialog.cancel();
			}
		});
		
		
		importBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(purchased)
				{
					showFiles();
				}
				else
				{
					showPurchaseAlert();
				}
				
				dialog.cancel();
			}
		});
		
		
		notesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNoteEntry();		
				
				dialog.cancel();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}
	
	
	/**
	 * Sends the user to InAppBillingActivity instead of running the paid action.
	 */
	private void showPurchaseAlert()
	{
		Intent i_inappbilling = new Intent(ChartActivity.this,InAppBillingActivity.class );
		startActivity(i_inappbilling);
	}
	
	
	/**
	 * Lists the .txt files in the ChartMaker folder on external storage, where saveChartAsText
	 * writes, and imports the one the user picks as a new chart.
	 */
	private void showFiles() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.file_list);
		dialog.show();

		final ListView filesListView = (ListView) dialog.findViewById(R.id.filesListView);
		final List<String> fileList = new ArrayList<String>();
		final String path = Environment.getExternalStorageDirectory().toString();
		File f = new File( path, "/ChartMaker");
		File[] files = f.listFiles();
		fileList.clear();
		
		// listFiles() returns null when the folder does not exist yet
		if (files != null) {
			for (File file : files){
				String fileName = file.getName();
				// The match is on ".txt" anywhere in the name, not only at the end.
				if(fileName.contains(".txt"))
				fileList.add(fileName);
			}
		}
		
		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, fileList);
		filesListView.setAdapter(directoryList);
		filesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// fileList is read by position here, matching the order the adapter shows.
				File file = new File(path, "/ChartMaker/" + fileList.get(position));
				StringBuilder text = new StringBuilder();
				try {
					BufferedReader br = new BufferedReader(new FileReader(file));
					// Each line is read without its line ending and given back a '\n', so the
					// parser can split on it.
					for (String line; (line = br.readLine()) != null;) {
						text.append(line);
						text.append('\n');
					}
					br.close();

					// Parsing runs only if the whole file was read; a read error shows "Parsing
					// Error!" and imports nothing.
					loadChartFromNameText(text.toString());

				} catch (IOException e) {
					Toast.makeText(ChartActivity.this, "Parsing Error!", Toast.LENGTH_LONG).show();
				}

				dialog.cancel();
			}
		});
	}
	
	
	
	/**
	 * Export choices. Disk exports go to the ChartMaker folder; email exports first write a file
	 * into ChartMaker/Emailed and then attach it.
	 */
	private void showExportOptions(){
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.export_options);
		dialog.show();
		
		Button saveDiskAsImagBtn, saveDiskAsTextBtn, emailAsTextBtn, emailAsImageBtn, cancelBtn;
		saveDiskAsImagBtn = (Button)dialog.findViewById(R.id.exportToDiskAsImageButtonId);
		saveDiskAsTextBtn = (Button)dialog.findViewById(R.id.exportToDiskAsTextButtonId);
		emailAsTextBtn = (Button)dialog.findViewById(R.id.emailAsTextButtonId);
		emailAsImageBtn = (Button)dialog.findViewById(R.id.emailAsImageButtonId);
		cancelBtn = (Button)dialog.findViewById(R.id.cancelButtonId);

		// Read once for all four buttons when the dialog opens.
		final boolean purchased = isPurchase();
		
		saveDiskAsImagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(purchased)
				{
					saveToDiskAsImage();
				}
				else
				{
					showPurchaseAlert();
				}
				
				dialog.cancel();
			}
		});
		
		saveDiskAsTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(purchased)
				{
					saveChartAsText();
				}
				else
				{
					showPurchaseAlert();
				}
				
				dialog.cancel();
			}
		});
		
		emailAsTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(purchased)
				{
					// Writes the attachment before the intent is built; the intent then refers to
					// the same path.
					saveChartText();
					File emailDir = new File(Environment.getExternalStorageDirectory(), "ChartMaker/Emailed");
					// The path is built from the chart name, so it is checked again to lie inside
					// the Emailed folder before it is attached.
					if (!isInsideFolder(emailDir, new File(emailDir, chartData.getName() + ".txt"))) {
						dialog.cancel();
						return;
					}
	
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(emailDir, chartData.getName() + ".txt")));
					emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, ""+ chartData.getName());
					emailIntent.putExtra(Intent.EXTRA_TEXT, "Sent from Knitting Chart Maker Android application");
					// The result comes back under MAIL_RQST, which onActivityResult ignores.
					startActivityForResult(Intent.createChooser(emailIntent, "Email"), MAIL_RQST);
					
				}
				else
				{
					showPurchaseAlert();
				}
				
				dialog.cancel();
			}
		});
		
		emailAsImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(purchased)
				{
					saveImage();
					File emailDir = new File(Environment.getExternalStorageDirectory(), "ChartMaker/Emailed");
					if (!isInsideFolder(emailDir, new File(emailDir, chartData.getName() + ".png"))) {
						dialog.cancel();
						return;
					}
	
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("image/png");
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(emailDir, chartData.getName() + ".png")));
					emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, ""+ chartData.getName());
					emailIntent.putExtra(Intent.EXTRA_TEXT, "Sent from Knitting Chart Maker Android application");
					startActivityForResult(Intent.createChooser(emailIntent, "Email"), MAIL_RQST);
				}
				else
				{
					showPurchaseAlert();
				}
				
				dialog.cancel();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		
	}
	
	/**
	 * Edits the name and description together and saves at once; cancel leaves chartData
	 * unchanged.
	 */
	private void showDescriptionEntry() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.description));
		dialog.setContentView(R.layout.add_description);
		dialog.show();

		final EditText descriptionEt;
		Button saveBtn, cancelBtn;
		final EditText nameEt;


		descriptionEt = (EditText) dialog.findViewById(R.id.descriptionEditTextId);
		saveBtn = (Button) dialog.findViewById(R.id.saveButtonId);
		cancelBtn = (Button) dialog.findViewById(R.id.cancelButtonId);
		nameEt = (EditText) dialog.findViewById(R.id.charNameEditTextId);

		descriptionEt.setText(chartData.getDescriptions());
		nameEt.setText(chartData.getName());

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Concatenating with "" turns the Editable into a String.
				chartData.setDescriptions(""+descriptionEt.getText());
				chartData.setName(""+nameEt.getText());
				updateChart();
				showSaveToast();
				dialog.cancel();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Edits the notes and saves through updateChart; the notes feed both the text export and the
	 * height of exported images.
	 */
	private void showNoteEntry() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.notes));
		dialog.setContentView(R.layout.add_notes);
		dialog.show();

		
		final EditText notesEt;
		Button saveBtn, cancelBtn;
		notesEt = (EditText) dialog.findViewById(R.id.notesEditTextId);
		saveBtn = (Button) dialog.findViewById(R.id.saveButtonId);
		cancelBtn = (Button) dialog.findViewById(R.id.cancelButtonId);

		notesEt.setText(chartData.getNotes());

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chartData.setNotes(notesEt.getText().toString());
				updateChart();
				dialog.cancel();
				showSaveToast();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private void showSaveToast(){
		Toast.makeText(this, "Sucessfully Saved !", Toast.LENGTH_LONG).show();
	}
	

	/**
	 * Opens the chart list with the current id; the chosen id comes back to onActivityResult under
	 * request code 88.
	 */
	private void loadActivity() {
		Intent intent = new Intent(this, LoadChartActivity.class);
		intent.putExtra("chart_saved_id", chartId);
		startActivityForResult(intent, 88);
	}

	/**
	 * Handles only the chart list. A chosen id is stored in the preferences at once and then
	 * loaded; a cancel or a null result keeps chartId unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 88) {// loadActivity results
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The current chartId is the fallback if the result lacks the extra.
					chartId = data.getIntExtra("chart_saved_id", chartId);
					editor.putInt("chart_saved_id", chartId);
					editor.commit();
					loadOpenChart();
				}
			}
		}

	}

	/**
	 * Writes ChartMaker/<name>.txt with three header lines followed by the text rows from
	 * getChartAsText, and asks before replacing an existing file.
	 */
	private void saveChartAsText(){
		final String path = Environment.getExternalStorageDirectory().toString();
		final File directory = new File(path, "/ChartMaker");

		// The directory is created only if missing; if creating it fails, a toast reports it and
		// nothing is written.
		if (!directory.exists() && !directory.mkdirs()) {
			Toast.makeText(this, "Make Directory failed", Toast.LENGTH_LONG).show();
		} else {
			final File txtFile = new File(path, "/ChartMaker/" + chartData.getName() + ".txt");
			// The file name comes from the chart name, so a name that resolves outside the folder,
			// such as one holding "../", is refused.
			if (!isInsideFolder(directory, txtFile)) {
				Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
			} else if (txtFile.exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ChartActivity.this);
				builder.setMessage("Replace Existing TextFile?");
				final File mFile = txtFile;
				builder.setPositiveButton("Yes", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							FileOutputStream fOut = new FileOutputStream(mFile);
							OutputStreamWriter writer = new OutputStreamWriter(fOut);
							// This layout, header prefixes, a line holding one space and then one
							// "rowN: " line per row, is what loadChartFromNameText reads back.
							writer.append(KEY_NAME + chartData.getName() + "\n" );
							writer.append(KEY_DESCRIPTION + chartData.getDescriptions() + "\n" );
							writer.append(KEY_NOTES + chartData.getNotes() + "\n \n");
							String chartText = getChartAsText();
							writer.append(chartText);

							writer.close();
							fOut.flush();
							fOut.close();

							Toast.makeText(ChartActivity.this, "Saved", Toast.LENGTH_LONG).show();

						} catch (FileNotFoundException e) {
							Toast.makeText(ChartActivity.this, "Failed", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (IOException e) {
							Toast.makeText(ChartActivity.this, "Failed", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}

						dialog.dismiss();
					}
				});
				builder.setNegativeButton("No", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.show();
			} else {
				try {
					OutputStream fOut = new FileOutputStream(txtFile);
					OutputStreamWriter writer = new OutputStreamWriter(fOut);
					writer.append(KEY_NAME + chartData.getName() + "\n" );
					writer.append(KEY_DESCRIPTION + chartData.getDescriptions() + "\n" );
					writer.append(KEY_NOTES + chartData.getNotes() + "\n \n");
					String chartText = getChartAsText();
					writer.append(chartText);

					writer.flush();
					writer.close();
					fOut.flush();
					fOut.close();
					Toast.makeText(this, "Saved", Toast.LENGTH_LONG).show();
				} catch (FileNotFoundException e) {
					Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}
	
	//Export to Emails
	private void saveChartText() {
		// Same text layout as saveChartAsText, but written into ChartMaker/Emailed, overwriting
		// any earlier file without asking.
		final String path = Environment.getExternalStorageDirectory().toString();
		final File directory = new File(path, "/ChartMaker/Emailed/");

		if (!directory.exists() && !directory.mkdirs()) {
			Toast.makeText(this, "Make Directory failed", Toast.LENGTH_LONG).show();
		} else {
			final File txtFile = new File(path, "/ChartMaker/Emailed/" + chartData.getName() + ".txt");
			if (!isInsideFolder(directory, txtFile)) {
				Toast.makeText(this, "Failed to create attachment", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				OutputStream fOut = new FileOutputStream(txtFile);
				OutputStreamWriter writer = new OutputStreamWriter(fOut);
				writer.append(KEY_NAME + chartData.getName() + "\n" );
				writer.append(KEY_DESCRIPTION + chartData.getDescriptions() + "\n" );
				writer.append(KEY_NOTES + chartData.getNotes() + "\n \n");
				String chartText = getChartAsText();
				writer.append(chartText);

				writer.flush();
				writer.close();
				fOut.flush(); 
				fOut.close();
			} catch (FileNotFoundException e) {					
				Toast.makeText(this, "Failed to create attachment", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this, "Failed to create attachment", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Draws the chart into a bitmap through ExportImage and writes it as
	 * ChartMaker/Emailed/<name>.png for the email attachment, overwriting any earlier file.
	 */
	private void saveImage() {
		ExportImage exportImage = new ExportImage(this, chartData.getRowNum(), chartData.getColNum());
		exportImage.setBytes(chartView.getBinaryData());
		String notes = chartData.getNotes();
		// 32 px per cell plus a 32 px margin: a 32-row chart starts at 32 × 32 + 32 = 1056 px
		// high, and the width is worked out the same way from the columns.
		int bmpH = chartData.getRowNum() * 32 + 32;
		int textHeight = 132;
		String[] noteLines = notes.split("\n");
		for(int i =0; i< noteLines.length; i++){
			// Estimates the text block as a 132 px base plus, for each note line, one line height
			// per started 57 characters; for example, a 120-character line adds 120 / 57 + 1 = 3
			// line heights. Empty notes still split into one empty line, which adds one line
			// height.
			textHeight += (noteLines[i].length()/57 + 1) * Constants.textLineHeight;
		}
		
		// setChartData receives the text height and returns how much to add to the bitmap height.
		bmpH += exportImage.setChartData(chartData, textHeight);
		Bitmap bitmap = Bitmap.createBitmap(chartData.getColNum() * 32 + 32, bmpH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		exportImage.draw(canvas);

		final String path = Environment.getExternalStorageDirectory().toString();
		final File directory = new File(path, "/ChartMaker/Emailed/");

		if (directory.exists() || directory.mkdirs()) {
			final File imageFile = new File(path, "/ChartMaker/Emailed/" + chartData.getName() + ".png");
			if (!isInsideFolder(directory, imageFile)) {
				Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
				return;
			}
			File mFile = imageFile;
			try {
				OutputStream fOut = new FileOutputStream(mFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();

			} catch (FileNotFoundException e) {
				Toast.makeText(this, "Failed " + e, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this, "Failed " + e, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same drawing as saveImage, but saved as ChartMaker/<name>.png, and it asks before replacing
	 * an existing image.
	 */
	private void saveToDiskAsImage(){

		ExportImage exportImage = new ExportImage(this, chartData.getRowNum(), chartData.getColNum());
		exportImage.setBytes(chartView.getBinaryData());
		String notes = chartData.getNotes();
		int bmpH = chartData.getRowNum() * 32 + 32;
		int textHeight = 132;
		String[] noteLines = notes.split("\n");
		for(int i =0; i< noteLines.length; i++){
			textHeight += (noteLines[i].length()/57 + 1) * Constants.textLineHeight;
		}
		
		bmpH += exportImage.setChartData(chartData, textHeight);
		Bitmap bitmap = Bitmap.createBitmap(chartData.getColNum() * 32 + 32, bmpH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		exportImage.draw(canvas);

		final String path = Environment.getExternalStorageDirectory().toString();
		final File directory = new File(path, "/ChartMaker");

		if (!directory.exists() && !directory.mkdirs()) {
			Toast.makeText(this, "Make Directory failed", Toast.LENGTH_LONG).show();
		} else {
			final File imageFile = new File(path, "/ChartMaker/" + chartData.getName() + ".png");
			File mFile = imageFile;
			if (!isInsideFolder(directory, imageFile)) {
				Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
			} else if (imageFile.exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ChartActivity.this);
				builder.setMessage("Replace Existing Image?");
				final File theFile = mFile;
				builder.setPositiveButton("Yes", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							OutputStream fOut = new FileOutputStream(theFile);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.flush();
							fOut.close();

							Toast.makeText(ChartActivity.this, "Image Saved to " + theFile.getPath(), Toast.LENGTH_LONG).show();

						} catch (FileNotFoundException e) {
							Toast.makeText(ChartActivity.this, "Failed " + e, Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (IOException e) {
							Toast.makeText(ChartActivity.this, "Failed " + e, Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("No", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.show();
			} else {
				try {
					OutputStream fOut = new FileOutputStream(imageFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();

					Toast.makeText(this, "Image Saved to " + imageFile.getPath(), Toast.LENGTH_LONG).show();
				} catch (FileNotFoundException e) {
					Toast.makeText(this, "Failed " + e, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(this, "Failed " + e, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The separator
	 * appended to the folder path keeps a sibling such as "ChartMaker2" from matching
	 * "ChartMaker", and any IOException counts as outside.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/*
	 * 
	 * Chart to text
	 */
	
	private String getChartAsText(){
		// Builds one line per row, from the bottom chart row as row1 up to the top, run-length
		// encoding the symbols as "[name] count" entries joined by commas.
		StringBuffer buffer=new StringBuffer();
	
		Symbol tSymbol;
		int chartCount = 0;

			// Chart row i is printed as row rowNum - i, so with 32 rows the last chart row, 31,
			// becomes row1 and row 0 becomes row32.
			for(int i = rowNum -1; i >= 0; i--){
				
				buffer.append("row" + (rowNum - i) + ": ");
				// Even rows are read left to right with wrong-side names, and odd rows right to
				// left with right-side names.
				if((rowNum - i) % 2 == 0){//even row [right] )
					// The run starts from the first cell in reading order; placeholder cells
					// (negative ids) are skipped, so a wide symbol is counted once, at its anchor.
					tSymbol = chartView.getSymbol(i, 0);
					for(int j = 0; j < colNum; j++){
					
						if(chartView.getSymbol(i, j).getId()>=0){
							if(chartView.getSymbol(i,j).getId() == tSymbol.getId()){
								chartCount++;
							}else{
								// If the row begins with a placeholder, tSymbol holds a negative
								// id and its empty run is not written; the first real symbol then
								// starts the count at 1.
								if(tSymbol.getId() >= 0){
									buffer.append("["+tSymbol.getWrongSideName()+"] "+chartCount);
									buffer.append(",");
								}
								chartCount = 1;//new start
								tSymbol = chartView.getSymbol(i, j);
							}
						}
					}
					
					//last
					buffer.append("["+tSymbol.getWrongSideName()+"] "+chartCount);
					chartCount = 0;							
					
				}else{
					//odd row [left] 
					tSymbol = chartView.getSymbol(i, colNum - 1);
					// Example: in an odd row whose cells hold ids 0, 0, 1 from left to right,
					// reading starts at the id-1 cell, writes "[its right-side name] 1," on
					// meeting id 0, and ends with the id-0 symbol's name and a count of 2.
					for(int j = colNum - 1 ; j >=0; j--){
					
						if(chartView.getSymbol(i, j).getId() >= 0 ){
						
							if(chartView.getSymbol(i,j).getId() == tSymbol.getId()){
								chartCount++;
							}else{
								if(tSymbol.getId()>= 0){									
									buffer.append("["+tSymbol.getRightSideName()+"] "+chartCount);
									buffer.append(",");									
								}
								
								chartCount = 1;//new start
								tSymbol = chartView.getSymbol(i, j);
							}
						}					
					}
					
					//last
					buffer.append("["+tSymbol.getRightSideName()+"] "+chartCount);
					chartCount = 0;							

				}
				buffer.append("\n");
			}
			Log.d("Chart", "" + buffer.toString());
			return buffer.toString();
	}
	
	/**
	 * Rebuilds a chart from text in the getChartAsText layout and stores it as a new chart, after
	 * saving the open one. Header lines set the name, description and notes, and the line
	 * containing "row1:" plus every line after it are read as rows and converted into one cell
	 * byte per column.
	 */
	private void loadChartFromNameText(String text) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// The lines lose their endings in the split, so each row line ends with its last count.
		String[] lines = text.split("\n");
		int mRowNum = 0;
		int mColNum = 0;
		
		String chartName, description, notes;
		chartName = "New Chart";
		description = "";
		notes = "";
		
		int row2; 
		for(int i =0; i< lines.length; i++){
			
			// Header prefixes are matched anywhere in the line and then removed, so the value is
			// the rest of that line.
			if(lines[i].contains(KEY_NAME)){
				chartName = lines[i].replace(KEY_NAME, "");
			}else if(lines[i].contains(KEY_DESCRIPTION)){
				description = lines[i].replace(KEY_DESCRIPTION, "");
			}else if(lines[i].contains(KEY_NOTES)){
				notes = lines[i].replace(KEY_NOTES, "");
			}
			
			if(lines[i].contains("row1:")){
				
				// row1 is the first row line and the rows run to the end of the text; for example,
				// row1 at index 4 of 20 lines gives 16 rows.
				mRowNum = lines.length - i;
				row2 = mRowNum;
				
				// Walks from the last line (the top row) down to row1, so the bytes come out in
				// chart row order, top row first, matching how getChartAsText numbered them.
				for(int j = lines.length -1; j >= i; j--){
					
					// mColNum restarts for each row; the value kept is the count from row1, the
					// last row read.
					mColNum = 0;					
					
					// row2 tracks the row number of line j, so "rowN: " is stripped with the
					// matching N.
					String strRow = lines[j].replace("row" + (row2) + ": ", "");
					String[] rowData = strRow.split(",");

					// Even rows were written left to right, so their entries are read in order;
					// odd rows, below, are read from last entry to first to restore left-to-right
					// cell order.
					if(row2 % 2 == 0){//even
						for(int k = 0; k< rowData.length; k++){
							String nameExp1, nameExp2;
							String name;
							int count;
							nameExp1 = rowData[k].replace("[", "");
							nameExp2 = nameExp1.replace("]", "");
							
							// Once the brackets are removed, an entry such as "[name] 3" splits
							// into the name and its count; a missing or non-numeric count aborts
							// the import with nothing changed.
							String[] data = nameExp2.split(" ");
							
							name = data[0];
							try{
								count = Integer.parseInt(data[1]);
							}catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
								Toast.makeText(this, "Parse Error", Toast.LENGTH_LONG).show();
								Log.e("Parse", e.toString());
								return; //parse failed
							}
							
							// Names are looked up on the same side they were written with, and an
							// unknown name aborts the import.
							Symbol symbol = SymbolFactory.getInstance().getSymbolByWrongSideName(name);
							if(symbol == null){
								Toast.makeText(this, "Parse Error", Toast.LENGTH_LONG).show();
								return; //unknown symbol
							}
							
							for(int l =0; l < count; l++){								
								// A wide symbol writes its placeholders first, -(width-1) up to
								// -1, then its id, which is the left-to-right layout
								// onChartCellClicked builds; for example, width 3 writes -2, -1,
								// id and adds 3 columns.
								if(symbol.getWidth() > 1){
									int verticalW = symbol.getWidth() ; 
									for(int m =  verticalW -1; m > 0; m--){
										baos.write((byte)-m);
										mColNum++;
									}
								}
								baos.write((byte)symbol.getId());
								mColNum++;
							}

						}
						
						
					}else{
						for(int k = rowData.length - 1; k >= 0; k--){
							String nameExp1, nameExp2;
							String name;
							int count;
							nameExp1 = rowData[k].replace("[", "");
							nameExp2 = nameExp1.replace("]", "");
							
							String[] data = nameExp2.split(" ");
							
							name = data[0];
							try{
								count = Integer.parseInt(data[1]);
							}catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
								Toast.makeText(this, "Parse Error", Toast.LENGTH_LONG).show();
								Log.e("Parse", e.toString());
								return; //parse failed
							}
							
							Symbol symbol = SymbolFactory.getInstance().getSymbolByRightSideName(name);
							if(symbol == null){
								Toast.makeText(this, "Parse Error", Toast.LENGTH_LONG).show();
								return; //unknown symbol
							}
							for(int l =0; l < count; l++){
								
								if(symbol.getWidth() > 1){
									int verticalW = symbol.getWidth(); 
									for(int m =  verticalW -1; m > 0; m--){
										baos.write((byte)-m);
										mColNum++;
									}
								}
								baos.write((byte)symbol.getId());
								mColNum++;
							}

						}
					}
					
					row2-- ;// j-1
				}
				
				break;
				
			}

		}
		
		//save the current chart
		updateChart();
		
		//create a new chart and save it
		rowNum = mRowNum;
		// Both sizes come from the parse; the updateChart call just above saved the open chart
		// while chartData still pointed to it.
		colNum = mColNum;
		
		Date date = new Date();//with millisecond time
		
		chartNameTv.setText(chartName);
		chartView.resetChart(this, rowNum, colNum);
		// The view is reset to the parsed size before loading, and its own bytes are then stored,
		// so the saved data matches what the view holds.
		chartView.loadBinaryData(baos.toByteArray(), rowNum, colNum);
		
		// As in newChart, the three text fields follow the order notes, name, description; the
		// dates are millisecond counts.
		chartData = new ChartData(mRowNum, mColNum, ""+date.getTime(), ""+ date.getTime(), chartView.getBinaryData(), notes, chartName, description);
		chartId = dbSource.insert(chartData);

	}
	
	
	// In App Billing global vars & logic
	private void InitializeAdsAndIABCheck()
	{
		// compute your public key and store it in base64EncodedPublicKey
		String base64EncodedPublicKey ="YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        Log.d(TAG1, "Starting IAB setup.");
        // Setup reports through this listener. The callback queries the inventory even when setup
        // reports failure, and any exception from that call is caught and ignored.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
           @Override
           public void onIabSetupFinished(IabResult result) {
              Log.d(TAG1, "Setup finished.");
              try {
	              if (!result.isSuccess()) {
	                 // Oh noes, there was a problem.
	                 Log.d(TAG1, "Problem setting up In-app Billing: " + result);
	              }
	              mHelper.queryInventoryAsync(mGotInventoryListener);
	           } catch (Exception e) {
	           }
           }
        });
        
    }
	
	 // Listener that's called when we finish querying the items and subscriptions we own
	 IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	     @Override
	     public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(TAG1, "Query inventory finished.");
	        if (result.isFailure()) {
	           Log.d(TAG1,"Failed to query inventory: " + result);
        	   return;
	        }
	        else
	        {
	        	Log.d(TAG1, "Query inventory was successful.");
	            
	            // Stores whether the inventory holds the TAG1 purchase in the static flag that
	            // isPurchase reads; a failed query returns above and leaves the flag as it was.
	            mIsPremium = inventory.hasPurchase(TAG1);
	            
	            Log.d(TAG1, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
	                    
	            Log.d(TAG1, "Initial inventory query finished; enabling main UI.");
	        }    
	     }
	 };
	 
	 IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		 @Override
		 public void onConsumeFinished(Purchase purchase, IabResult result) {
			 result.isSuccess();
		 }
	 };

}
