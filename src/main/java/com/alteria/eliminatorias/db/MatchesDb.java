/*
 * Stores and reads football match rows in the MATCHES table of the shared database file. Each
 * instance opens a writable handle in its constructor, and every method runs against that one
 * handle until close(). createRow and updateMatchResult copy fields from a MatchData into
 * ContentValues. The fetch methods walk a query cursor and fill Match objects through
 * setMatchFromCursor. The table's schema is kept here as DATABASE_CREATE but is executed by
 * NewsDb.onCreate, because this helper's own onCreate only logs.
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

import com.alteria.eliminatorias.datatypes.MatchData;
import com.alteria.eliminatorias.utils.ViewUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Opens the file at version 1 with no upgrade steps, so the tables are whatever the onCreate of
 * the first helper to open a fresh file builds.
 */
public class MatchesDb extends SQLiteOpenHelper {

    /**
     * Class to hold a row of the MATCHES table
     *
     */
    public class Match {
    	/**
    	 * Holds the autoincrement _id, which is read from column 0 because ALL_FIELDS lists _id
    	 * first. Match is a non-static inner class, so code outside this helper needs an instance
    	 * to create one, as in helper.new Match().
    	 */
    	public long _Id;
        public int matchDateNumber;
        public int matchId;
        public String country1Name;
        public String country2Name;
        /**
         * The schema default of -1 applies only to inserts that leave the score out, which
         * createRow never does.
         */
        public int country1Score;
        public int country2Score;
        public String matchStadium;
        public String matchReferee;
        public String matchDate;
        public String matchCity;
        public String matchCountry;
    }

    //The index (key) column name for use in where clauses.
    public static final String MATCH_ID = "matchId";
    public static final String MATCH_DATE_NUM = "matchDateNumber";
    public static final String COUNTRY_ONE_NAME = "country1Name";
    public static final String COUNTRY_TWO_NAME = "country2Name";
    public static final String COUNTRY_ONE_SCORE = "country1Score";
    public static final String COUNTRY_TWO_SCORE = "country2Score";
    public static final String MATCH_STADIUM = "matchStadium";
    public static final String MATCH_REFEREE = "matchReferee";
    public static final String MATCH_DATE = "matchDate";
    public static final String MATCH_CITY = "matchCity";
    public static final String MATCH_COUNTRY = "matchCountry";
    /**
     * Every query here uses this projection. Its order matters only for column 0, since all other
     * fields are found by name through getColumnIndex.
     */
    private static final String[] ALL_FIELDS = new String[] {BaseColumns._ID, MATCH_ID, MATCH_DATE_NUM, COUNTRY_ONE_NAME, COUNTRY_TWO_NAME, COUNTRY_ONE_SCORE, COUNTRY_TWO_SCORE, MATCH_DATE, MATCH_REFEREE, MATCH_STADIUM, MATCH_CITY, MATCH_COUNTRY};

    /**
     * The other helpers use the same file name, so the MATCHES, NEWS, TOP_SCORERS and
     * TOURNAMENT_DATES tables live in one database.
     */
    public static final String DATABASE_NAME = DatabaseCreator.DB_NAME;
    private static final String DATABASE_TABLE = "MATCHES";
    private static final String     TAG = "MatchesDb";

    /**
     * Executed by NewsDb.onCreate, not by this class. matchDateNumber is the key for
     * fetchMatchesByDateNumber and deleteRow, and matchId is the key for updates and rowExists,
     * but neither column is declared unique.
     */
    static final String DATABASE_CREATE =
            "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
                    MATCH_DATE_NUM + " integer not null default 0," +
                    MATCH_ID + " integer not null default 0," +
                    COUNTRY_ONE_NAME + "  text not null," +
                    COUNTRY_TWO_NAME + "  text not null," +
                    COUNTRY_ONE_SCORE + " integer not null default -1," +
                    COUNTRY_TWO_SCORE + " integer not null default -1," +
                    MATCH_STADIUM + "  text," +
                    MATCH_REFEREE + "  text," +
                    MATCH_DATE + "  text," +
                    MATCH_CITY + "  text," +
                    MATCH_COUNTRY + "  text);";

    private static CursorFactory factory = null;
    /**
     * Opened once in the constructor and shared by all methods; none of them reopens it after
     * close().
     */
    private SQLiteDatabase db;
    private Context context = null;

