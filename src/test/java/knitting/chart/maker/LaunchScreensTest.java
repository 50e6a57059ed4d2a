package knitting.chart.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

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
	public void helpShowsTheHelpPage() {
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView page = (WebView) help.findViewById(R.id.helpWebViewId);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
	}
}
