/*
 * Robolectric tests, with native graphics so exported PNGs can be decoded, of the editor jobs
 * behind the purchase check: save, new chart, text and image export, email and import. One test
 * shows that, while unpaid, each gated option only starts the purchase screen. The others call
 * buyFullVersion first, run the job, and then inspect files under ChartMaker on external storage,
 * the stored charts, dialogs and toasts.
 */
package knitting.chart.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import knitting.chart.maker.database.ChartData;

/** Save, new chart, export and import: behind the purchase check. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatedJobsTest extends AppTest {

	/**
	 * Exports land in a ChartMaker folder on external storage, and emailed copies go to its
	 * Emailed subfolder.
	 */
	private static File exported(String name) {
		return new File(Environment.getExternalStorageDirectory(), "ChartMaker/" + name);
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * Checks the letters of the PNG signature at bytes 1 to 3.
	 */
	private static boolean isPng(File file) throws IOException {
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(file)) {
			return in.read(head) == 4 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
		}
	}

	private static Bitmap picture(File png) throws IOException {
		try (FileInputStream in = new FileInputStream(png)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Counts the lines of dark text that end above the grid's first knit cell, whose colour is cream. */
	private static int textLinesAboveGrid(Bitmap image) {
		int lines = 0;
		boolean inLine = false;
		// Walks down pixel column 21 and stops at the first pixel with red of at least 236 and
		// blue of at most 235. A line counts when a dark row is followed by a non-dark one, so a
		// line still dark at the stop is not counted.
		for (int y = 0; Color.red(image.getPixel(21, y)) < 236 || Color.blue(image.getPixel(21, y)) > 235; y++) {
			boolean dark = false;
			// A row is dark when any of its pixels has red below 128.
			for (int x = 0; x < image.getWidth() && !dark; x++)
				dark = Color.red(image.getPixel(x, y)) < 128;
			if (inLine && !dark)
				lines++;
			inLine = dark;
		}
		return lines;
	}

	private void export(int buttonId) {
		option(R.id.exportButtonId);
		press(ShadowDialog.getLatestDialog(), buttonId);
	}

	@Test
	public void unpaidGatedOptionsOpenThePurchaseScreenOnly() {
		openEditor();
		int[] gated = { R.id.saveButtonId, R.id.newChartButtonId, R.id.importButtonId };
		for (int buttonId : gated) {
			option(buttonId);
			assertEquals(InAppBillingActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		}
		int[] exports = { R.id.exportToDiskAsImageButtonId, R.id.exportToDiskAsTextButtonId, R.id.emailAsTextButtonId, R.id.emailAsImageButtonId };
		for (int buttonId : exports) {
			export(buttonId);
			assertEquals(InAppBillingActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		}
		// Nothing happened besides the purchase screen: no alert, no export folder, and still only
		// the first-run chart.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ChartMaker").exists());
		assertEquals(1, savedCharts().size());
	}

	@Test
	public void saveAsksForADescriptionFirst() {
		openEditor();
		buyFullVersion();
		option(R.id.saveButtonId);
		assertEquals("Add description before save ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neutral closes the question without saving; negative saves at once; positive opens the
		// name and description entry.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertNull(ShadowToast.getLatestToast());

		option(R.id.saveButtonId);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Sucessfully Saved !", ShadowToast.getTextOfLatestToast());

		option(R.id.saveButtonId);
		answer(AlertDialog.BUTTON_POSITIVE);
		Dialog entry = ShadowDialog.getLatestDialog();
		((EditText) entry.findViewById(R.id.charNameEditTextId)).setText("Mittens");
		((EditText) entry.findViewById(R.id.descriptionEditTextId)).setText("Thumb gusset");
		press(entry, R.id.saveButtonId);
		ChartData saved = savedCharts().get(0);
		assertEquals("Mittens", saved.getName());
		assertEquals("Thumb gusset", saved.getDescriptions());
		assertEquals("Mittens", ((TextView) editor.findViewById(R.id.chartNameTextViewId)).getText().toString());
	}

	@Test
	public void newChartTakesRowsAndColumnsFromOneToFifty() throws IOException {
		openEditor();
		buyFullVersion();
		select(PURL);
		editor.onChartCellClicked(0, 0);
		option(R.id.newChartButtonId);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Forty presses hold rows at the minimum 1 and columns at the maximum 50 rather than
		// wrapping: 32 - 40 stops at 1 and 32 + 40 stops at 50, so one column-down press then
		// gives 49.
		for (int i = 0; i < 40; i++) {
			press(dialog, R.id.newChartRowDownButtonId);
			press(dialog, R.id.newChartColUpButtonId);
		}
		press(dialog, R.id.newChartColDownButtonId);
		assertEquals("1", ((TextView) dialog.findViewById(R.id.newChartRomNumTextViewId)).getText().toString());
		assertEquals("49", ((TextView) dialog.findViewById(R.id.newChartColNumTextViewId)).getText().toString());
		press(dialog, R.id.newChartOkButtonId);

		// OK saves the old chart, keeping the purl at (0, 0), then stores and opens a new 1 x 49
		// knit chart.
		assertEquals(2, savedCharts().size());
		assertEquals(1, savedCharts().get(0).getData()[0]);
		ChartData created = savedCharts().get(1);
		assertEquals(1, created.getRowNum());
		assertEquals(49, created.getColNum());
		assertEquals(49, chartView().getBinaryData().length);

		option(R.id.newChartButtonId);
		dialog = ShadowDialog.getLatestDialog();
		press(dialog, R.id.newChartRowUpButtonId);
		// Cancel stores nothing, even after the size was changed.
		press(dialog, R.id.newChartCancelButtonId);
		assertEquals(2, savedCharts().size());
		export(R.id.exportToDiskAsTextButtonId);
		// A line holding one space separates the header from the rows, and the single row of 49
		// knit cells reads [k] 49.
		assertTrue(read(exported("New Chart.txt")).endsWith(" \nrow1: [k] 49\n"));
	}

	@Test
	public void textExportWritesEachRowAndImportReadsItBack() throws IOException {
		openEditor();
		buyFullVersion();
		select(CABLE_2);
		editor.onChartCellClicked(31, 3);
		select(CABLE_4);
		editor.onChartCellClicked(30, 5);
		select(YARN_OVER);
		editor.onChartCellClicked(30, 31);
		saveNotes("Block gently");
		option(R.id.saveButtonId);
		answer(AlertDialog.BUTTON_POSITIVE);
		Dialog entry = ShadowDialog.getLatestDialog();
		((EditText) entry.findViewById(R.id.descriptionEditTextId)).setText("Seed stitch border");
		press(entry, R.id.saveButtonId);
		byte[] cells = chartView().getBinaryData();

		export(R.id.exportToDiskAsTextButtonId);
		String text = read(exported("New Chart.txt"));
		// Rows go bottom up and are run-length coded, with a wide symbol counted once. row1 is
		// chart row 31 read right to left with right-side names: 28 knit, the cable over columns 3
		// and 2, then 2 knit. row2 is row 30 read left to right with wrong-side names, so knit
		// shows as p and c4f as c4f_ws.
		assertTrue(text, text.startsWith("Name: New Chart\nDescription: Seed stitch border\nNote: Block gently\n \nrow1: [k] 28,[c2b] 1,[k] 2\nrow2: [p] 2,[c4f_ws] 1,[p] 25,[yo] 1\n"));
		assertTrue(text.endsWith("row32: [p] 32\n"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		export(R.id.exportToDiskAsTextButtonId);
		// Exporting again to the same name asks before replacing the file.
		assertEquals("Replace Existing TextFile?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		option(R.id.importButtonId);
		ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.filesListView);
		assertEquals("New Chart.txt", files.getAdapter().getItem(0));
		// Choosing the file stores it as a new chart and opens it with the exported cells, notes
		// and description.
		files.performItemClick(null, 0, 0);
		assertEquals(2, savedCharts().size());
		ChartData imported = savedCharts().get(1);
		assertArrayEquals(cells, imported.getData());
		assertEquals("Block gently", imported.getNotes());
		assertEquals("Seed stitch border", imported.getDescriptions());
		assertArrayEquals(cells, chartView().getBinaryData());
	}

	@Test
	public void importOfAMalformedCountOrAnUnknownSymbolShowsParseError() throws IOException {
		openEditor();
		buyFullVersion();
		exported("").mkdirs();
		// A count that is not a number, a missing count and an unknown symbol each end in a Parse
		// Error toast, with nothing stored.
		for (String stitches : new String[] { "[k] two", "[k]", "[zz] 3" }) {
			try (FileWriter writer = new FileWriter(exported("bad.txt"))) {
				writer.write("Name: Bad\n \nrow1: " + stitches + "\n");
			}
			// Cleared so each pass sees only its own toast.
			ShadowToast.reset();
			option(R.id.importButtonId);
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.filesListView)).performItemClick(null, 0, 0);
			assertEquals(stitches, "Parse Error", ShadowToast.getTextOfLatestToast());
			assertEquals(1, savedCharts().size());
		}
	}

	@Test
	public void imageExportWritesAPngAndAsksBeforeReplacing() throws IOException {
		openEditor();
		buyFullVersion();
		saveNotes("Cast on\nKnit 2 rows\nBind off");
		select(CABLE_2);
		editor.onChartCellClicked(0, 5);
		export(R.id.exportToDiskAsImageButtonId);
		File image = exported("New Chart.png");
		assertTrue(isPng(image));
		Bitmap picture = picture(image);
		// Six dark text lines stand above the grid, with each note line drawn separately.
		assertEquals(6, textLinesAboveGrid(picture));
		boolean cableShown = false;
		for (int y = 0; y < picture.getHeight(); y++)
			cableShown |= picture.getPixel(5 + 4 * 32 + 16, y) == Color.rgb(142, 68, 173);
		assertTrue(cableShown);
		assertEquals("Image Saved to " + image.getPath(), ShadowToast.getTextOfLatestToast());
		export(R.id.exportToDiskAsImageButtonId);
		assertEquals("Replace Existing Image?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void emailOpensTheShareChooserWithTheChartAttached() throws IOException {
		openEditor();
		buyFullVersion();
		export(R.id.emailAsTextButtonId);
		assertTrue(read(exported("Emailed/New Chart.txt")).startsWith("Name: New Chart\n"));
		// Emailing writes the file, then starts a chooser for result whose inner intent carries
		// the chart name as subject and the file as stream.
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("New Chart", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("ChartMaker/Emailed/New Chart.txt"));

		export(R.id.emailAsImageButtonId);
		assertTrue(isPng(exported("Emailed/New Chart.png")));
		mail = shadowOf(editor).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("ChartMaker/Emailed/New Chart.png"));
	}
}