    /**
     * Opens the shared database for writing.
     * @param ctx the Context within which to work
     */
    public MatchesDb(Context ctx) {
        // Because this class's onCreate creates nothing, its tables exist only if another helper's
        // onCreate, such as NewsDb's, ran when the file was first opened.
        super( ctx, DATABASE_NAME, factory, 1);
        Log.i(TAG, "MatchesDb Constructor");
        context = ctx;
        // getWritableDatabase runs onCreate when the file has no stored version, and it throws if
        // the file cannot be opened, so every instance holds an open handle from construction on.
        db = getWritableDatabase();
    }
    
    @Override
    public void close() {
    	// Closes only the handle taken in the constructor, after which the other methods cannot
    	// use it.
    	db.close();
    }
    
    /**
     * Inserts a match for the given date number.
     * @return the row id of the new row, or -1 on error
     */
    public long createRow(long matchDateNumber, MatchData match) {
        // The date number comes from the caller, not from the MatchData, and every column is
        // supplied, including both scores.
        Log.i(TAG, "Inserting new row in the MatchesDb");
    	ContentValues initialValues = new ContentValues();
        initialValues.put(MATCH_ID, match.getMatchId());
        initialValues.put(MATCH_DATE_NUM, matchDateNumber);
        initialValues.put(COUNTRY_ONE_NAME, match.getCountry1Name());
        initialValues.put(COUNTRY_TWO_NAME, match.getCountry2Name());
        initialValues.put(COUNTRY_ONE_SCORE, match.getCountry1Score());
        initialValues.put(COUNTRY_TWO_SCORE, match.getCountry2Score());
        initialValues.put(MATCH_CITY, match.getCity());
        initialValues.put(MATCH_COUNTRY, match.getMatchCountry());
        // The date is stored as the text from ViewUtils.getDateFormatedText, the same conversion
        // that updateMatchResult uses, so stored dates share one format.
        initialValues.put(MATCH_DATE, ViewUtils.getDateFormatedText(match.getDate()));
        initialValues.put(MATCH_REFEREE, match.getReferee());
        initialValues.put(MATCH_STADIUM, match.getStadium());
        // insert returns -1 rather than throwing when a row is rejected, for example when a null
        // team name meets a not-null column.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    /**
     * Deletes the rows with the given date number and second team name.
     */
    public void deleteRow(long dateId, String country2Name) {
        // dateId is concatenated as a number, while the team name is bound as a parameter.
        // String.valueOf turns a null name into the text "null", so the bound value is never SQL
        // NULL. Every row matching both conditions is removed, and the count is only logged.
        int delRes = db.delete(DATABASE_TABLE, MATCH_DATE_NUM + " = " + dateId + " AND " + COUNTRY_TWO_NAME + " = ?", new String[] {String.valueOf(country2Name)});
        Log.i(TAG, "The delete affected " + delRes + " rows");
    }

    /**
     * Returns a new list, which is empty when no rows match or the query throws SQLException. With
     * no ORDER BY, rows come in SQLite's natural order; for example, date number 3 with two stored
     * matches yields two Match objects.
     */
    public List<Match> fetchMatchesByDateNumber(int dateNumber) {

        List<Match> ret = new LinkedList<Match>();

        Cursor cursor = null;
        try {
            // dateNumber is an int concatenated straight into the where clause, so no argument
            // binding is used.
            cursor = db.query(DATABASE_TABLE, ALL_FIELDS, MATCH_DATE_NUM + " = " + dateNumber, null, null, null, null);
            int numRows = cursor.getCount();
            // On an empty cursor moveToFirst fails, but numRows is 0, so the loop body never runs.
            cursor.moveToFirst();

            for (int i =0; i<numRows; ++i) {
                Match row = new Match();
                setMatchFromCursor(cursor, row);
                ret.add(row);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        } finally {
            // Runs on both the normal and the exception path; the cursor stays null if the query
            // itself threw.
            if ( cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Reads the cursor's current row. _id is taken by index 0, so ALL_FIELDS must keep _id first,
     * while other columns are found by name. Nullable text columns come back as null.
     */
    private void setMatchFromCursor(Cursor cursor, Match row) {
        row._Id = cursor.getLong(0);
        row.matchId = cursor.getInt(cursor.getColumnIndex(MATCH_ID));
        row.matchDateNumber = cursor.getInt(cursor.getColumnIndex(MATCH_DATE_NUM));
        row.country1Name = cursor.getString(cursor.getColumnIndex(COUNTRY_ONE_NAME));
        row.country2Name = cursor.getString(cursor.getColumnIndex(COUNTRY_TWO_NAME));
        row.country1Score = cursor.getInt(cursor.getColumnIndex(COUNTRY_ONE_SCORE));
        row.country2Score = cursor.getInt(cursor.getColumnIndex(COUNTRY_TWO_SCORE));
        row.matchDate = cursor.getString(cursor.getColumnIndex(MATCH_DATE));
        row.matchReferee = cursor.getString(cursor.getColumnIndex(MATCH_REFEREE));
        row.matchStadium = cursor.getString(cursor.getColumnIndex(MATCH_STADIUM));
        row.matchCity = cursor.getString(cursor.getColumnIndex(MATCH_CITY));
        row.matchCountry = cursor.getString(cursor.getColumnIndex(MATCH_COUNTRY));
    }
    /**
     * Convenience routine to read all elements from the table and return as a list.
     * @return
     */
    public List<Match> fetchAllMatches() {

        // Works like fetchMatchesByDateNumber but without a where clause, so every stored match is
        // returned.
        List<Match> ret = new LinkedList<Match>();

        Cursor cursor = null;
        try {
            cursor = db.query(DATABASE_TABLE, ALL_FIELDS, null, null, null, null, null);
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            for (int i =0; i<numRows; ++i) {
                Match row = new Match();

                setMatchFromCursor(cursor, row);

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
        // Unlike the fetch methods, this returns the cursor still open. The caller must close it,
        // and it gets null if the query threw SQLException.
        Cursor cu = null;
        try {
             cu =  db.query(DATABASE_TABLE, ALL_FIELDS, null, null, null, null, null);
        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        }
        return cu;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates no tables; NewsDb.onCreate builds MATCHES along with the rest.
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All helpers on this file use version 1, so this runs only if that number is raised.
        Log.i(TAG, "onUpgrade");
    }
    
    /**
     * Rewrites the scores, venue, referee and date of every row whose matchId equals the given
     * one. Team names and the date number keep their inserted values. The row count from update is
     * discarded, so an unknown matchId changes nothing without notice.
     */
    public void updateMatchResult(MatchData matchResult) {
    	Log.i(TAG, "Updating row in MatchesResult for matchId " + matchResult.getMatchId());
		ContentValues cv = new ContentValues();		
    	cv.put(MatchesDb.COUNTRY_ONE_SCORE, matchResult.getCountry1Score());
    	cv.put(MatchesDb.COUNTRY_TWO_SCORE, matchResult.getCountry2Score());
    	cv.put(MatchesDb.MATCH_CITY, matchResult.getCity());
    	cv.put(MatchesDb.MATCH_COUNTRY, matchResult.getMatchCountry());
    	cv.put(MatchesDb.MATCH_REFEREE, matchResult.getReferee());
    	cv.put(MatchesDb.MATCH_STADIUM, matchResult.getStadium());
    	cv.put(MatchesDb.MATCH_DATE, ViewUtils.getDateFormatedText(matchResult.getDate()));

    	db.update(DATABASE_TABLE, cv, MATCH_ID+"="+matchResult.getMatchId(), null);
	}
    /**
     * Checks if a row with the given matchId exists in MatchesDb
     * @param matchId
     * @return
     */
    public boolean rowExists(int matchId) {
        Cursor cursor = null;
        try {
            // Loads all columns only to count them, so any count above zero returns true,
            // including several rows sharing one matchId.
            cursor = db.query(DATABASE_TABLE, ALL_FIELDS, MatchesDb.MATCH_ID+"="+matchId, null, null, null, null);
            int numRows = cursor.getCount();
            if (numRows > 0) {
                // Returning from inside try still runs the finally block, so the cursor is closed
                // on this path too.
                return true;
            }
        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }
        // Also reached when the query throws SQLException, so an error reads the same as "not
        // found".
        return false;
    }
    
}
