/*
 * Lists the saved charts from DbSource, leaving out the one whose id arrived in the
 * "chart_saved_id" extra. It previews the selected chart and lets the user open or delete it. The
 * list, the adapter and both delete paths share the datas list and selectedPosition. updatePreview
 * keeps id, the highlighted row and the preview in step. Open hands the selected id back to the
 * caller under the same extra key.
 */
package knitting.chart.maker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import knitting.chart.maker.database.ChartData;
import knitting.chart.maker.database.DbSource;

public class LoadChartActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	private ListView						chartList;
	private Button							openBtn, deleteBtn;
	private ChartListAdapter				adapter;
	private ArrayList<ChartData>			datas;
	private DbSource						source;
	private PreviewChart					previewChart;
	/**
	 * Id of the chart to hand back on open: at first the id to exclude from the list, then the id
	 * of the selected chart.
	 */
	private int								id;
	/**
	 * Index in datas of the highlighted row, which is also the row the delete button removes.
	 */
	private int								selectedPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras != null)
			id = extras.getInt("chart_saved_id");
		initView();
	}//end of onCreate
	
	private void initView(){
	
		setContentView(R.layout.load_charts);
		
		source = new DbSource(this);
		source.open();
		
		datas = source.getAllCharts();
		//remove chart with id current
		for(int i = 0; i < datas.size(); i++){
			// The break ends the loop right after the removal, so no later index is read from the
			// shifted list, and only the first matching id is dropped.
			if(datas.get(i).getId() == id){
				datas.remove(i);
				break;
			}
		}
		
		adapter = new ChartListAdapter(this);
		
		chartList			= (ListView)	findViewById(R.id.chartsListViewId);
		openBtn				= (Button)		findViewById(R.id.openChartButtonId);
		deleteBtn			= (Button)		findViewById(R.id.deleteChartButtonId);
		previewChart		= (PreviewChart)findViewById(R.id.chartPreviewId);
		
		chartList.setAdapter(adapter);
		
		openBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		chartList.setOnItemClickListener(this);
		chartList.setOnItemLongClickListener(this);
		
		// With charts present the first row is preselected, matching the default selectedPosition
		// of 0. With none, both buttons are disabled so onClick never indexes an empty list.
		if(datas.size() > 0){
			id = adapter.getItem(0).getId();
			previewChart.showPreview(adapter.getItem(0).getData(), 
									 adapter.getItem(0).getRowNum(), 
									 adapter.getItem(0).getColNum());
		}else{
			previewChart.showPreview(null, 0,0);
			openBtn.setEnabled(false);
			deleteBtn.setEnabled(false);
		}
	}//end of initView
	
	@Override
	protected void onPause() {
		source.close();
		super.onPause();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.openChartButtonId:
			// The intent goes back as the result to the activity that started this one for a
			// result, and finish closes the list so the caller receives it.
			Intent i = new Intent(this, ChartActivity.class);
			i.putExtra("chart_saved_id", id);
			setResult(RESULT_OK, i);
			finish();
			break;
			
		case R.id.deleteChartButtonId:
			// Deletion waits for confirmation, and the chart name in the message is read when the
			// dialog is built.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Delete " + datas.get(selectedPosition).getName() + " ?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int _id = datas.get(selectedPosition).getId();
					source.deleteWithId(_id);
					datas.remove(selectedPosition);
					adapter.notifyDataSetChanged();
					// After removal the same index holds the next chart, and if the last row was
					// deleted the new last row is chosen. For example, with 3 charts and row 2
					// deleted the count becomes 2, so row 1 is selected.
					if(adapter.getCount() <= 0){
						previewChart.showPreview(null, 0,0);
						openBtn.setEnabled(false);
						deleteBtn.setEnabled(false);
					}else
						if(selectedPosition < adapter.getCount())
							updatePreview(selectedPosition);
						else
							updatePreview(adapter.getCount() -1);
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			
			
			
			break;	
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		updatePreview(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Copied to a final local so the anonymous dialog listener can capture it.
		final int mPosition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete Chart ?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same flow as the delete button, but for the long-pressed row, which may differ
				// from selectedPosition. updatePreview afterwards moves the selection to that
				// index or to the new last row.
				int _id = datas.get(mPosition).getId();
				source.deleteWithId(_id);
				datas.remove(mPosition);
				adapter.notifyDataSetChanged();
				if(adapter.getCount() <= 0){
					previewChart.showPreview(null, 0,0);
					openBtn.setEnabled(false);
					deleteBtn.setEnabled(false);
				}else
					if(mPosition < adapter.getCount())
						updatePreview(mPosition);
					else
						updatePreview(adapter.getCount() -1);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});
		builder.show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}	
	
	/**
	 * Select the chart at the given position and show its preview
	 * @param position
	 */
	private void updatePreview(int position){
		id = adapter.getItem(position).getId();
		selectedPosition = position;
		// Redraws the rows so getView moves the highlight to the new selectedPosition.
		adapter.notifyDataSetChanged();
		previewChart.showPreview(adapter.getItem(position).getData(), 
								 adapter.getItem(position).getRowNum(), 
								 adapter.getItem(position).getColNum());
	}
	
	/**
	 * Adapter for the chart list
	 */
	
	private class ChartListAdapter extends ArrayAdapter<ChartData>{

		Context context;
		
		public ChartListAdapter(Context context) {
			// Resource 0 is never inflated because getView inflates its own row layout. getCount
			// and getItem read datas directly, so ArrayAdapter's own item list stays empty and
			// changes to datas appear on notifyDataSetChanged.
			super(context,0);
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}
		
		@Override
		public ChartData getItem(int position) {
			return datas.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused, and a new one is inflated only when none is offered.
			if(row == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.chart_list_row, parent, false);
			}
			TextView titleTextView = (TextView) row.findViewById(R.id.charListNameTextViewId);
			TextView dateTextView = (TextView) row.findViewById(R.id.charListDateTextViewId);
			dateTextView.setText(getItem(position).getModifiedDate());
			titleTextView.setText(getItem(position).getName());
			// Both branches set a color because a recycled row may still carry the highlight of
			// another position.
			if(position == selectedPosition){
				row.setBackgroundColor(Color.rgb(181, 214, 241));
			}else
				row.setBackgroundColor(Color.TRANSPARENT);
			return row;
		}
	}
}
