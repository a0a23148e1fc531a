/*
 * Stores numbered tournament dates (a number, a title and a date text) in one SQLite table and
 * reads them back. The constructor opens a writable handle that every query and write method
 * reuses until close() is called, so calls made after close() use a closed database. Rows are
 * added with createRow, updated by their date number rather than their row id, and read either as
 * a list of holder objects or as a raw cursor that the caller must close.
 */
package com.alteria.eliminatorias.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.alteria.eliminatorias.utils.TournamentDate;

import java.util.LinkedList;
import java.util.List;

public class TournamentDatesDb extends SQLiteOpenHelper {
	private final static String TAG = "TournamentDatesDb";

	public static final String DATABASE_TABLE = "TOURNAMENT_DATES";
	
	public static final String MATCH_DATE_NUM = "matchDateNumber";
	public static final String TOURNAMENT_DATE_TITLE = "dateTitle";
	public static final String TOURNAMENT_DATE = "date";
		
	/**
	 * _id autoincrements, and the date number defaults to 0 when an insert omits it; title and
	 * date are NOT NULL, so an insert with a null title or date fails and createRow then returns
	 * -1.
	 */
	public static final String DATABASE_TOURNAMENT_CREATE = "create table " + DATABASE_TABLE + " (_id " +
			"integer primary key autoincrement, " +
			MATCH_DATE_NUM + " integer not null default 0," +
			TOURNAMENT_DATE_TITLE + "  text not null," +
			TOURNAMENT_DATE + "  text not null);";
	
	private SQLiteDatabase db;
	private static SQLiteDatabase.CursorFactory factory = null;
		
	public TournamentDatesDb(Context ctx) {
		// The file name comes from MatchesDb, so this helper opens that same database file;
		// onCreate runs only when the file is first created at version 1.
		super(ctx, MatchesDb.DATABASE_NAME, factory, 1);
		this.db = getWritableDatabase();
	}
	
	public void close() {
		db.close();
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long createRow(long matchDateNumber, String dateTitle, byte[] libraryImage, String date, 
			String link, String type) {
		Log.i(TAG, "Inserting new row in TournamentDate");
		ContentValues initialValues = new ContentValues();
		initialValues.put(MATCH_DATE_NUM, matchDateNumber);
		initialValues.put(TOURNAMENT_DATE_TITLE, dateTitle);
		initialValues.put(TOURNAMENT_DATE, date);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Rows are matched by matchDateNumber, not _id, so every row with that number is updated.
	 * Nothing changes if none match. The stored date stays when no match of td has a date.
	 */
	public void updateRow(long dateNum, TournamentDate td) {
		Log.i(TAG, "Updating row in TD for turDateNum " + dateNum);
		ContentValues initialValues = new ContentValues();
		initialValues.put(TOURNAMENT_DATE_TITLE, td.getTitle());
		String date = td.getDate();
		if (date != null) {
			initialValues.put(TOURNAMENT_DATE, date);
		}
		// The filter is built by concatenation, e.g. dateNum 3 gives "matchDateNumber=3"; the
		// title is always written, but the date column keeps its stored value when td.getDate() is
		// null.
		db.update(DATABASE_TABLE, initialValues, MATCH_DATE_NUM +"="+dateNum, null);
	}
	
	public List<TournamentDateObj> fetchAllTournamentDates() {
		List<TournamentDateObj> ret = new LinkedList<TournamentDateObj>();
		Cursor c = null;
		try {
			c = db.query(DATABASE_TABLE, new String[] {
					BaseColumns._ID,
					MATCH_DATE_NUM,
					TOURNAMENT_DATE_TITLE,
					TOURNAMENT_DATE}, null, null, null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			// The loop is bounded by getCount, so an empty table yields an empty list without
			// reading any row.
			for (int i = 0; i < numRows; ++i) {
				TournamentDateObj row = new TournamentDateObj();
				// Column 0 is _id only because _ID is first in the projection above; reordering
				// the projection makes this read another column.
				row._Id = c.getLong(0); // get the _id
				row.matchDateNumber = c.getInt(c.getColumnIndex(MATCH_DATE_NUM)); 
				row.tournamentDateTitle = c.getString(c.getColumnIndex(TOURNAMENT_DATE_TITLE)); 
				row.tournamentDate = c.getString(c.getColumnIndex(TOURNAMENT_DATE)); 
				ret.add(row);
				c.moveToNext();
			}
		} catch (SQLException e) {
			// On SQLException the rows already read stay in ret, so the method returns a partial
			// or empty list instead of throwing.
			Log.e("Exception on query", e.toString());
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return ret;
	}
	
	/**
	 * Returns an open cursor over all rows with the same four columns, or null if the query threw;
	 * the caller owns the cursor and must close it.
	 */
	public Cursor GetAllRows() {
		Cursor c = null;
		try {
			c = db.query(DATABASE_TABLE, new String[] {
					BaseColumns._ID,
					MATCH_DATE_NUM,
					TOURNAMENT_DATE_TITLE,
					TOURNAMENT_DATE}, null, null, null, null, null);
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return c;
	}
	
	/**
	 * Inner non-static class, so each instance is tied to a TournamentDatesDb; its fields mirror
	 * the four queried columns.
	 */
	public class TournamentDateObj {
		public long _Id;
		public int matchDateNumber;
		public String tournamentDateTitle;
		public String tournamentDate;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		db.execSQL(DATABASE_TOURNAMENT_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade");
	}
		
}
