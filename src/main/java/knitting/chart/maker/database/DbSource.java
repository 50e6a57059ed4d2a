/*
 * Stores knitting charts in a single SQLite table and maps its rows to ChartData objects by column
 * name. The private DbHelper creates the table on first use and recreates it on a version change.
 * open() must run before any insert, update, query or delete, because those methods use the
 * database field that open() sets. close() releases the connection through the helper. Reads build
 * each ChartData from the row and column counts, dates, image blob, notes, name and description,
 * and then set its id.
 */
package knitting.chart.maker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DbSource {
	// Database fields
	private SQLiteDatabase database;
	private DbHelper dbHelper;
	private static final String DB_NAME = "knitting.chart.maker.database";
	/**
	 * Raising this number makes DbHelper.onUpgrade run on existing installs, which drops the table
	 * and every stored chart.
	 */
	private static final int DB_VERSION = 3;
	/**
	 * Column and table names are shared by the CREATE statement and every query, so renaming one
	 * here changes both the schema and the lookups.
	 */
	private final String rowNum = "row_num";
	private final String colNum = "col_num";
	private final String id = "_id";
	private final String imageBlob = "image_data";
	private final String dateCreated = "created_date";
	private final String dateModified = "modified_date";
	private final String descriptions = "chart_description";
	private final String notes = "chart_notes";
	private final String chartName = "chart_name";
	private final String chartmakerTable = "chartmaker_table";
	private final String version = "db_version";

	public DbSource(Context context) {
		dbHelper = new DbHelper(context);

	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public int insert(ChartData chart) {
		ContentValues values = new ContentValues();
		values.put(dateCreated, chart.getCreatedDate());
		values.put(dateModified, chart.getModifiedDate());
		values.put(imageBlob, chart.getData());
		values.put(notes, chart.getNotes());
		values.put(descriptions, chart.getDescriptions());
		values.put(chartName, chart.getName());
		values.put(version, chart.getVersion());
		values.put(rowNum, chart.getRowNum());
		values.put(colNum, chart.getColNum());
		// The row id that insert returns is not used; the new id is read back by the query below.
		database.insert(chartmakerTable, null, values);
		int returnId;
		// The newly inserted row is the last one when ordered by id
		Cursor cursor = database.query(chartmakerTable, null, null, null, null,
				null, id);
		cursor.moveToLast();
		// This works because an INTEGER PRIMARY KEY id is assigned by SQLite, normally as the
		// current maximum plus one. With ids 1, 2 and 5 stored, a new row gets 6 and sorts last.
		returnId = cursor.getInt(cursor.getColumnIndex(id));
		cursor.close();
		return returnId;
	}

	/**
	 * Overwrites every column of the row whose id equals chart.getId(). It returns the number of
	 * rows changed, so 0 means no row had that id.
	 */
	public long update(ChartData chart) {
		ContentValues values = new ContentValues();
		values.put(rowNum, chart.getRowNum());
		values.put(colNum, chart.getColNum());
		values.put(dateCreated, chart.getCreatedDate());
		values.put(dateModified, chart.getModifiedDate());
		values.put(imageBlob, chart.getData());
		values.put(notes, chart.getNotes());
		values.put(descriptions, chart.getDescriptions());
		values.put(chartName, chart.getName());
		values.put(version, chart.getVersion());
		return database.update(chartmakerTable, values, id + " = "
				+ chart.getId(), null);
	}

	/**
	 * Returns null when no row has the given id; otherwise it uses only the first matching row.
	 */
	public ChartData getChartWithId(int primaryKey) {
		ChartData chartData = null;
		Cursor cursor = database.rawQuery("select * from " + chartmakerTable
				+ " where " + id + " = " + primaryKey, null);
		if (cursor.moveToNext()) {
			chartData = new ChartData(cursor.getInt(cursor
					.getColumnIndex(rowNum)), cursor.getInt(cursor
					.getColumnIndex(colNum)), cursor.getString(cursor
					.getColumnIndex(dateCreated)), cursor.getString(cursor
					.getColumnIndex(dateModified)), cursor.getBlob(cursor
					.getColumnIndex(imageBlob)), cursor.getString(cursor
					.getColumnIndex(notes)), cursor.getString(cursor
					.getColumnIndex(chartName)), cursor.getString(cursor
					.getColumnIndex(descriptions)));
			chartData.setId(cursor.getInt(cursor.getColumnIndex(id)));
		}
		cursor.close();
		return chartData;
	}

	/**
	 * Returns the charts in ascending id order, so the oldest inserts come first. An empty table
	 * gives an empty list.
	 */
	public ArrayList<ChartData> getAllCharts() {
		ArrayList<ChartData> allCharts = new ArrayList<ChartData>();
		Cursor cursor = database.query(chartmakerTable, null, null, null, null,
				null, id);
		while (cursor.moveToNext()) {
			ChartData chartData = new ChartData(cursor.getInt(cursor
					.getColumnIndex(rowNum)), cursor.getInt(cursor
					.getColumnIndex(colNum)), cursor.getString(cursor
					.getColumnIndex(dateCreated)), cursor.getString(cursor
					.getColumnIndex(dateModified)), cursor.getBlob(cursor
					.getColumnIndex(imageBlob)), cursor.getString(cursor
					.getColumnIndex(notes)), cursor.getString(cursor
					.getColumnIndex(chartName)), cursor.getString(cursor
					.getColumnIndex(descriptions)));
			chartData.setId(cursor.getInt(cursor.getColumnIndex(id)));
			allCharts.add(chartData);
		}
		cursor.close();
		return allCharts;
	}

	public void deleteWithId(int id) {
		// The parameter shadows the field, so this.id is the column name and id is the key value.
		database.delete(chartmakerTable, this.id + " = " + id, null);
	}

	private class DbHelper extends SQLiteOpenHelper {
		/**
		 * Declaring _id as INTEGER PRIMARY KEY lets SQLite assign ids on insert; the insert method
		 * depends on this.
		 */
		private final String query = "CREATE TABLE "
				+ chartmakerTable
				+ " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ rowNum
				+ " INTEGER, "
				+ colNum
				+ " INTEGER, "
				+ dateCreated
				+ " TEXT, "
				+ dateModified
				+ " TEXT, "
				+ imageBlob
				+ " BLOB, "
				+ descriptions
				+ " TEXT, "
				+ notes + " TEXT, " + chartName + " TEXT, " + version + " TEXT );";

		public DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(query);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The upgrade keeps no data. The old table is removed and a new, empty one is created.
			db.execSQL("DROP TABLE IF EXISTS " + chartmakerTable);
			onCreate(db);
		}
	}
}
