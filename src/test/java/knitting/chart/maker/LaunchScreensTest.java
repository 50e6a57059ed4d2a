package knitting.chart.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The splash, the launch page and the screens it opens. */
public class LaunchScreensTest extends AppTest {

	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashForwardsOnceToTheEditorAfterAboutTwoAndAHalfSeconds() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long start = System.currentTimeMillis();
		Intent next;
		while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() - start < 20000) {
			Thread.sleep(20);
		}
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(ChartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		Thread.sleep(300);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void launchPageButtonsOpenTheirScreens() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		launch.findViewById(R.id.newChartButtonId).performClick();
		assertEquals(ChartActivity.class.getName(), started(launch));
		launch.findViewById(R.id.loadChartsButtonId).performClick();
		assertEquals(LoadChartActivity.class.getName(), started(launch));
		launch.findViewById(R.id.helpButtonId).performClick();
		assertEquals(HelpActivity.class.getName(), started(launch));
		launch.findViewById(R.id.settingsButtonId).performClick();
		Intent settings = shadowOf(launch).getNextStartedActivity();
		assertEquals(OptionActivity.class.getName(), settings.getComponent().getClassName());

		Activity options = Robolectric.buildActivity(OptionActivity.class, settings).setup().get();
		assertTrue(options.findViewById(R.id.saveButtonId).isShown());
		assertTrue(options.findViewById(R.id.desNotesButtonId).isShown());
	}

	@Test
	public void launchPageHasItsOwnLauncherEntryAndOpensTheChosenChart() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("knitting.chart.maker");
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(home, 0);
		assertEquals(2, entries.size());
		assertEquals(SplashActivity.class.getName(), entries.get(0).activityInfo.name);
		assertEquals(LaunchActivity.class.getName(), entries.get(1).activityInfo.name);

		saveCharts("Hat", "Sock");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		launch.findViewById(R.id.loadChartsButtonId).performClick();
		Intent listRequest = shadowOf(launch).getNextStartedActivityForResult().intent;
		LoadChartActivity list = Robolectric.buildActivity(LoadChartActivity.class, listRequest).setup().get();
		((ListView) list.findViewById(R.id.chartsListViewId)).performItemClick(null, 1, 1);
		list.findViewById(R.id.openChartButtonId).performClick();
		shadowOf(launch).receiveResult(listRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		Intent opened = shadowOf(launch).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), opened.getComponent().getClassName());
		controller = Robolectric.buildActivity(ChartActivity.class, opened).setup();
		editor = controller.get();
		assertEquals("Sock", ((TextView) editor.findViewById(R.id.chartNameTextViewId)).getText().toString());
	}

	@Test
	public void helpShowsTheHelpPage() {
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView page = (WebView) help.findViewById(R.id.helpWebViewId);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
	}
}
