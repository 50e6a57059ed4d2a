package knitting.chart.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	/*Splash time*/
	private long		_splashTime = 2500;
	/*Counter	*/
	private int 		count		= 0;
	/*timer for splash */
	private Timer		timer;
	/*Either goto next activity or not*/
	private boolean		touched		= false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		timer =new Timer();
        // Each 10 ms tick adds 10 to count, so the switch fires after 250 ticks (about 2500 ms).
        timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				count += 10;
				if(count >= _splashTime && !touched){
					gotoNextActivity();
				}
			}
		}, 10,10);
	}//end of onCreate
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash closed early opens nothing afterwards.
		timer.cancel();
	}
	
	private void gotoNextActivity(){
		// Runs on the timer thread. Cancelling stops further ticks, so the next activity starts
		// only once.
		timer.cancel();
		timer.purge();
		finish();
		Intent i = new Intent();
		i.setClass(this, ChartActivity.class);
		startActivity(i);
	}
}
