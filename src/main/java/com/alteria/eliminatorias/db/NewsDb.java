/*
 * Stores news items in the NEWS table of the shared database and reads them back as NewsDbEntity
 * objects. The constructor opens a writable handle that all methods use until close(). createRow
 * writes the text fields and a formatted date but leaves the image column empty. updateNewsImage
 * later fills the image for rows with the same newsId, and fetchAllNews returns every item,
 * highest id first. This helper's onCreate also builds every table in the file, including those of
 * MatchesDb and TopScorersDb.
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

import com.alteria.eliminatorias.datatypes.NewsData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class NewsDb extends SQLiteOpenHelper {
	
	/**
	 * Static nested and Serializable, so unlike Match and TopScorer it can be created without a
	 * helper instance and serialized on its own. The fixed serialVersionUID keeps the serialized
	 * form compatible while the fields stay the same.
	 */
	public static class NewsDbEntity implements Serializable {
		
		private static final long serialVersionUID = 5032372180334761741L;
		public long _Id;
	    public int newsId;
	    public String headline;
	    public String summary;
	    public String content;
	    public String imageUrl;
	    public String newsSourceUrl;
	    public String newsSource;
	    /**
	     * Raw bytes from the blob column; null until updateNewsImage has stored an image for this
	     * newsId.
	     */
	    public byte[] image;
	    /**
	     * Kept as the formatted text that createRow wrote, not parsed back into a date.
	     */
	    public String date;
	}

    //The index (key) column name for use in where clauses.
    public static final String NEWS_ID = "newsId";
    public static final String NEWS_HEADLINE = "headline";
    public static final String NEWS_SUMMARY = "summary";
    public static final String NEWS_CONTENT = "content";
    public static final String NEWS_IMAGE_URL = "imageUrl";
    public static final String NEWS_SOURCE_URL = "newsSourceUrl";
    public static final String NEWS_SOURCE = "newsSource";
    public static final String NEWS_DATE = "date";
    public static final String NEWS_IMAGE = "image";
    
    /**
     * _id must stay first, because setRowFields reads it by index 0.
     */
    private static final String[] ALL_FIELDS = new String[] {BaseColumns._ID, NEWS_ID, NEWS_HEADLINE, 
    			NEWS_SUMMARY, NEWS_CONTENT, NEWS_IMAGE_URL, NEWS_SOURCE_URL, NEWS_SOURCE, NEWS_DATE, NEWS_IMAGE};
    
    private static final String DATABASE_TABLE = "NEWS";
    private static final String TAG = "NewsDb";

    private static CursorFactory factory = null;
    private SQLiteDatabase db;
    private Context context = null;

    /**
     * Formats dates as day/month/year with 24-hour time. The text is stored as is, so changing the
     * pattern leaves older rows in the old format.
     */
    private SimpleDateFormat sdf;

    /**
     * Opens the shared database for writing.
     * @param ctx the Context within which to work
     */
    public NewsDb(Context ctx) {
        // Uses the same file name and version as the other helpers, so whichever helper first
        // opens a fresh file runs its onCreate. Only this class's onCreate builds all the tables.
        super( ctx, DatabaseCreator.DB_NAME, factory, 1);
        Log.i(TAG, "NewsDb constructor");
        context = ctx;
        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        db = getWritableDatabase();
    }

    @Override
    public void close() {
    	db.close();
    }

    /**
     * Inserts a news item.
     * @return the row id of the new row, or -1 on error
     */
    public long createRow(NewsData news) {
        // Headline and summary are passed through unchanged; their columns are not null, so a null
        // value makes insert return -1.
        Log.i(TAG, "Inserting new row in the News db");
    	ContentValues initialValues = new ContentValues();
        initialValues.put(NEWS_ID, news.getNewsId());
        initialValues.put(NEWS_HEADLINE, news.getHeadline());
        initialValues.put(NEWS_SUMMARY, news.getSummary());
        // Content and image URL are not null too: a missing one is stored empty.
        initialValues.put(NEWS_CONTENT, news.getContent() != null ? news.getContent() : "");
        initialValues.put(NEWS_IMAGE_URL, news.getImageUrl() != null ? news.getImageUrl() : "");
        initialValues.put(NEWS_SOURCE, news.getNewsSource());
        initialValues.put(NEWS_SOURCE_URL, news.getNewsSourceUrl());
        // A null date leaves the column out, so it is stored as NULL and read back as a null
        // string.
        if (news.getDate() != null) {
            initialValues.put(NEWS_DATE, sdf.format(news.getDate().getTime()));
        }
        // The image column is never set here and stays NULL until updateNewsImage writes it.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Fills one entity from the cursor's current row by column name, except _id, which is read by
     * index 0. getBlob gives null for an empty image column.
     */
    private void setRowFields(Cursor cursor, NewsDbEntity row) {
        row._Id = cursor.getLong(0);
        row.newsId = cursor.getInt(cursor.getColumnIndex(NEWS_ID));
        row.headline = cursor.getString(cursor.getColumnIndex(NEWS_HEADLINE));
        row.summary = cursor.getString(cursor.getColumnIndex(NEWS_SUMMARY));
        row.content = cursor.getString(cursor.getColumnIndex(NEWS_CONTENT));
        row.imageUrl = cursor.getString(cursor.getColumnIndex(NEWS_IMAGE_URL));
        row.newsSourceUrl = cursor.getString(cursor.getColumnIndex(NEWS_SOURCE_URL));
        row.newsSource = cursor.getString(cursor.getColumnIndex(NEWS_SOURCE));
        row.date = cursor.getString(cursor.getColumnIndex(NEWS_DATE));
        row.image = cursor.getBlob(cursor.getColumnIndex(NEWS_IMAGE));
    }

    /**
     * Convenience routine to read all elements from the table and return as a list.
     * @return
     */
    public List<NewsDbEntity> fetchAllNews() {

        List<NewsDbEntity> ret = new LinkedList<NewsDbEntity>();

        Cursor cursor = null;
        try {
            // Sorting by newsId descending puts the highest id first: stored ids 3, 7 and 5 come
            // back as 7, 5, 3.
            String order = NEWS_ID + " DESC";
        	cursor = db.query(DATABASE_TABLE, ALL_FIELDS, null, null, null, null, order);
            int numRows = cursor.getCount();
            // With no rows moveToFirst fails, but numRows is 0, so the loop never reads a row.
            cursor.moveToFirst();

            for (int i =0; i<numRows; ++i) {
                NewsDbEntity row = new NewsDbEntity();

                setRowFields(cursor, row);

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
        // The cursor is returned open and unsorted. The caller owns closing it and gets null on
        // SQLException.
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
        Log.i(TAG, "onCreate");
        // Creates all four tables of the shared file in one place: MATCHES and TOP_SCORERS from
        // the other helpers' schema strings, TOURNAMENT_DATES inline, then NEWS. It runs only when
        // this helper is the one that opens a file with no stored version.
        db.execSQL(MatchesDb.DATABASE_CREATE);
        db.execSQL("create table TOURNAMENT_DATES (_id integer primary key autoincrement, matchDateNumber integer not null default 0,dateTitle  text not null,date  text not null);");
        db.execSQL(TopScorersDb.DATABASE_TOP_SCORERS_CREATE);
        db.execSQL(NewsDb.DATABASE_CREATE);
    }

    /**
     * newsId is not declared unique; rowExists is the only check for an existing newsId.
     */
    public static final String DATABASE_CREATE =
            "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
                    NEWS_ID + " integer not null default 0," +
                    NEWS_HEADLINE +"  text not null," +
                    NEWS_SUMMARY +"  text not null," +
                    NEWS_CONTENT +" integer not null default -1," +
                    NEWS_IMAGE_URL + " integer not null default -1," +
                    NEWS_DATE + "  text," +
                    NEWS_SOURCE + "  text," +
                    NEWS_IMAGE + " blob," +
                    NEWS_SOURCE_URL + "  text);";



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All helpers use version 1, so this runs only if that number is raised.
        Log.i(TAG, "onUpgrade");
    }

    /**
     * Checks if a row with the given newsId exists in NewsDb
     * @param newsId
     * @return
     */
    public boolean rowExists(int newsId) {
        Cursor cursor = null;
        try {
            // Counts the rows with this id, so several duplicates still give true. False comes
            // both when none exist and when the query throws.
            cursor = db.query(DATABASE_TABLE, ALL_FIELDS, NEWS_ID+"="+newsId, null, null, null, null);
            int numRows = cursor.getCount();
            if (numRows > 0) {
                return true;
            }
        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Replaces the image blob in every row with this newsId. When no row matches, nothing is
     * written and the log shows 0. Passing null clears the column.
     */
    public void updateNewsImage(int newsId, byte[] image) {
        ContentValues imageValues = new ContentValues();
        imageValues.put(NEWS_IMAGE, image);
        int affectedRows = db.update(DATABASE_TABLE, imageValues, NEWS_ID+"="+newsId, null);
        Log.i(TAG, "Updated " + affectedRows + " rows");
    }
}
