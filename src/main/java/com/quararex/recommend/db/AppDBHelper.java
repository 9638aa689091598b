/*
 * Stores three kinds of local data in one SQLite database: download records keyed by appkey,
 * bitmaps cached as PNG blobs keyed by URL, and app catalog rows keyed by appid. A nested
 * SQLiteOpenHelper builds the schema, and on any version change it drops and rebuilds every table,
 * so stored data does not survive an upgrade. The constructor opens one writable handle that all
 * methods share; after close(), most methods see isOpen() false and return false or null without
 * touching the database. None of the tables has a unique key on its lookup column, so writers
 * follow a pattern of looking up, then updating or inserting. Readers turn each cursor row into
 * model objects.
 */
package com.quararex.recommend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppInfoList;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.model.DownloadInfoList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AppDBHelper
{
	/**
	 * File name given to SQLiteOpenHelper, which keeps the database under this name in the app's
	 * private database directory.
	 */
	public static final String DATABASE_NAME = "sn_rmd.db";
    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade drops and recreates
     * all three tables, discarding every stored download, image and app row.
     */
    public static final int    DATABASE_VERSION = 4; 

    /**
     * Columns of r_downloaded. Rows are matched by appkey, not by this autoincrement id, which no
     * method reads back into a DownloadInfo.
     */
    public static final String DOWNLOAD_KEY_ID = "id";
    public static final String DOWNLOAD_KEY_COOKIE = "cookie";
    public static final String DOWNLOAD_KEY_APPKEY = "appkey";
    public static final String DOWNLOAD_KEY_PKGNAME = "pkgname";
    public static final String DOWNLOAD_KEY_PKGVERSION = "pkgversion";
    public static final String DOWNLOAD_KEY_APPTITLE = "apptitle";
    public static final String DOWNLOAD_KEY_FILENAME = "filename";
    public static final String DOWNLOAD_KEY_FILESIZE = "filesize";
    public static final String DOWNLOAD_KEY_DOWNLOADED_SIZE = "downloadedsize";
    public static final String DOWNLOAD_KEY_DOWNDATE = "downloaddate";
    public static final String DOWNLOAD_KEY_FILEURL = "fileurl";
    public static final String DOWNLOAD_KEY_FILEPATH = "filepath";
    public static final String DOWNLOAD_KEY_STATUS = "status";
    public static final String DOWNLOAD_KEY_WIFIDOWNLOAD = "wifidownload";
    
	/**
	 * Columns of r_image. The URL is the lookup key, and the size column holds the byte count of
	 * the PNG stored in the blob column.
	 */
	public static final String IMAGE_KEY_URL = "imageurl";
	public static final String IMAGE_KEY_IMAGEBLOB = "imageblob";
	public static final String IMAGE_KEY_SIZE = "imagesize";
	
	/**
	 * Columns of r_appinfo. appid is the key used by the add, update, delete-by-id and getAppInfo
	 * methods.
	 */
	public static final String APPINFO_KEY_ID = "appid";
	public static final String APPINFO_KEY_ISBRIEF = "isbrief";
	public static final String APPINFO_KEY_ISNEW = "isnew";
	public static final String APPINFO_KEY_NAME = "name";
	public static final String APPINFO_KEY_AUTHOR = "author";
	public static final String APPINFO_KEY_DESC = "desc";
	public static final String APPINFO_KEY_SIZE = "size";
	public static final String APPINFO_KEY_SORTNO = "sortno";
	public static final String APPINFO_KEY_ICONURL = "iconurl";
	public static final String APPINFO_KEY_DOWNLOADURL = "downurl";
	public static final String APPINFO_KEY_PKGNAME = "pkgname";
	public static final String APPINFO_KEY_PKGVERCODE = "pkgversioncode";
	public static final String APPINFO_KEY_LANGUAGE = "language";
	public static final String APPINFO_KEY_PKGVERSIONNAME = "pkgversionname";
	public static final String APPINFO_KEY_VERSION = "version";
	public static final String APPINFO_KEY_CREATETIME = "createtime";
	public static final String APPINFO_KEY_SCREENSHOTURL = "screenshoturl";
	public static final String APPINFO_KEY_DOWNLOADNUM = "downnum";
	public static final String APPINFO_KEY_PKGSIZE = "pkgsize";
	
    /**
     * Table names shared by the CREATE, DROP and DELETE statements and by every query, so a rename
     * here changes all of them together.
     */
    public static final String TABLE_DOWNLOAD = "r_downloaded";
    public static final String TABLE_IMAGE = "r_image";
    public static final String TABLE_APPINFO = "r_appinfo";
    
    /**
     * DELETE statements empty a table but keep its schema, unlike the DROP statements used on
     * upgrade.
     */
    private static final String DELETE_TABLE_DOWNLOAD = "DELETE FROM " + TABLE_DOWNLOAD;
    private static final String DELETE_TABLE_IMAGE = "DELETE FROM " + TABLE_IMAGE;
    private static final String DELETE_TABLE_APPINFO = "DELETE FROM " + TABLE_APPINFO;
    
    
    /**
     * Schema for download records. appkey and apptitle are NOT NULL, so a DownloadInfo with null
     * in either field makes db.insert report -1 and insertDownloadInfo return false. appkey is not
     * unique, so one row per key holds only while writes go through addDownloadInfo.
     */
    private static final String TABLE_DOWNLOAD_CREATE_SQL = "CREATE TABLE IF NOT EXISTS  "
			+ TABLE_DOWNLOAD
			+ "( "
			+ DOWNLOAD_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DOWNLOAD_KEY_COOKIE
			+ " INTENGER ,"
			+ DOWNLOAD_KEY_APPKEY
			+ " VARCHAR(256) "
			+ "NOT NULL, "
			+ DOWNLOAD_KEY_PKGNAME
			+ " VARCHAR(64), "
			+ DOWNLOAD_KEY_PKGVERSION
			+ " INTEGER, "
			+ DOWNLOAD_KEY_APPTITLE
			+ " VARCHAR(256) "
			+ "NOT NULL, "
			+ DOWNLOAD_KEY_FILENAME
			+ " VARCHAR(256), "
			+ DOWNLOAD_KEY_FILESIZE
			+ " INTEGER, "
			+ DOWNLOAD_KEY_DOWNLOADED_SIZE
			+ " INTEGER, "
			+ DOWNLOAD_KEY_DOWNDATE
			+ " INTEGER, "
			+ DOWNLOAD_KEY_FILEURL
			+ " VARCHAR(256), "
			+ DOWNLOAD_KEY_FILEPATH
			+ " VARCHAR(256),"
			+ DOWNLOAD_KEY_STATUS
			+ " INTEGER,"
			+ DOWNLOAD_KEY_WIFIDOWNLOAD
			+ " INTEGER)";

	/**
	 * Schema for the image cache. There is no primary key or unique index on imageurl, so one row
	 * per URL holds only while writes go through addImageInfo; getImageInfo reads the first
	 * matching row.
	 */
	private static final String TABLE_IMAGE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS  "
			+ TABLE_IMAGE
			+ "( "
			+ IMAGE_KEY_URL
			+ " VARCHAR(1024) "
			+ "NOT NULL, "
			+ IMAGE_KEY_IMAGEBLOB
			+ " BLOB , "
			+ IMAGE_KEY_SIZE
			+ " INTEGER )";

	/**
	 * Schema for the app catalog. appid is NOT NULL but not unique, and pkgversioncode is declared
	 * as text yet read back with getInt, which relies on SQLite converting numeric text to an
	 * integer.
	 */
	private static final String TABLE_APPINFO_CREATE_SQL = "CREATE TABLE IF NOT EXISTS  "
			+ TABLE_APPINFO
			+ "( "
			+ APPINFO_KEY_ID
			+ " VARCHAR(64) "
			+ "NOT NULL, "
			+ APPINFO_KEY_ISBRIEF
			+ " INTEGER, "
			+ APPINFO_KEY_ISNEW
			+ " INTEGER, "
			+ APPINFO_KEY_NAME
			+ " VARCHAR(256)  , "
			+ APPINFO_KEY_DESC
			+ " VARCHAR(2048)  , "
			+ APPINFO_KEY_AUTHOR
			+ " VARCHAR(256)  , "
			+ APPINFO_KEY_SORTNO
			+ " INTEGER, "
			+ APPINFO_KEY_PKGNAME
			+ " VARCHAR(128) , "
			+ APPINFO_KEY_PKGVERCODE
			+ " VARCHAR(64) , "
			+ APPINFO_KEY_ICONURL
			+ " VARCHAR(256)  , "
			+ APPINFO_KEY_DOWNLOADURL
			+ " VARCHAR(256)  , "
			+ APPINFO_KEY_SIZE
			+ " VARCHAR(64) , "
			+ APPINFO_KEY_LANGUAGE
			+ " VARCHAR(64) , "
			+ APPINFO_KEY_VERSION
			+ " INTEGER, "
			+ APPINFO_KEY_CREATETIME
			+ " VARCHAR(64)  , "
			+ APPINFO_KEY_SCREENSHOTURL
			+ " VARCHAR(2048)  , "
			+ APPINFO_KEY_DOWNLOADNUM
			+ " INTEGER, "
			+ APPINFO_KEY_PKGVERSIONNAME
			+ " VARCHAR(64)  , "
			+ APPINFO_KEY_PKGSIZE
			+ " VARCHAR(16) )";

	/**
	 * Projection for download queries. Readers find columns by name with getColumnIndex, so the
	 * order here does not matter, but every column a reader uses must be listed.
	 */
	private static final String[] DOWNLOAD_COLS = new String[] {
			DOWNLOAD_KEY_ID, DOWNLOAD_KEY_COOKIE, DOWNLOAD_KEY_APPKEY,
			DOWNLOAD_KEY_APPTITLE, DOWNLOAD_KEY_PKGNAME,
			DOWNLOAD_KEY_PKGVERSION, DOWNLOAD_KEY_FILENAME,
			DOWNLOAD_KEY_FILESIZE, DOWNLOAD_KEY_DOWNDATE,
			DOWNLOAD_KEY_DOWNLOADED_SIZE, DOWNLOAD_KEY_FILEURL,
			DOWNLOAD_KEY_FILEPATH, DOWNLOAD_KEY_STATUS,
			DOWNLOAD_KEY_WIFIDOWNLOAD };
	/**
	 * Projection for images. It includes the blob, so even the existence check in addImageInfo
	 * loads the stored bytes.
	 */
	private static final String[] IMAGE_COLS = new String[] { IMAGE_KEY_URL,
			IMAGE_KEY_IMAGEBLOB, IMAGE_KEY_SIZE, };
	/**
	 * Projection for app rows. getAppInfoFromCursor reads every column here by name; removing one
	 * would make getColumnIndex return -1 and the read for that field would fail.
	 */
	private static final String[] APPINFO_COLS = new String[] {
			APPINFO_KEY_ID, APPINFO_KEY_ISNEW, APPINFO_KEY_ISBRIEF,
			APPINFO_KEY_NAME, APPINFO_KEY_AUTHOR, APPINFO_KEY_DESC,
			APPINFO_KEY_SORTNO, APPINFO_KEY_ICONURL, APPINFO_KEY_DOWNLOADURL,
			APPINFO_KEY_PKGVERCODE, APPINFO_KEY_PKGNAME,
			APPINFO_KEY_LANGUAGE, APPINFO_KEY_PKGVERSIONNAME,
			APPINFO_KEY_VERSION, APPINFO_KEY_CREATETIME,
			APPINFO_KEY_SCREENSHOTURL, APPINFO_KEY_DOWNLOADNUM,
			APPINFO_KEY_PKGSIZE, };
	/**
	 * Single-column projections for the package-name and id listings, so those queries do not load
	 * the long description and screenshot text.
	 */
	private static final String[] APPINFO_NAME_COLS = new String[] { APPINFO_KEY_PKGNAME };
	private static final String[] APPINFO_ID_COLS = new String[] { APPINFO_KEY_ID };
	
    /**
     * Shared handle set in the constructor. It stays non-null after close(), which is why methods
     * test isOpen() as well as null.
     */
    private SQLiteDatabase db;
    /**
     * The helper that owns schema creation and upgrade; the handle is always obtained through it.
     */
    private final DBOpenHelper dbOpenHelper;

    /**
     * Owns the schema. SQLiteOpenHelper calls onCreate when the file has no schema version yet,
     * and onUpgrade when the stored version is lower than DATABASE_VERSION.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper
    {
        public DBOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates database the first time we try to open it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	// SQLiteOpenHelper runs onCreate inside a transaction. Because the exception is caught
        	// here, statements that succeeded before a failure still commit, and the version is
        	// still recorded.
        	try{
        		db.execSQL(TABLE_DOWNLOAD_CREATE_SQL);
        		db.execSQL(TABLE_IMAGE_CREATE_SQL);
        		db.execSQL(TABLE_APPINFO_CREATE_SQL);
        	} catch (SQLException e) {
        		e.printStackTrace();
        	}
        }

        /**
         * Only delegates to the default behaviour; nothing extra runs on each open.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
        	super.onOpen(db);
        }
        
        /**
         * Called when we need to update the database.
         *
         * @param db Database
         * @param oldVersion Old schema version
         * @param newVersion New schema version
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// oldVersion and newVersion are ignored. Every upgrade drops all three tables and
        	// reruns onCreate; going from 3 to 4, for example, leaves three empty tables.
        	try{
	            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_DOWNLOAD);
	            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_IMAGE);
	            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_APPINFO);
	            // Reuses onCreate so the upgraded schema always matches the CREATE strings;
	            // failures inside it are caught by onCreate's own handler.
	            onCreate(db);
        	} catch (SQLException e) {
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * Class constructor
     * @param context
     */
    public AppDBHelper(Context context) {
    	// Opening here means every public method can rely on db being set once the constructor
    	// returns. getWritableDatabase may create or upgrade the file during this call, and its
    	// exceptions propagate out of the constructor.
    	dbOpenHelper = new DBOpenHelper(context);
    	open();
    }
    
    /**
     * This method will open or create the database, and create the tables if needed.
     */
    private void open() {
    	db = null;
    	db = dbOpenHelper.getWritableDatabase();
    }
    
    /**
     * This method will close the database.
     */
    public void close() {    	
    	// The null test guards the case where no handle was ever obtained. The field is not
    	// cleared, so isOpen() still works after closing and reports false.
    	if(db != null)
    		db.close();
    }
    
    /**
     * Dereferences db directly, relying on the constructor having assigned it.
     */
    public boolean isOpen() {
    	return db.isOpen();
    }
    
	/**
	 * Empties the three tables in order. If one statement throws, the ones after it are skipped;
	 * an error on the download table, for example, leaves image and app rows in place.
	 */
	public void deleteTables() {		
		try {
			db.execSQL(DELETE_TABLE_DOWNLOAD);
			db.execSQL(DELETE_TABLE_IMAGE);
			db.execSQL(DELETE_TABLE_APPINFO);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Adds a new download row with the current time as its date. Success means insert returned a
     * positive row id; insert reports failures such as a NOT NULL violation as -1.
     */
    public boolean insertDownloadInfo(DownloadInfo dInfo)
    {
    	boolean bRet = false;
    	if(db == null || !db.isOpen()) {
    		bRet = false;
    	} else {   	
	    	if(dInfo == null)
	    		bRet = false;
	    	else {
		    	ContentValues initialValues = new ContentValues();
		    	initialValues.put(DOWNLOAD_KEY_COOKIE, dInfo.nCookie);
		    	initialValues.put(DOWNLOAD_KEY_APPKEY, dInfo.strAppKey);
		    	initialValues.put(DOWNLOAD_KEY_APPTITLE, dInfo.strFileTitle);
		    	initialValues.put(DOWNLOAD_KEY_PKGNAME, dInfo.strPkgName);
		    	initialValues.put(DOWNLOAD_KEY_PKGVERSION, dInfo.nPkgVersionCode);
		    	initialValues.put(DOWNLOAD_KEY_FILENAME, dInfo.strFileName);
		    	initialValues.put(DOWNLOAD_KEY_FILESIZE, dInfo.nFileSize);
		    	initialValues.put(DOWNLOAD_KEY_DOWNLOADED_SIZE, dInfo.nFileDownloadedSize);
		    	// The date is taken at write time, not from dInfo, so every full update also moves
		    	// it forward.
		    	initialValues.put(DOWNLOAD_KEY_DOWNDATE, System.currentTimeMillis());
		    	initialValues.put(DOWNLOAD_KEY_FILEURL, dInfo.strFileUrl);
		    	initialValues.put(DOWNLOAD_KEY_FILEPATH, dInfo.strLocalPath);
		    	initialValues.put(DOWNLOAD_KEY_STATUS, dInfo.nStatus);
		    	// Booleans are stored as 1 or 0, and getAllDownloadList reads only 1 back as true.
		    	initialValues.put(DOWNLOAD_KEY_WIFIDOWNLOAD, dInfo.bWiFiDownload ? 1 : 0);
		
		    	try {
		    		bRet = (db.insert(TABLE_DOWNLOAD, null, initialValues) > 0);
		    	} catch (SQLException e) {
		    		e.printStackTrace();
		    	}
	    	}
    	}
    	return bRet;
    }
    
    /**
     * Deletes every row whose appkey matches and returns true when at least one row was removed.
     * String.valueOf turns a null key into the text "null", which matches only rows stored with
     * that literal text.
     */
    public boolean deleteDownloadInfo(String strAppKey)
    {
    	boolean  bRet = false;
    	if(db == null || !db.isOpen()) {
    		bRet = false;
    	} else {
	    	try {
	    		bRet = ( db.delete(TABLE_DOWNLOAD, DOWNLOAD_KEY_APPKEY + "=?", new String[] { String.valueOf(strAppKey) }) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bRet;
    }
    
    /**
     * Returns false when the table was already empty as well as on failure, because delete then
     * reports zero rows.
     */
    public boolean deleteAllDownloadInfo()
    {
    	boolean bRet = false;
    	if(db == null || !db.isOpen()) {
    		bRet = false;
    	} else {
	    	try {
	    		bRet = (db.delete(TABLE_DOWNLOAD, null, null) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bRet;
    }
    
    
    /**
     * Overwrites all columns, including the download date, in every row with dInfo's appkey.
     * Returns false when no row matched, for example for a key that was never inserted.
     */
    public boolean updateDownloadInfo(DownloadInfo dInfo)
    {
    	boolean bRet = false;
    	if(db == null || !db.isOpen()) {
    		bRet = false;
    	} else {
	    	if(dInfo == null)
	    		bRet = false;
	    	else {
		    	ContentValues initialValues = new ContentValues();
		    	initialValues.put(DOWNLOAD_KEY_COOKIE, dInfo.nCookie);
		    	initialValues.put(DOWNLOAD_KEY_APPKEY, dInfo.strAppKey);
		    	initialValues.put(DOWNLOAD_KEY_APPTITLE, dInfo.strFileTitle);
		    	initialValues.put(DOWNLOAD_KEY_PKGNAME, dInfo.strPkgName);
		    	initialValues.put(DOWNLOAD_KEY_PKGVERSION, dInfo.nPkgVersionCode);
		    	initialValues.put(DOWNLOAD_KEY_FILENAME, dInfo.strFileName);
		    	initialValues.put(DOWNLOAD_KEY_FILESIZE, dInfo.nFileSize);
		    	initialValues.put(DOWNLOAD_KEY_DOWNLOADED_SIZE, dInfo.nFileDownloadedSize);
		    	initialValues.put(DOWNLOAD_KEY_DOWNDATE, System.currentTimeMillis());
		    	initialValues.put(DOWNLOAD_KEY_FILEURL, dInfo.strFileUrl);
		    	initialValues.put(DOWNLOAD_KEY_FILEPATH, dInfo.strLocalPath);
		    	initialValues.put(DOWNLOAD_KEY_STATUS, dInfo.nStatus);
		    	initialValues.put(DOWNLOAD_KEY_WIFIDOWNLOAD, dInfo.bWiFiDownload ? 1 : 0);
		
		    	try {
			    	bRet = (db.update(
			    						TABLE_DOWNLOAD, 
			    						initialValues, 
			    						DOWNLOAD_KEY_APPKEY + "=?", 
			    						new String[] { String.valueOf(dInfo.strAppKey) }) > 0 );
		    	} catch (SQLException e) {
		    		e.printStackTrace();
		    	}
	    	}
    	}
    	return bRet;
    }
    
    /**
     * Changes only downloadedsize for the matching rows, leaving status, date and the other
     * columns as they were. Returns false when no row has this key.
     */
    public boolean updateDownloadInfo(String strAppKey, long nDownSize)
    {
    	boolean bRet = false;
    	if(db == null || !db.isOpen()) {
    		bRet = false;
    	} else {
	    	ContentValues initialValues = new ContentValues();
	    	initialValues.put(DOWNLOAD_KEY_DOWNLOADED_SIZE, nDownSize);
	    	try {
		    	bRet = (db.update(
		    						TABLE_DOWNLOAD, 
		    						initialValues, 
		    						DOWNLOAD_KEY_APPKEY + "=?", 
		    						new String[] { String.valueOf(strAppKey) }) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bRet;
    }
    
    /**
     * Looks up rows by appkey, then updates or inserts. bRet reflects only the open check and the
     * lookup: the booleans returned by updateDownloadInfo and insertDownloadInfo are not used, so
     * true does not by itself show that a row changed.
     */
    public boolean addDownloadInfo(DownloadInfo dInfo) {
    	boolean bRet = true;
    	if(db == null || !db.isOpen()) {
    		bRet = false;
    		Log.d("Rmd1.0.5", "addDownloadInfo, but db is not open");
    	} else {
	    	Cursor mCursor = null;
	    	try {
	    		mCursor = db.query(TABLE_DOWNLOAD, DOWNLOAD_COLS, DOWNLOAD_KEY_APPKEY + "=?", new String[] { String.valueOf(dInfo.strAppKey) }, null, null, null, null);
	    		// Any count above zero takes the update path, including a count of 2 from
	    		// duplicate rows, and the update then rewrites both.
	    		if(mCursor.getCount() > 0) {
	    			updateDownloadInfo(dInfo);
	    		} else {
	    			insertDownloadInfo(dInfo);
	    		}
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    		bRet = false;
	    	} finally {
	    		// The finally block closes the cursor on both the normal path and the exception
	    		// path.
	    		if ((mCursor != null) && (!mCursor.isClosed())) {
					mCursor.close();
				}
	    	}
    	}
    	return bRet;
    }
    
    /**
     * Returns null when the database is closed; otherwise returns a list, which is empty when the
     * table has no rows. Text columns that come back null become empty strings, and numeric
     * columns read as 0 when NULL.
     */
    public DownloadInfoList getAllDownloadList() {
    	DownloadInfoList downList = null;
    	if(db == null || !db.isOpen()) {
    		Log.d("Rmd1.0.5", "getAllDownloadList, but db is not open");
    		downList = null;
    	} else {
	        Cursor exchangeCur = db.query(TABLE_DOWNLOAD, DOWNLOAD_COLS, null, null, null, null, null);
	        if(exchangeCur == null) 
	        	downList = null;
	        else {
	        	downList = new DownloadInfoList();
	        	if(exchangeCur.moveToFirst()) {
	        		do{
	        			DownloadInfo data = new DownloadInfo();
	        			
	    				// Each column is found by name for every row, so reordering DOWNLOAD_COLS
	    				// does not affect this reader.
	    				int nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_APPKEY);
	    				data.strAppKey = exchangeCur.getString(nColumn);
	    				if(data.strAppKey == null) data.strAppKey = "";
	    				
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_COOKIE);
	    				data.nCookie = exchangeCur.getInt(nColumn);
	    				
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_APPTITLE);
	    				data.strFileTitle = exchangeCur.getString(nColumn);
	    				if(data.strFileTitle == null) data.strFileTitle = "";
	    				

	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_PKGNAME);
	        			data.strPkgName = exchangeCur.getString(nColumn);
	    				if(data.strPkgName == null) data.strPkgName = "";
	    			
	        			
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_PKGVERSION);
	        			data.nPkgVersionCode = exchangeCur.getInt(nColumn);
	    				
	        			
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_FILENAME);
	        			data.strFileName = exchangeCur.getString(nColumn);
	    				if(data.strFileName == null) data.strFileName = "";
	    				
	    				
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_FILESIZE);
	        			data.nFileSize = exchangeCur.getInt(nColumn);
	       			
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_DOWNLOADED_SIZE);
	        			data.nFileDownloadedSize = exchangeCur.getInt(nColumn);

	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_FILEURL);
	        			data.strFileUrl = exchangeCur.getString(nColumn);
	        			if(data.strFileUrl == null) data.strFileUrl = "";
	        			
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_FILEPATH);
	        			data.strLocalPath = exchangeCur.getString(nColumn);
	        			if(data.strLocalPath == null) data.strLocalPath = "";
	        		
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_DOWNDATE);
	        			data.nDownloadTime = exchangeCur.getLong(nColumn);
	
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_STATUS);
	        			// The stored status is read first; the remap below turns any stored
	        			// running state into failed, so the returned list has no running entries.
	        			data.nStatus = exchangeCur.getInt(nColumn);
	        			// an unset status is read back as status 2
	        			if(data.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING)
	        				data.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED;
	        			
	        			nColumn = exchangeCur.getColumnIndex(DOWNLOAD_KEY_WIFIDOWNLOAD);
	        			// Only the value 1 means true; a NULL column reads as 0 and so as false.
	        			data.bWiFiDownload = (exchangeCur.getInt(nColumn) == 1);
	        			
	        			downList.addDownloadInfo(data);
	        		}while(exchangeCur.moveToNext());
	        	}
	        	if ((exchangeCur != null) && (!exchangeCur.isClosed())) {
	        		exchangeCur.close();
	        	}
	        }
    	}
        return downList;
    }
    
	
    /**
     * Compresses the bitmap to PNG in memory and stores the bytes with their count. PNG is
     * lossless, so Android ignores the quality value of 100. No duplicate check happens here;
     * addImageInfo does that first.
     */
    public boolean insertImageInfo(String strImageUrl, Bitmap bm)
    {
    	boolean bRet = false;
    	if(db == null || !db.isOpen()) {
    		bRet = false;
    	} else {
	    	ByteArrayOutputStream bitmapBlob = new ByteArrayOutputStream();
	    	bm.compress(Bitmap.CompressFormat.PNG, 100, bitmapBlob);
	    	ContentValues initialValues = new ContentValues();
	    	initialValues.put(IMAGE_KEY_URL, strImageUrl);
	    	initialValues.put(IMAGE_KEY_IMAGEBLOB, bitmapBlob.toByteArray());
	    	// The size equals the blob length; a 2,048-byte PNG, for example, stores 2048.
	    	initialValues.put(IMAGE_KEY_SIZE, bitmapBlob.size());
	    	
	    	try {
	    		bRet = ( db.insert(TABLE_IMAGE, null, initialValues) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bRet;
    }
    
    /**
     * Removes every cached row for this URL. Returns true when at least one row was removed.
     */
    public boolean deleteImageInfo(String strUrl)
    {
    	boolean bRet = false;
	   	try {
	   		bRet = ( db.delete(TABLE_IMAGE, IMAGE_KEY_URL + "=?", new String[] { String.valueOf(strUrl) }) > 0 );
	    } catch (SQLException e) {
	    	e.printStackTrace();
	    }
    	return bRet;
    }
    
    /**
     * Re-encodes the bitmap and overwrites the URL, blob and size of every row with this URL.
     * Returns false when the URL has no row yet.
     */
    public boolean updateImageInfo(String strUrl, Bitmap bm)
    {
    	ByteArrayOutputStream bitmapBlob = new ByteArrayOutputStream();
    	bm.compress(Bitmap.CompressFormat.PNG, 100, bitmapBlob);
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(IMAGE_KEY_URL, strUrl);
    	initialValues.put(IMAGE_KEY_IMAGEBLOB, bitmapBlob.toByteArray());
    	initialValues.put(IMAGE_KEY_SIZE, bitmapBlob.size());
    	boolean bSuccess = false;
    	try {
	    	bSuccess = ( db.update(
	    						TABLE_IMAGE, 
	    						initialValues, 
	    						IMAGE_KEY_URL + "=?", 
	    						new String[] { String.valueOf(strUrl) }) > 0 );
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	return bSuccess;
    }

    /**
     * Same lookup-then-write pattern as addDownloadInfo, keyed by URL. The result is true whenever
     * the lookup did not throw, whatever the update or insert returned.
     */
    public boolean addImageInfo(String strUrl, Bitmap bm) {
		boolean bRet = true;
		Cursor mCursor = null;
		try {
			mCursor = db
					.query(TABLE_IMAGE, IMAGE_COLS,
							IMAGE_KEY_URL + "=?", new String[] { String.valueOf(strUrl) },
							null, null, null, null);
			if (mCursor.getCount() > 0) {
				updateImageInfo(strUrl, bm);
			} else {
				insertImageInfo(strUrl, bm);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			bRet = false;
		} finally {
			if ((mCursor != null) && (!mCursor.isClosed())) {
				mCursor.close();
			}
		}

		return bRet;
	}
    
    /**
     * Returns the decoded bitmap from the first row with this URL, or null when no row matches.
     * BitmapFactory also returns null for bytes it cannot decode. getAppInfoFromCursor calls this
     * to attach icons.
     */
    public Bitmap getImageInfo(String strImageUrl) {
    	Bitmap bmp = null;
        Cursor imageCur = db.query(TABLE_IMAGE, IMAGE_COLS, IMAGE_KEY_URL + "=?", new String[] { String.valueOf(strImageUrl) }, null, null, null);
        if(imageCur == null) 
        	bmp = null;
        else {
        	if(imageCur.moveToFirst()) {
        		int nColumn = imageCur.getColumnIndex(IMAGE_KEY_IMAGEBLOB);
        		byte[] blob  = imageCur.getBlob(nColumn);
        		bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        	}
        	if ((imageCur != null) && (!imageCur.isClosed())) {
        		imageCur.close();
        	}
        }
        return bmp;
    }
    
    /**
     * Full insert. isbrief and isnew are not written, so they stay NULL and read back as false,
     * and version is always stored as 0. pkgSize goes into both the size and pkgsize columns.
     */
    public boolean insertAppInfo(AppInfo appInfo)
    {
    	boolean bRet = false;
    	if(db == null || !db.isOpen()) {
    		bRet = false;
    	} else {    	
	    	if(appInfo == null)
	    		bRet = false;
	    	else {
		    	ContentValues initialValues = new ContentValues();
		    	
		    	initialValues.put(APPINFO_KEY_ID, appInfo.appId);
		    	initialValues.put(APPINFO_KEY_SIZE, appInfo.pkgSize);
		    	initialValues.put(APPINFO_KEY_PKGVERCODE, appInfo.pkgVersionCode);
		    	initialValues.put(APPINFO_KEY_PKGNAME, appInfo.pkgName);
		    	initialValues.put(APPINFO_KEY_SORTNO, appInfo.sortNo);
		    	initialValues.put(APPINFO_KEY_LANGUAGE, appInfo.language);
		    	initialValues.put(APPINFO_KEY_PKGVERSIONNAME, appInfo.pkgVersionName);
		    	initialValues.put(APPINFO_KEY_AUTHOR, appInfo.author);
		    	initialValues.put(APPINFO_KEY_NAME, appInfo.name);
		    	initialValues.put(APPINFO_KEY_DESC, appInfo.desc);
		    	initialValues.put(APPINFO_KEY_DOWNLOADURL, appInfo.downloadUrl);
		    	initialValues.put(APPINFO_KEY_VERSION, 0);
		    	initialValues.put(APPINFO_KEY_CREATETIME, appInfo.createTime);
		    	initialValues.put(APPINFO_KEY_ICONURL, appInfo.iconUrl);
		    	initialValues.put(APPINFO_KEY_SCREENSHOTURL, appInfo.screenShotUrl);
		    	initialValues.put(APPINFO_KEY_DOWNLOADNUM, appInfo.downloadNum);	    	
		    	initialValues.put(APPINFO_KEY_PKGSIZE, appInfo.pkgSize);
	
		    	bRet = true;
		    	try {
		    		bRet = (db.insert(TABLE_APPINFO, null, initialValues) > 0 );
		    	} catch (SQLException e) {
		    		e.printStackTrace();
		    	}
	    	}
    	}
    	return bRet;
    }

    /**
     * Brief insert. It writes only the id, listing and download columns plus the isbrief flag from
     * appInfo; language, createtime, screenshoturl and the other full-only columns stay NULL until
     * a full update.
     */
    public boolean insertBriefAppInfo(AppInfo appInfo)
    {
    	boolean bRet = false;
    	if(db == null || !db.isOpen()) {
    		bRet = false;
    	} else {    	
	    	if(appInfo == null)
	    		bRet = false;
	    	else {
		    	ContentValues initialValues = new ContentValues();
		    	initialValues.put(APPINFO_KEY_ID, appInfo.appId);		    	
		    	initialValues.put(APPINFO_KEY_NAME, appInfo.name);
		    	initialValues.put(APPINFO_KEY_DESC, appInfo.desc);
		    	initialValues.put(APPINFO_KEY_SORTNO, appInfo.sortNo);
		    	initialValues.put(APPINFO_KEY_AUTHOR, appInfo.author);
		    	initialValues.put(APPINFO_KEY_PKGNAME, appInfo.pkgName);	    	
		    	initialValues.put(APPINFO_KEY_PKGVERCODE, appInfo.pkgVersionCode);
		    	initialValues.put(APPINFO_KEY_ICONURL, appInfo.iconUrl);
		    	initialValues.put(APPINFO_KEY_DOWNLOADURL, appInfo.downloadUrl);
		    	initialValues.put(APPINFO_KEY_ISBRIEF, appInfo.isBrief ? 1 : 0);
		    	
		    	try {
		    		bRet = (db.insert(TABLE_APPINFO, null, initialValues) > 0 );
		    	} catch (SQLException e) {
		    		e.printStackTrace();
		    	}
	    	}
    	}
    	return bRet;
    }

    
    /**
     * Deletes every row with this appid. Returns true when at least one row was removed.
     */
    public boolean deleteAppInfoById(String strAppId)
    {
    	boolean  bSuccess = false;
    	if(db == null || !db.isOpen()) {
    		bSuccess = false;
    	} else {
	    	try {
	    		bSuccess = ( db.delete(TABLE_APPINFO, APPINFO_KEY_ID + "=?", new String[] { String.valueOf(strAppId) }) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bSuccess;
    }

    /**
     * Matches the name column, so every app sharing that display name is removed in one call.
     */
    public boolean deleteAppInfoByName(String strAppName)
    {
    	boolean  bSuccess = false;
    	if(db == null || !db.isOpen()) {
    		bSuccess = false;
    	} else {
	    	try {
	    		bSuccess = ( db.delete(TABLE_APPINFO, APPINFO_KEY_NAME + "=?", new String[] { String.valueOf(strAppName) }) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bSuccess;
    }

    /**
     * Deletes by pkgname, so all rows for one package go, even if they have different appids.
     */
    public boolean deleteAppInfoByPkgName(String strAppPkgName)
    {
    	boolean  bSuccess = false;
    	if(db == null || !db.isOpen()) {
    		bSuccess = false;
    	} else {
	    	try {
	    		bSuccess = ( db.delete(TABLE_APPINFO, APPINFO_KEY_PKGNAME + "=?", new String[] { String.valueOf(strAppPkgName) }) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bSuccess;
    }

    /**
     * Empties the app table. Returns false when the table was already empty, as well as on
     * failure.
     */
    public boolean deleteAllAppInfo()
    {
    	boolean  bSuccess = false;
    	if(db == null || !db.isOpen()) {
    		bSuccess = false;
    	} else {
	    	try {
	    		bSuccess = ( db.delete(TABLE_APPINFO, null, null) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bSuccess;
    }
    
    /**
     * Overwrites every column of the rows with this appid and sets isbrief to 0, so a row written
     * by the brief path becomes a full row. Returns false when no row has this appid.
     */
    public boolean updateAppInfo(AppInfo appInfo)
    {
    	boolean  bSuccess = false;
    	if(db == null || !db.isOpen()) {
    		bSuccess = false;
    	} else {
	    	ContentValues initialValues = new ContentValues();	    	
	    	initialValues.put(APPINFO_KEY_ID, appInfo.appId);
	    	initialValues.put(APPINFO_KEY_ISBRIEF, 0);
	    	initialValues.put(APPINFO_KEY_ISNEW, appInfo.isNew ? 1 : 0);
	    	initialValues.put(APPINFO_KEY_NAME, appInfo.name);
	    	initialValues.put(APPINFO_KEY_DESC, appInfo.desc);
	    	initialValues.put(APPINFO_KEY_AUTHOR, appInfo.author);
	    	initialValues.put(APPINFO_KEY_SORTNO, appInfo.sortNo);
	    	initialValues.put(APPINFO_KEY_ICONURL, appInfo.iconUrl);
	    	initialValues.put(APPINFO_KEY_DOWNLOADURL, appInfo.downloadUrl);
	    	initialValues.put(APPINFO_KEY_PKGNAME, appInfo.pkgName);
	    	initialValues.put(APPINFO_KEY_PKGVERCODE, appInfo.pkgVersionCode);
	    	initialValues.put(APPINFO_KEY_SIZE, appInfo.pkgSize);
	    	initialValues.put(APPINFO_KEY_LANGUAGE, appInfo.language);
	    	initialValues.put(APPINFO_KEY_PKGVERSIONNAME, appInfo.pkgVersionName);
	    	initialValues.put(APPINFO_KEY_VERSION, 0);
	    	initialValues.put(APPINFO_KEY_CREATETIME, appInfo.createTime);
	    	initialValues.put(APPINFO_KEY_SCREENSHOTURL, appInfo.screenShotUrl);
	    	initialValues.put(APPINFO_KEY_DOWNLOADNUM, appInfo.downloadNum);
	    	initialValues.put(APPINFO_KEY_PKGSIZE, appInfo.pkgSize);
	    	try {
		    	bSuccess = (db.update(
		    						TABLE_APPINFO, 
		    						initialValues, 
		    						APPINFO_KEY_ID + "=?", 
		    						new String[] { String.valueOf(appInfo.appId) }) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bSuccess;
    }

    /**
     * Writes only the listing subset. Full-only columns such as language, createtime and
     * screenshoturl keep their earlier values, so a row that was full keeps them.
     */
    public boolean updateBriefAppInfo(AppInfo appInfo)
    {
    	boolean  bSuccess = false;
    	if(db == null || !db.isOpen()) {
    		bSuccess = false;
    	} else {
	    	ContentValues initialValues = new ContentValues();	    	
	    	initialValues.put(APPINFO_KEY_ID, appInfo.appId);
	    	// A later put for the same key replaces this value, because ContentValues keeps the
	    	// last one. The stored flag is therefore appInfo.isBrief; false stores 0 despite this
	    	// 1.
	    	initialValues.put(APPINFO_KEY_ISBRIEF, 1);
	    	initialValues.put(APPINFO_KEY_ISNEW, appInfo.isNew ? 1 : 0);
	    	initialValues.put(APPINFO_KEY_NAME, appInfo.name);
	    	initialValues.put(APPINFO_KEY_DESC, appInfo.desc);
	    	
	    	initialValues.put(APPINFO_KEY_SORTNO, appInfo.sortNo);
	    	initialValues.put(APPINFO_KEY_AUTHOR, appInfo.author);
	    	initialValues.put(APPINFO_KEY_PKGNAME, appInfo.pkgName);	    	
	    	initialValues.put(APPINFO_KEY_PKGVERCODE, appInfo.pkgVersionCode);
	    	initialValues.put(APPINFO_KEY_ICONURL, appInfo.iconUrl);
	    	initialValues.put(APPINFO_KEY_DOWNLOADURL, appInfo.downloadUrl);
	    	initialValues.put(APPINFO_KEY_ISBRIEF, appInfo.isBrief ? 1 : 0);
	    	
	    	try {
		    	bSuccess = (db.update(
		    						TABLE_APPINFO, 
		    						initialValues, 
		    						APPINFO_KEY_ID + "=?", 
		    						new String[] { String.valueOf(appInfo.appId) }) > 0 );
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
    	}
    	return bSuccess;
    }

    /**
     * Upserts by appid, choosing between a full update and a full insert. bSuccess carries the
     * result of that update or insert, and is false when the database is closed or the lookup throws.
     */
    public boolean addAppInfo(AppInfo appInfo) {
    	boolean bSuccess = false;
    	if(db == null || !db.isOpen()) {
    		bSuccess = false;
    	} else {	    	
	    	Cursor mCursor = null;
	    	try {
	    		// The query needs appInfo to be non-null. A row count above zero sends the call to
	    		// the full update, which then rewrites every matching row.
	    		mCursor = db.query(TABLE_APPINFO, APPINFO_COLS, APPINFO_KEY_ID + "=?", new String[] { String.valueOf(appInfo.appId) }, null, null, null, null);
	    		if(mCursor.getCount() > 0) {
	    			bSuccess = updateAppInfo(appInfo);
	    		} else {
	    			bSuccess = insertAppInfo(appInfo);
	    		}
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    		bSuccess = false;
	    	} finally {
	    		if ((mCursor != null) && (!mCursor.isClosed())) {
					mCursor.close();
				}
	    	}
    	}
    	return bSuccess;
    }

    /**
     * Same pattern as addAppInfo, but it uses the brief update and insert, so an existing full row
     * keeps its full-only columns.
     */
    public boolean addBriefAppInfo(AppInfo appInfo) {
    	boolean bSuccess = false;
    	if(db == null || !db.isOpen()) {
    		bSuccess = false;
    	} else {
	    	Cursor mCursor = null;
	    	try {
	    		mCursor = db.query(TABLE_APPINFO, APPINFO_COLS, APPINFO_KEY_ID + "=?", new String[] { String.valueOf(appInfo.appId) }, null, null, null, null);
	    		if(mCursor.getCount() > 0) {
	    			bSuccess = updateBriefAppInfo(appInfo);
	    		} else {
	    			bSuccess = insertBriefAppInfo(appInfo);
	    		}
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    		bSuccess = false;
	    	} finally {
	    		if ((mCursor != null) && (!mCursor.isClosed())) {
					mCursor.close();
				}
	    	}
    	}
    	return bSuccess;
    }

    /**
     * Builds an AppInfo from the cursor's current row, reading each column by name; the caller
     * must position the cursor first. Unlike the download reader, null text stays null. Each call
     * also queries the image table for the icon, so reading n apps runs n extra queries.
     */
    private AppInfo getAppInfoFromCursor (Cursor appInfoCur) {
    	AppInfo appInfo = new AppInfo();
    	
    	int nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_ID);
		appInfo.appId = appInfoCur.getString(nColumn);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_ISBRIEF);
		appInfo.isBrief =  (appInfoCur.getInt(nColumn) == 1);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_ISNEW);
		appInfo.isNew = (appInfoCur.getInt(nColumn) == 1);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_NAME);
		appInfo.name = appInfoCur.getString(nColumn);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_DESC);
		appInfo.desc = appInfoCur.getString(nColumn);

		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_AUTHOR);
		appInfo.author = appInfoCur.getString(nColumn);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_SORTNO);
		appInfo.sortNo = appInfoCur.getInt(nColumn);
					
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_PKGNAME);
		appInfo.pkgName = appInfoCur.getString(nColumn);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_ICONURL);
		appInfo.iconUrl = appInfoCur.getString(nColumn);
		// The stored icon path is appended to a fixed host prefix to form the URL key under which
		// the icon is cached in r_image. iconBitmap stays null when no image is cached under that
		// key.
		appInfo.iconBitmap = getImageInfo("http://res.recommend.example" + appInfo.iconUrl);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_DOWNLOADURL);
		appInfo.downloadUrl = appInfoCur.getString(nColumn);

		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_PKGVERCODE);
		appInfo.pkgVersionCode = appInfoCur.getInt(nColumn);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_LANGUAGE );
		appInfo.language = appInfoCur.getString(nColumn);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_PKGVERSIONNAME );
		appInfo.pkgVersionName = appInfoCur.getString(nColumn);
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_CREATETIME);
		appInfo.createTime = appInfoCur.getString(nColumn);
					
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_SCREENSHOTURL);
		appInfo.screenShotUrl = appInfoCur.getString(nColumn);				
		
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_DOWNLOADNUM);
		appInfo.downloadNum = appInfoCur.getInt(nColumn);
	
		nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_PKGSIZE);
		appInfo.pkgSize = appInfoCur.getString(nColumn);
		
		return appInfo;
    }
    
    /**
     * Returns null when the database is closed. Otherwise it returns every app row, in the order
     * the query yields them since no ORDER BY is given, each with its icon bitmap loaded.
     */
    public AppInfoList getAppInfoList() {
    	AppInfoList appInfoList = null;
    	if(db == null || !db.isOpen()) {
    		appInfoList = null;
    	} else {
	        Cursor appInfoCur = db.query(TABLE_APPINFO, APPINFO_COLS, null, null, null, null, null);
	        if(appInfoCur == null) 
	        	appInfoList = null;
	        else {
	        	appInfoList = new AppInfoList();
	        	// The context is fetched once from DataCenter before the loop. When it is null,
	        	// install status is not set on any entry.
	        	Context context = DataCenter.getInstance().getApplicationContext();
	        	if(appInfoCur.moveToFirst()) {
	        		do{
	        			AppInfo appInfo = getAppInfoFromCursor(appInfoCur);
	        			if(context != null)
	        				appInfo.setInstallStatus(context);
	        			appInfoList.addAppInfo(appInfo);
	        		}while(appInfoCur.moveToNext());
	        	}
	        	if ((appInfoCur != null) && (!appInfoCur.isClosed())) {
	        		appInfoCur.close();
	        	}
	        }
    	}
        return appInfoList;
    }
    
    /**
     * Lists the values of the pkgname column, skipping null and blank ones; "  ", for example,
     * trims to empty and is left out. Duplicate package names from different rows are all kept.
     */
    public ArrayList<String> getAppInfoNameList() {
    	ArrayList<String> appInfoNameList = null;
    	if(db == null || !db.isOpen()) {
    		appInfoNameList = null;
    	} else {
	        Cursor appInfoCur = db.query(TABLE_APPINFO, APPINFO_NAME_COLS, null, null, null, null, null);
	        if(appInfoCur == null) 
	        	appInfoNameList = null;
	        else {
	        	appInfoNameList = new ArrayList<String>();
	        	if(appInfoCur.moveToFirst()) {
	        		do{
	        			int nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_PKGNAME);
	        			String strName = appInfoCur.getString(nColumn);
	        			if(strName != null && !strName.trim().equalsIgnoreCase(""))
	        				appInfoNameList.add(strName);
	        		}while(appInfoCur.moveToNext());
	        	}
	        	if ((appInfoCur != null) && (!appInfoCur.isClosed())) {
	        		appInfoCur.close();
	        	}
	        }
    	}
        return appInfoNameList;
    }


    /**
     * Lists app ids with the same blank filter. There is one id per row, so duplicate rows give
     * duplicate ids.
     */
    public ArrayList<String> getAppInfoIdList() {
    	ArrayList<String> appInfoIdList = null;
    	if(db == null || !db.isOpen()) {
    		appInfoIdList = null;
    	} else {
	        Cursor appInfoCur = db.query(TABLE_APPINFO, APPINFO_ID_COLS, null, null, null, null, null);
	        if(appInfoCur == null) 
	        	appInfoIdList = null;
	        else {
	        	appInfoIdList = new ArrayList<String>();
	        	int nColumn;
	    		if(appInfoCur.moveToFirst()) {
	    			do{
	    				nColumn = appInfoCur.getColumnIndex(APPINFO_KEY_ID);
	    				String strAppId = appInfoCur.getString(nColumn);
	    				if(strAppId != null && !strAppId.trim().equalsIgnoreCase(""))
	    					appInfoIdList.add(strAppId);
	    			}while(appInfoCur.moveToNext());
	    		}
	    		if ((appInfoCur != null) && (!appInfoCur.isClosed())) {
	    			appInfoCur.close();
	    		}
	        }
    	}
        return appInfoIdList;
    }

    
    /**
     * Returns the first row with this appid, with its icon loaded. Returns null when no row
     * matches or the database is closed.
     */
    public AppInfo getAppInfo(String strAppId)
    {
    	AppInfo appInfo = null;
    	if(db == null || !db.isOpen()) {
    		appInfo = null;
    	} else {
    		
	        Cursor appInfoCur = db.query(TABLE_APPINFO, APPINFO_COLS, APPINFO_KEY_ID + "=?", new String[] { String.valueOf(strAppId) }, null, null, null);
	        if(appInfoCur == null) 
	        	appInfo = null;
	        else {
	        	if(appInfoCur.moveToFirst()) {
	        		appInfo = getAppInfoFromCursor(appInfoCur);
	        	} else
	        		appInfo = null;
	        	if ((appInfoCur != null) && (!appInfoCur.isClosed())) {
	        		appInfoCur.close();
	        	}
	        }
    	}
        return appInfo;
    }
    
}
