/*
 * Robolectric tests of the chart list as the editor opens it. Each test stores Hat, Sock and
 * Glove, presses Options > Open and builds LoadChartActivity from the intent the editor started
 * for result. They check the rows, handing a chosen chart back to the editor, and deleting by
 * button and by long press.
 */
package knitting.chart.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import knitting.chart.maker.database.ChartData;

/** Options > Open: LoadChartActivity as the editor starts it. */
public class ChartListTest extends AppTest {

	private LoadChartActivity list;

	/** The editor's chart, then Hat, Sock and Glove; the list is opened from the editor. */
	private void openList() {
		openEditor();
		// The editor's first-run New Chart is stored too, so the database holds four charts while
		// the list shows only these three.
		saveCharts("Hat", "Sock", "Glove");
		option(R.id.openButtonId);
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(88, request.requestCode);
		list = Robolectric.buildActivity(LoadChartActivity.class, request.intent).setup().get();
	}

	private ListView rows() {
		return (ListView) list.findViewById(R.id.chartsListViewId);
	}

	private String nameAt(int position) {
		return ((ChartData) rows().getAdapter().getItem(position)).getName();
	}

	@Test
	public void openHandsTheChosenChartBackToTheEditor() {
		openList();
		assertEquals(3, rows().getAdapter().getCount());
		assertEquals("Hat", nameAt(0));
		TextView rowName = (TextView) rows().getAdapter().getView(0, null, rows()).findViewById(R.id.charListNameTextViewId);
		assertEquals("Hat", rowName.getText().toString());

		// Clicking a row only selects it; Open then finishes with RESULT_OK and the choice in the
		// result intent.
		rows().performItemClick(null, 1, 1);
		list.findViewById(R.id.openChartButtonId).performClick();
		assertTrue(list.isFinishing());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		// receiveResult delivers that intent to the editor's onActivityResult. Sock's bytes { 0,
		// 1, 0, -1, 6, 0 }, in 2 x 3 row-major order, put 6 at (1, 1) and -1 at (1, 0).
		shadowOf(editor).receiveResult(new Intent(editor, LoadChartActivity.class), Activity.RESULT_OK, result);
		assertEquals("Sock", ((TextView) editor.findViewById(R.id.chartNameTextViewId)).getText().toString());
		assertEquals(6, cell(1, 1));
		assertEquals(-1, cell(1, 0));
	}

	@Test
	public void deleteAsksThenRemovesTheChartAndSelectsTheNext() {
		openList();
		rows().performItemClick(null, 2, 2);
		list.findViewById(R.id.deleteChartButtonId).performClick();
		assertEquals("Delete Glove ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Cancel keeps all four stored charts.
		assertEquals(4, savedCharts().size());
		list.findViewById(R.id.deleteChartButtonId).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, rows().getAdapter().getCount());
		assertEquals(3, savedCharts().size());

		list.findViewById(R.id.openChartButtonId).performClick();
		// Glove was the last row, so the selection falls to Sock, stored third after New Chart and
		// Hat, and Open returns Sock's id.
		assertEquals(savedCharts().get(2).getId(), shadowOf(list).getResultIntent().getIntExtra("chart_saved_id", -1));
	}

	@Test
	public void longPressOnARowAsksThenDeletesIt() {
		openList();
		rows().getOnItemLongClickListener().onItemLongClick(rows(), null, 0, 0);
		assertEquals("Delete Chart ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sock", nameAt(0));
		for (int i = 0; i < 2; i++) {
			rows().getOnItemLongClickListener().onItemLongClick(rows(), null, 0, 0);
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		// Three long-press deletions leave only the editor's chart, and with no rows left both
		// Open and Delete are disabled.
		assertEquals(1, savedCharts().size());
		assertFalse(((Button) list.findViewById(R.id.openChartButtonId)).isEnabled());
		assertFalse(((Button) list.findViewById(R.id.deleteChartButtonId)).isEnabled());
	}
}
