/*
 * Robolectric tests of the two data layers. One loads the asset catalogue through the
 * SymbolFactory singleton and checks its order and lookups. The other runs charts through DbSource
 * insert, read, update, listing and delete on one connection.
 */
package knitting.chart.maker;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import knitting.chart.maker.chart.Symbol;
import knitting.chart.maker.chart.SymbolFactory;
import knitting.chart.maker.database.ChartData;
import knitting.chart.maker.database.DbSource;

/** The symbol catalogue from the assets, and the chart database. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueAndDatabaseTest {

	@Test
	public void catalogueLoadsActiveSymbolsInOrderWithTheirSideNames() {
		SymbolFactory factory = SymbolFactory.getInstance();
		factory.initialize(RuntimeEnvironment.getApplication());
		int[] ids = new int[factory.getSymbolCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = factory.getSymbols().get(i).getId();
		}
		// Ids follow catalogue order, not numeric order, and 5 is not loaded, so palette position
		// 2 holds id 6 and position 6 holds id 7.
		assertArrayEquals(new int[] { 0, 1, 6, 2, 3, 4, 7 }, ids);
		assertNull(factory.getSymbolWithId(5));
		Symbol knit = factory.getSymbolWithId(0);
		assertEquals("knit.png", knit.getThumbName());
		assertNotNull(knit.getDrawable());
		// The same short name maps to different symbols by side: wrong-side "p" is knit,
		// right-side "p" is purl.
		assertSame(knit, factory.getSymbolByWrongSideName("p"));
		assertSame(factory.getSymbolWithId(1), factory.getSymbolByRightSideName("p"));
		assertEquals(4, factory.getSymbolByRightSideName("c4f").getWidth());
		// A wrong-side-only name is not found among right-side names.
		assertNull(factory.getSymbolByRightSideName("c4f_ws"));
	}

	@Test
	public void chartsAreInsertedUpdatedFoundAndDeleted() {
		DbSource source = new DbSource(RuntimeEnvironment.getApplication());
		source.open();
		int first = source.insert(new ChartData(1, 2, "c", "m", new byte[] { 0, 1 }, "n", "First", "d"));
		int second = source.insert(new ChartData(1, 1, "c", "m", new byte[] { 2 }, "", "Second", ""));
		// On an empty database the ids are consecutive.
		assertEquals(first + 1, second);

		ChartData chart = source.getChartWithId(first);
		assertArrayEquals(new byte[] { 0, 1 }, chart.getData());
		assertEquals("n", chart.getNotes());
		assertEquals("d", chart.getDescriptions());
		chart.setName("Renamed");
		assertEquals(1, source.update(chart));
		assertEquals("Renamed", source.getChartWithId(first).getName());
		chart.setId(99);
		// Updating an id with no row changes nothing and inserts nothing.
		assertEquals(0, source.update(chart));
		assertNull(source.getChartWithId(99));

		ArrayList<ChartData> all = source.getAllCharts();
		assertEquals("Renamed", all.get(0).getName());
		assertEquals(second, all.get(1).getId());
		source.deleteWithId(first);
		assertNull(source.getChartWithId(first));
		assertEquals(1, source.getAllCharts().size());
		source.close();
	}
}
