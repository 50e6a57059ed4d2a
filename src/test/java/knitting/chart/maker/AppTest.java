package knitting.chart.maker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.example.android.trivialdrivesample.util.IabHelper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import knitting.chart.maker.chart.ChartView;
import knitting.chart.maker.database.ChartData;
import knitting.chart.maker.database.DbSource;

/** What the tests share: starting the editor, pressing its buttons and reading the saved charts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Palette positions, in the catalogue's symbol_order. */
	static final int KNIT = 0, PURL = 1, CABLE_2 = 2, YARN_OVER = 3, CABLE_4 = 6;

	ActivityController<ChartActivity> controller;
	ChartActivity editor;

	void openEditor() {
		controller = Robolectric.buildActivity(ChartActivity.class).setup();
		editor = controller.get();
	}

	@After
	public void closeEditor() {
		if (editor != null && !editor.isDestroyed())
			controller.destroy();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		idle();
	}

	/** Opens the editor's options dialog and presses one of its buttons. */
	void option(int buttonId) {
		editor.findViewById(R.id.optionsButtonId).performClick();
		press(ShadowDialog.getLatestDialog(), buttonId);
	}

	/** Options > Notes: types the notes and presses Save. */
	void saveNotes(String text) {
		option(R.id.desNotesButtonId);
		Dialog notes = ShadowDialog.getLatestDialog();
		((EditText) notes.findViewById(R.id.notesEditTextId)).setText(text);
		press(notes, R.id.saveButtonId);
	}

	static void answer(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	void select(int palettePosition) {
		GridView palette = (GridView) editor.findViewById(R.id.toolGridViewId);
		palette.performItemClick(null, palettePosition, palettePosition);
	}

	ChartView chartView() {
		return (ChartView) editor.findViewById(R.id.mainCharViewId);
	}

	int cell(int row, int col) {
		return chartView().getSymbol(row, col).getId();
	}

	/** A gated option opens the purchase screen; the test has the stand-in report a purchase there. */
	void buyFullVersion() {
		option(R.id.saveButtonId);
		Intent purchaseScreen = shadowOf(editor).getNextStartedActivity();
		InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class, purchaseScreen).setup().get();
		IabHelper.reportPurchaseOf(Constants.ITEM_SKU);
		billing.findViewById(R.id.purcahseButtonId).performClick();
		assertTrue(billing.isFinishing());
	}

	/** Saves small 2 x 3 charts under the given names, as if made earlier. */
	static void saveCharts(String... names) {
		DbSource source = new DbSource(RuntimeEnvironment.getApplication());
		source.open();
		for (String name : names) {
			source.insert(new ChartData(2, 3, "", "", new byte[] { 0, 1, 0, -1, 6, 0 }, "", name, ""));
		}
		source.close();
	}

	static ArrayList<ChartData> savedCharts() {
		DbSource source = new DbSource(RuntimeEnvironment.getApplication());
		source.open();
		ArrayList<ChartData> charts = source.getAllCharts();
		source.close();
		return charts;
	}
}
