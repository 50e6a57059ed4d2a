/*
 * Launch screen whose four buttons open the chart editor, the chart list, settings and help. A
 * chart picked in LoadChartActivity comes back as a result. Its id is saved in shared preferences
 * under CHART_ID, and then the chart editor is opened.
 */
package knitting.chart.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/********************************************************************
 * This class is activity for Launch Page.
 * 
 *******************************************************************/
public class LaunchActivity extends Activity implements View.OnClickListener{
	
	private Button newChartBtn;
	private Button loadChartsBtn;
	private Button settingsBtn;
	private Button helpBtn;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_page);	
		initView();
		
	}
	
	private void initView() {
		newChartBtn 	= (Button) findViewById(R.id.newChartButtonId);
		loadChartsBtn 	= (Button) findViewById(R.id.loadChartsButtonId);
		settingsBtn		= (Button) findViewById(R.id.settingsButtonId);
		helpBtn			= (Button) findViewById(R.id.helpButtonId);
		
		newChartBtn.setOnClickListener(this);
		loadChartsBtn.setOnClickListener(this);
		settingsBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id; an id other than the four buttons does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.newChartButtonId:
				openNewChart();
				break;
				
			case R.id.loadChartsButtonId:
				openChartsList();
				break;
				
			case R.id.settingsButtonId:
				openSettings();
				break;
				
			case R.id.helpButtonId:
				openHelp();
				break;
		}	
	}

	private void openHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		this.startActivity(intent);
	}

	private void openSettings() {
		Intent intent = new Intent(this, OptionActivity.class);
		this.startActivity(intent);
	}

	private void openChartsList() {
		Intent intent = new Intent(this, LoadChartActivity.class);
		// Request code 88 lets onActivityResult recognise the chart list's reply.
		this.startActivityForResult(intent, 88);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only an OK reply from the chart list that carries an intent, and a missing
		// CHART_ID extra is stored as -1. commit writes synchronously, so the id is saved before
		// ChartActivity starts.
		if (requestCode == 88 && resultCode == RESULT_OK && data != null) {
			getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit()
				.putInt(Constants.CHART_ID, data.getIntExtra(Constants.CHART_ID, -1)).commit();
			openNewChart();
		}
	}

	/**
	 * Opens the editor both for a new chart and after loading one. The intent carries no extras.
	 */
	private void openNewChart() {
		Intent intent = new Intent(this, ChartActivity.class);
		this.startActivity(intent);			
	}
	
}
