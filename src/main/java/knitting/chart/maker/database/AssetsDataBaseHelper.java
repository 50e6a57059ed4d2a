package knitting.chart.maker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the symbol catalogue that ships in the assets. The catalogue is copied into the app's
 * databases folder the first time, since SQLite can't open a file inside the assets.
 */
public class AssetsDataBaseHelper {
	private static final String DB_NAME = "symbols.db";
	private Context context;
	private File dbFile;
	private SQLiteDatabase database;

	public AssetsDataBaseHelper(Context context) {
		this.context = context;
		dbFile = context.getDatabasePath(DB_NAME);
	}

	public void createDataBase() throws IOException {
		if (dbFile.exists())
			return;
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
	}

	public void openDataBase() throws SQLException {
		database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public Cursor exeQuery(String query) {
		return database.rawQuery(query, null);
	}

	public void close() {
		if (database != null)
			database.close();
	}
}
