/*
 * A caller creates it with a context, calls createDataBase once to make sure the file is in place
 * and open, and releases it with close. The copy is done with plain streams, not through
 * SQLiteOpenHelper.
 */
package com.alteria.eliminatorias.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the pre-filled database of the assets in place under DB_NAME, the file that MatchesDb,
 * NewsDb, TopScorersDb and TournamentDatesDb share. The copy is already at version 1, so none of
 * their onCreate methods runs on it.
 */
public class DatabaseCreator {
	private static final String TAG = "DatabaseCreator";

	/**
	 * Name of both the shared database file and the asset it is copied from.
	 */
	public static final String DB_NAME = "eliminatorias.db";

	private Context context;
	private SQLiteDatabase dataBase;

	public DatabaseCreator(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Copies the asset only when the database file does not exist yet, so the stored news, results
	 * and top scorers of an earlier run are kept. The database is then opened until close().
	 * @throws IOException if the asset cannot be read or the file cannot be written
	 */
	public void createDataBase() throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			Log.i(TAG, "Copying the pre-filled database to " + dbFile.getPath());
			// The databases folder does not exist before the first database of the app is made.
			dbFile.getParentFile().mkdirs();
			InputStream input = context.getAssets().open(DB_NAME);
			OutputStream output = new FileOutputStream(dbFile);
			try {
				// The asset is copied in 1024-byte chunks until read returns -1 at its end.
				byte[] buffer = new byte[1024];
				int length;
				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				output.flush();
			} finally {
				// Both streams are closed in finally, so a failed write still releases them and
				// the IOException reaches the caller.
				output.close();
				input.close();
			}
		} else {
			Log.i(TAG, "The database already exists");
		}
		// Opened read-only, so this handle can only be used to read.
		dataBase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Closes the database opened by createDataBase, if any.
	 */
	public void close() {
		if (dataBase != null) {
			dataBase.close();
			// Cleared so that a second close does nothing.
			dataBase = null;
		}
	}
}
