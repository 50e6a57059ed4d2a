/*
 * Robolectric tests that drive the editor as a user would. Each opens ChartActivity through
 * AppTest, then touches the chart view, taps palette and toolbar buttons or calls editor methods.
 * Cells are read back through ChartView and stored charts through DbSource. The tests cover the
 * first-run chart, reopening the remembered chart, palette selection, tap versus drag drawing,
 * undo and redo enabling, notes and help.
 */
package knitting.chart.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import knitting.chart.maker.chart.ChartView;
import knitting.chart.maker.database.ChartData;
import knitting.chart.maker.database.DbSource;

public class ChartEditorTest extends AppTest {

	/**
	 * Touches the centre of a cell, taking the grid to start 10 pixels in with 32-pixel cells: row
	 * 2, col 3 gives x = 10 + 96 + 16 = 122 and y = 10 + 64 + 16 = 90.
	 */
	private void touch(int action, int row, int col) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10 + 32 * col + 16, 10 + 32 * row + 16, 0);
		chartView().dispatchTouchEvent(event);
		event.recycle();
	}

	private SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.algonyx.chartmaker", Context.MODE_PRIVATE);
	}

	@Test
	public void firstRunSavesANewKnitChartAndLaterRunsReopenIt() {
		openEditor();
		ChartData saved = savedCharts().get(0);
		assertEquals(1, savedCharts().size());
		assertEquals("New Chart", saved.getName());
		assertEquals(32, saved.getRowNum());
		assertEquals(32, saved.getColNum());
		assertArrayEquals(new byte[32 * 32], saved.getData());
		assertEquals("New Chart", ((TextView) editor.findViewById(R.id.chartNameTextViewId)).getText().toString());

		// Tearing the editor down stores the open chart's id under chart_saved_id. The next
		// openEditor loads whatever id is stored there, here the Scarf chart.
		controller.pause().stop().destroy();
		assertEquals(saved.getId(), preferences().getInt("chart_saved_id", -1));

		DbSource source = new DbSource(RuntimeEnvironment.getApplication());
		source.open();
		ChartData other = new ChartData(4, 5, "2000-01-01 00:00", "2000-01-01 00:00", new byte[20], "", "Scarf", "");
		int otherId = source.insert(other);
		source.close();
		preferences().edit().putInt("chart_saved_id", otherId).commit();

		openEditor();
		assertEquals("Scarf", ((TextView) editor.findViewById(R.id.chartNameTextViewId)).getText().toString());
		assertEquals(2, savedCharts().size());
		// Pausing saves the open chart, replacing the old modified date with the current time in
		// yyyy-MM-dd HH:mm form.
		controller.pause();
		String modified = savedCharts().get(1).getModifiedDate();
		assertNotEquals("2000-01-01 00:00", modified);
		assertTrue(modified.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void paletteShowsActiveSymbolsAndSelectsTheTappedOne() {
		openEditor();
		GridView palette = (GridView) editor.findViewById(R.id.toolGridViewId);
		assertEquals(7, palette.getAdapter().getCount());
		select(PURL);
		assertEquals(0xFFB5D6F1, ((ColorDrawable) palette.getAdapter().getView(PURL, null, palette).getBackground()).getColor());
		assertNotEquals(0xFFB5D6F1, ((ColorDrawable) palette.getAdapter().getView(KNIT, null, palette).getBackground()).getColor());
		// Called directly to skip touch handling; it places the selected purl, id 1.
		editor.onChartCellClicked(3, 3);
		assertEquals(1, cell(3, 3));

		palette.getOnItemLongClickListener().onItemLongClick(palette, null, YARN_OVER, YARN_OVER);
		assertEquals("yarn_over", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void handModePlacesOnTapAndDrawModeOnEachCellDraggedOver() {
		openEditor();
		select(PURL);
		// A tap is applied only after a delay: right after ACTION_UP the cell is still knit, and
		// it turns purl once the main looper has run 500 ms.
		touch(MotionEvent.ACTION_DOWN, 2, 3);
		touch(MotionEvent.ACTION_UP, 2, 3);
		assertEquals(0, cell(2, 3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, cell(2, 3));

		ImageButton hand = (ImageButton) editor.findViewById(R.id.handButtonId);
		// The hand button switches to draw mode, shown by the drag-hand icon. In that mode each
		// cell the finger passes, from DOWN through every MOVE, gets the symbol at once, and (5,
		// 4), never touched, stays knit.
		hand.performClick();
		assertEquals(R.drawable.cursor_drag_hand, shadowOf(hand.getDrawable()).getCreatedFromResId());
		touch(MotionEvent.ACTION_DOWN, 5, 1);
		touch(MotionEvent.ACTION_MOVE, 5, 2);
		touch(MotionEvent.ACTION_MOVE, 5, 3);
		touch(MotionEvent.ACTION_UP, 5, 3);
		assertEquals(1, cell(5, 1));
		assertEquals(1, cell(5, 2));
		assertEquals(1, cell(5, 3));
		assertEquals(0, cell(5, 4));

		// Back in tap mode a drag is not a tap, so neither end cell changes even after the delay.
		hand.performClick();
		assertEquals(R.drawable.cursor_hand, shadowOf(hand.getDrawable()).getCreatedFromResId());
		touch(MotionEvent.ACTION_DOWN, 6, 1);
		touch(MotionEvent.ACTION_MOVE, 6, 4);
		touch(MotionEvent.ACTION_UP, 6, 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, cell(6, 1));
		assertEquals(0, cell(6, 4));
	}

	@Test
	public void undoAndRedoButtonsAreEnabledOnlyWhenTheyCanAct() {
		openEditor();
		ImageButton undo = (ImageButton) editor.findViewById(R.id.undoButtonId);
		ImageButton redo = (ImageButton) editor.findViewById(R.id.redoButtonId);
		assertFalse(undo.isEnabled());
		assertFalse(redo.isEnabled());
		select(PURL);
		editor.onChartCellClicked(1, 1);
		assertTrue(undo.isEnabled());
		// Undo empties the undo stack here, so its button turns off as redo turns on; redo then
		// flips them back.
		undo.performClick();
		assertEquals(0, cell(1, 1));
		assertFalse(undo.isEnabled());
		assertTrue(redo.isEnabled());
		redo.performClick();
		assertEquals(1, cell(1, 1));
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());
	}

	@Test
	public void notesAreEditedAndSaved() {
		openEditor();
		saveNotes("Use 4 mm needles");
		assertEquals("Use 4 mm needles", savedCharts().get(0).getNotes());
		assertEquals("Sucessfully Saved !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpButtonOpensHelp() {
		openEditor();
		editor.findViewById(R.id.helpButtonId).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}
}
