/*
 * Robolectric tests of how the editor places symbols, each on a fresh first-run 32 x 32 knit
 * chart: wide symbols, toggling, overwriting part of a wide symbol, and undo and redo.
 */
package knitting.chart.maker;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** ChartActivity.onChartCellClicked and the undo stack, as the editor's cells show them. */
public class DrawingRulesTest extends AppTest {

	@Before
	public void start() {
		openEditor();
	}

	private int[] row(int row, int fromCol, int toCol) {
		int[] ids = new int[toCol - fromCol + 1];
		for (int c = fromCol; c <= toCol; c++) {
			ids[c - fromCol] = cell(row, c);
		}
		return ids;
	}

	@Test
	public void wideSymbolFillsItsLeftCellsWithPlaceholdersAndIsRefusedAtTheEdge() {
		select(CABLE_4);
		editor.onChartCellClicked(0, 5);
		// A 4-wide cable keeps id 7 in the clicked cell and -3, -2, -1 in the three cells to its
		// left. At column 2 there is no room, so nothing changes.
		assertArrayEquals(new int[] { 0, -3, -2, -1, 7, 0 }, row(0, 1, 6));
		editor.onChartCellClicked(1, 2);
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, row(1, 0, 3));
	}

	@Test
	public void sameSymbolAgainTurnsTheCellBackToKnitAndKnitOnKnitDoesNothing() {
		select(CABLE_2);
		editor.onChartCellClicked(2, 4);
		// The second click resets the cable and its placeholder to knit and is still undoable;
		// knit on knit is not.
		editor.onChartCellClicked(2, 4);
		assertArrayEquals(new int[] { 0, 0, 0 }, row(2, 2, 4));
		assertTrue(editor.findViewById(R.id.undoButtonId).isEnabled());

		editor.undo();
		editor.undo();
		select(KNIT);
		editor.onChartCellClicked(2, 4);
		assertFalse(editor.findViewById(R.id.undoButtonId).isEnabled());
	}

	@Test
	public void writingOverPartOfAWideSymbolClearsTheRestOfIt() {
		select(CABLE_4);
		editor.onChartCellClicked(3, 6);
		select(PURL);
		editor.onChartCellClicked(3, 4);
		assertArrayEquals(new int[] { 0, 0, 1, 0, 0 }, row(3, 2, 6));

		select(CABLE_4);
		editor.onChartCellClicked(4, 6);
		select(CABLE_2);
		editor.onChartCellClicked(4, 7);
		// A 2-wide symbol at column 7 overlaps the cable anchored at 6, so the whole cable is
		// cleared.
		assertArrayEquals(new int[] { 0, 0, 0, 0, -1, 6 }, row(4, 2, 7));
	}

	@Test
	public void undoAndRedoRestoreExactlyTheCellsChangedAndANewEditDropsRedo() {
		select(CABLE_4);
		editor.onChartCellClicked(5, 6);
		select(PURL);
		editor.onChartCellClicked(5, 4);
		int[] afterPurl = row(5, 2, 7);

		editor.undo();
		assertArrayEquals(new int[] { 0, -3, -2, -1, 7, 0 }, row(5, 2, 7));
		editor.undo();
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0 }, row(5, 2, 7));
		editor.redo();
		editor.redo();
		assertArrayEquals(afterPurl, row(5, 2, 7));

		editor.undo();
		select(YARN_OVER);
		editor.onChartCellClicked(6, 0);
		// A new edit after an undo empties redo, so redo leaves the purl undone.
		assertFalse(editor.findViewById(R.id.redoButtonId).isEnabled());
		editor.redo();
		assertArrayEquals(new int[] { 0, -3, -2, -1, 7, 0 }, row(5, 2, 7));
	}
}
