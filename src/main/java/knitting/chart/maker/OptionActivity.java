/*
 * Shows the options screen and makes the activity the click listener of its save, new chart, open
 * and description buttons, which all reach onClick by view id.
 */
package knitting.chart.maker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class OptionActivity extends Activity implements View.OnClickListener{

	private 	Button	saveBtn, newChartBtn, openBtn, descripBtn;
	private 	Button	dbpickup;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.options);
		
		// setContentView must run first, since findViewById searches the inflated options layout.
		saveBtn			= (Button) findViewById(R.id.saveButtonId);
		newChartBtn		= (Button) findViewById(R.id.newChartButtonId);
		openBtn			= (Button) findViewById(R.id.openButtonId);
		descripBtn		= (Button) findViewById(R.id.desNotesButtonId);
		
		saveBtn.setOnClickListener(this);
		newChartBtn.setOnClickListener(this);
		openBtn.setOnClickListener(this);
		descripBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}

}
