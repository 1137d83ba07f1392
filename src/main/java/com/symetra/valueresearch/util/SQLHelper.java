/*
 * Owns the app's SQLite database: a single news table built from a column template, plus the
 * queries the feed loader and the screens run against it. Rows are read back into FeedItem by
 * column position, so the column order in the template and the index order in every FeedItem
 * construction here must stay in step. TITLE is the primary key, and single-item lookups and the
 * favorite and read updates identify an article by its title.
 */
package com.symetra.valueresearch.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symetra.valueresearch.bean.FeedItem;

import java.util.ArrayList;

public class SQLHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "SonuValueResearch.db";
	private static final int DATABASE_VERSION = 1;
	
	public static final class FIELDS {
		public static final String _PUBDATE = "PUBDATE";
		public static final String _SOURCE = "SOURCE";
		public static final String _CATEGORY = "CATEGORY";
		public static final String _TITLE = "TITLE";
		public static final String _DESCRIPTION = "SHORTDESCRIPTION";
		public static final String _TARGET_URL = "TARGETURL";
		public static final String _IMAGE_URL = "IMAGEURL";
		public static final String _THUMBNAIL_URL = "THUMBNAILURL";		
		public static final String _ISREAD = "ISREAD";
		public static final String _ISFAV = "ISFAV";
	}
	
	/**
	 * %s takes the table name; columns 0 to 9 are in the order the cursor readers below expect,
	 * and ISREAD and ISFAV default to 0 when not supplied.
	 */
	private static final String _CREATE_TABLE_TEMPLATE = 
			"CREATE TABLE " + "%s"
			+ " ("
			+ FIELDS._PUBDATE + " NUMERIC,"
			+ FIELDS._SOURCE + " TEXT,"
			+ FIELDS._CATEGORY + " TEXT,"
			+  FIELDS._TITLE + " TEXT PRIMARY KEY,"
			+ FIELDS._DESCRIPTION + " TEXT,"
			+ FIELDS._TARGET_URL + " TEXT,"
			+ FIELDS._IMAGE_URL + " TEXT,"
			+ FIELDS._THUMBNAIL_URL + " TEXT,"
			+ FIELDS._ISREAD + " INTEGER DEFAULT 0,"
			+ FIELDS._ISFAV + " INTEGER DEFAULT 0"
			+ ")";
	
	public static final String _TABLE_MASTER = "NEWSMASTER";
	public static final String _CRETAE_TABLE_MASTER =  String.format(_CREATE_TABLE_TEMPLATE, _TABLE_MASTER);

	public SQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		System.out.println("entered onCreate()");
		db.execSQL(_CRETAE_TABLE_MASTER);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		System.out.println("entered onUpgrade()");
		onCreate(db);
		
	}
	
	/**
	 * Returns the row with this exact title, or null when there is none; the loop reads only the
	 * first row.
	 */
	public FeedItem getFeedItemOf(String tableName, String title) {
		
		String where = SQLHelper.FIELDS._TITLE +"=?";		
		FeedItem fi = null;	
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.query(tableName, null, where, new String[] {String.valueOf(title)}, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {	
			fi = new FeedItem(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(6), cursor.getString(7), 
					cursor.getInt(8) == 1,  cursor.getInt(9) == 1 );			
					
			break;
		}		
		cursor.close();		
		return fi;
		
	}
	
	/**
	 * A null category or ALL returns every row, Favorites returns rows with ISFAV 1, and any other
	 * value matches as a substring, so "India" also matches a category such as "India Business".
	 * Rows come newest first, except that any row dated exactly latestPubDate is moved to the
	 * front.
	 */
	public ArrayList<FeedItem> getAllArticles( String category, String tableName, long latestPubDate) {
		
		System.out.println("getAllArticles: "+category+", "+tableName+","+latestPubDate);		
		
		ArrayList<FeedItem> articles = new ArrayList<FeedItem>();
		SQLiteDatabase db = getReadableDatabase();
		
		String where = null;
		String[] whereArgs = null;
		
		if(category != null){
		
		if(Sources.Label_Favorites.equals(category)){			
			where = SQLHelper.FIELDS._ISFAV+"=1";
		} else if(Sources._ALL.equals(category)){
			where = null;
		} else {
		   where = SQLHelper.FIELDS._CATEGORY+" like ?";
		   whereArgs = new String[] {"%"+category+"%"};
		}
		
		}
		
		String orderBy = SQLHelper.FIELDS._PUBDATE + " DESC";
		Cursor cursor = db.query(tableName, null, where, whereArgs, null, null, orderBy);
		cursor.moveToFirst();
		
		System.out.println("Total DB Records count: "+cursor.getCount());
		
		while (!cursor.isAfterLast()) {
			
			FeedItem fi = new FeedItem(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8) == 1,
					cursor.getInt(9) == 1);
			
			if(fi.getPubDate() == latestPubDate){
				// Inserting at index 0 reverses rows that share that date: with A and B both at
				// latestPubDate and read in that order, B ends up before A.
				articles.add(0, fi);
			}else{
				articles.add(fi);
			}
			
			cursor.moveToNext();
		}
		
		cursor.close();				
		return articles;		
	}

	/**
	 * ISFAV is not set, so new rows start as non-favorites; returns the new row id, or -1 when the
	 * insert fails, e.g. on a repeated title.
	 */
	public long insertArticle(FeedItem item, String db_Table) {
		
		ContentValues cv = new ContentValues();
		cv.put(FIELDS._SOURCE, item.getFeedSource());
		cv.put(FIELDS._PUBDATE, item.getPubDate());
		cv.put(FIELDS._CATEGORY, item.getCategory());
		cv.put(FIELDS._TITLE, item.getTitle());		
		cv.put(FIELDS._DESCRIPTION, item.getDescription());
		cv.put(FIELDS._TARGET_URL, item.getTargetURL());
		cv.put(FIELDS._IMAGE_URL, item.getImageURL());
		cv.put(FIELDS._THUMBNAIL_URL, item.getThumbnailURL());
		cv.put(FIELDS._ISREAD, item.isRead() ? 1 : 0);		
		
		SQLiteDatabase db = getWritableDatabase();		
		
		long id = db.insert(db_Table, null, cv);		
		
		return id;
		
	}	
	
	/**
	 * Returns the newest row by PUBDATE for an exact source and category match, or null when there
	 * is none; FeedLoader uses its date to find where already stored items begin.
	 */
	public FeedItem getLatestItemOf(String source, String category) {
		
		FeedItem fi = null;	
		SQLiteDatabase db = getReadableDatabase();		
		String orderBy = SQLHelper.FIELDS._PUBDATE + " DESC";		
		
		String where = SQLHelper.FIELDS._SOURCE+ "=? and "
				          +SQLHelper.FIELDS._CATEGORY + "=?";
		
		Cursor cursor = db.query(SQLHelper._TABLE_MASTER, null, where, 
				                                    new String[] {source, category}, null, null, orderBy);
		
		if (cursor.moveToFirst()) {						
			
				fi = new FeedItem(cursor.getLong(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), cursor.getString(7), 
						cursor.getInt(8) == 1,  cursor.getInt(9) == 1 );			
						
		}				
		cursor.close();
		return fi;
	}
	
	/**
	 * Sets or clears the favorite flag on the row with this title. The flag is built into the SQL
	 * text as 0 or 1 while the title is bound as an argument, and failures are printed rather than
	 * thrown.
	 */
	public void addFavorite(FeedItem feedItem, boolean isFav) {
		String query = "update "+SQLHelper._TABLE_MASTER+ 
				                " set "+SQLHelper.FIELDS._ISFAV+"="+(isFav ? 1 : 0)+
				                " where "+SQLHelper.FIELDS._TITLE+"=?";
		try {
			SQLiteDatabase	db = this.getWritableDatabase();
			db.execSQL(query, new Object[] {String.valueOf(feedItem.getTitle())});			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the item's current isRead value, so the caller sets it on the FeedItem first; no row
	 * changes unless a stored title matches.
	 */
	public void makeRead(FeedItem feedItem) {
		
		String query = "update "+SQLHelper._TABLE_MASTER+ 
				                " set "+SQLHelper.FIELDS._ISREAD+"="+(feedItem.isRead() ? 1 : 0)+
				                " where "+SQLHelper.FIELDS._TITLE+"=?";
		
		try {
			SQLiteDatabase	db = this.getWritableDatabase();
			db.execSQL(query, new Object[] {String.valueOf(feedItem.getTitle())});			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ALL comes first, followed by each distinct stored category; a null category in any row
	 * appears as a null entry.
	 */
	public String[] getCategoryList() {
		
		String query = "select DISTINCT "+SQLHelper.FIELDS._CATEGORY +" from "+SQLHelper._TABLE_MASTER ;
		SQLiteDatabase db = getReadableDatabase();		
		Cursor cursor = db.rawQuery(query, null);
		ArrayList<String> list = new ArrayList<String>();
		list.add(Sources._ALL);
		while(cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list.toArray(new String[list.size()]);		
	}
	
	public void deleteDataOlderThan(long time) {
		
		String where = SQLHelper.FIELDS._PUBDATE + "="+time;		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(SQLHelper._TABLE_MASTER, null, where, null, null, null, null);		
		System.out.println("Total records to be deleted: "+ cursor.getCount());
		cursor.close();
		
		// The strict less-than keeps rows dated exactly at time.
		String query = "delete from "+SQLHelper._TABLE_MASTER+ 
                          " where "+SQLHelper.FIELDS._PUBDATE+"<"+time;		
		db = this.getWritableDatabase();
		db.execSQL(query);
		
		db = getReadableDatabase();
		cursor = db.query(SQLHelper._TABLE_MASTER, null, where, null, null, null, null);		
		System.out.println("Total records deleted: "+ cursor.getCount());		
		cursor.close();
		
	}
	
}
