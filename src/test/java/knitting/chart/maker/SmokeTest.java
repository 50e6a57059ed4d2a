package knitting.chart.maker;

import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void opens() {
		ChartActivity a = Robolectric.buildActivity(ChartActivity.class).setup().get();
		assertEquals("New Chart", ((TextView) a.findViewById(R.id.chartNameTextViewId)).getText().toString());
		assertEquals(7, ((GridView) a.findViewById(R.id.toolGridViewId)).getAdapter().getCount());
	}
}
