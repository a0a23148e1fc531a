/*
 * Keeps the top-scorer ranking in the TOP_SCORERS table of the shared database. The constructor
 * opens a writable handle that every method uses until close(). createRow adds rows one at a time,
 * and updateTopScorer changes goals for a player found by name and team. deleteRows wipes every
 * row at once, and fetchAllTopScorers and GetAllRows read the rows back.
 */
package com.alteria.eliminatorias.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class TopScorersDb extends SQLiteOpenHelper {

    /**
     * Class to hold a row of the TOP_SCORERS table
     *
     */
    public class TopScorer {
    	/**
    	 * TopScorer is a non-static inner class, so code outside this helper needs an instance to
    	 * create one, as in helper.new TopScorer().
    	 */
    	public long _Id;
    	public long position;
    	public String playerName;
    	public String playerTeam;
    	public int playerGoalsScored;
    }

    //The index (key) column name for use in where clauses.
    public static final String POSITION = "position";
    public static final String PLAYER_NAME = "playerName";
    public static final String PLAYER_TEAM = "teamName";
    public static final String PLAYER_GOALS_SCORED = "goalsScored";

    public static final String DATABASE_TABLE = "TOP_SCORERS";
    private static final String TAG = "TopScorersDb";
    
    private static CursorFactory factory = null;
    private SQLiteDatabase db = null;

    /**
     * Opens the shared database for writing.
     * @param ctx the Context within which to work
     */
    public TopScorersDb(Context ctx) {
        // Uses MatchesDb's file name, so this table lives in the same file as matches and news.
        // The handle is opened right away.
        super( ctx, MatchesDb.DATABASE_NAME, factory, 1);
        db = getWritableDatabase();
    }
    
    @Override
    public void close() {
    	db.close();
    }
    
    /**
     * Inserts a top scorer.
     * @return the row id of the new row, or -1 on error
     */
    public long createRow(long position, String playerName, String playerTeam, int playerGoalsScored) {
        Log.i(TAG, "Inserting new row into TOP_SCORERS");
    	ContentValues initialValues = new ContentValues();
        // Neither position nor player is unique, so inserting the same player twice creates two
        // rows. insert returns -1 if a null name or team meets the not-null columns.
        initialValues.put(POSITION, position);
        initialValues.put(PLAYER_NAME, playerName);
        initialValues.put(PLAYER_TEAM, playerTeam);
        initialValues.put(PLAYER_GOALS_SCORED, playerGoalsScored);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    
    public List<TopScorer> fetchAllTopScorers() {

        List<TopScorer> ret = new LinkedList<TopScorer>();

        Cursor cursor = null;
        try {
            // With no ORDER BY, rows come back in SQLite's natural order, not sorted by position.
            cursor = db.query(DATABASE_TABLE, new String[] {BaseColumns._ID, POSITION, PLAYER_NAME, PLAYER_TEAM, PLAYER_GOALS_SCORED}, null, null, null, null, null);
            int numRows = cursor.getCount();
            // On an empty cursor moveToFirst fails, but numRows is 0, so no row is read.
            cursor.moveToFirst();

            for (int i =0; i<numRows; ++i) {
                TopScorer row = new TopScorer();
                // _id is read by index 0 because it is first in the projection.
                row._Id = cursor.getLong(0);
                row.position = cursor.getInt(cursor.getColumnIndex(POSITION));
                row.playerName = cursor.getString(cursor.getColumnIndex(PLAYER_NAME));
                row.playerTeam = cursor.getString(cursor.getColumnIndex(PLAYER_TEAM));
                row.playerGoalsScored = cursor.getInt(cursor.getColumnIndex(PLAYER_GOALS_SCORED));
                ret.add(row);
                cursor.moveToNext();
            }

        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }
    
    /**
     * Convenience routine to return data from this table.
     * @return Cursor pointing to data from table
     */
    public Cursor GetAllRows() {
        Cursor cu = null;
        try {
             // Returned open; the caller closes it and gets null if the query threw SQLException.
             cu =  db.query(DATABASE_TABLE, new String[] {BaseColumns._ID, POSITION, PLAYER_NAME, PLAYER_TEAM, PLAYER_GOALS_SCORED}, null, null, null, null, null);
        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        }
        return cu;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate");
        // Creates only TOP_SCORERS; the other tables are built by NewsDb.onCreate.
        db.execSQL(DATABASE_TOP_SCORERS_CREATE);
    }
    
    /**
     * Public because NewsDb.onCreate also executes it.
     */
    public static final String DATABASE_TOP_SCORERS_CREATE =
            "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
                    POSITION + " integer not null default 0," +
                    PLAYER_NAME +"  text not null," +
                    PLAYER_TEAM +"  text not null," +
                    PLAYER_GOALS_SCORED +"  integer not null);";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade");
    }
    
    /**
     * Finds rows by player name and team, both bound as parameters, and changes only the goal
     * count. position and _id are ignored, and every row with that name and team gets the new
     * count.
     */
    public void updateTopScorer(TopScorer topScorer) {
    	Log.i(TAG, "Updating row in TOP_SCORERS");
		ContentValues cv = new ContentValues();		
    	cv.put(PLAYER_GOALS_SCORED, topScorer.playerGoalsScored);
    	// String.valueOf turns a null name or team into the text "null", so a null field is bound
    	// as that text.
    	db.update(DATABASE_TABLE, cv, PLAYER_NAME+"=? AND "+PLAYER_TEAM+"=?",
    			new String[] {String.valueOf(topScorer.playerName), String.valueOf(topScorer.playerTeam)});
	}
    
    public void deleteRows() {
        // A null where clause deletes every row in the table, leaving it empty for new createRow
        // calls.
        int affectedRows = db.delete(TopScorersDb.DATABASE_TABLE, null, null);
        Log.i(TAG, "The delete affected "+affectedRows+" rows");
    }
}
