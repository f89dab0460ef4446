/*
 * Keeps a table of songs in the app's private SQLite database, with each song's id, name, file
 * path, type and a downloaded flag. Every method opens the database through getDb() and closes it
 * before returning, so no handle is held between calls. addToLibrary writes a row with the flag
 * cleared, and setStatus later sets the flag on the row with the same file path. songAvailable is
 * true only for rows whose flag is above zero, and rows are deleted by file path. The constructor
 * creates the table if it is absent, so any instance finds it in place.
 */
package com.dalvotix.radio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvotix.radio.listener.IDownloadDatabase;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.Log;

public class DownloadDatabaseDao implements IDownloadDatabase {
	/**
	 * Same file name as LoveDatabaseDao uses, so both tables live in one database.
	 */
	private static final String DB_NAME						= "radio_5sing";
	private static final String TABLE_LIBRARY				= "library";

	private Context		 mContext;

	public DownloadDatabaseDao(Context context){
		mContext = context;

		SQLiteDatabase database = getDb();

		if(null != database){
			// song_id is UNIQUE, which is what lets the replace in addToLibrary overwrite an
			// earlier row for the same id.
			database.execSQL(	"CREATE TABLE IF NOT EXISTS "+ TABLE_LIBRARY + " ("
								+ "song_id   INTEGER UNIQUE, "
								+ "downloaded   INTEGER, "
								+ "song_name VARCHAR, "
								+ "song_url VARCHAR, "
								+ "song_type VARCHAR" +");");

			database.close();
		}
	}

	private SQLiteDatabase getDb(){
		// Opens the named database in app-private storage and creates the file on first use; each
		// caller closes the handle it gets.
		return mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	@Override
	public boolean addToLibrary(final Song song) {
		SQLiteDatabase database = getDb();
		ContentValues values = new ContentValues();
		values.put("song_id", song.getId());
		values.put("downloaded", 0);
		values.put("song_name", song.getName());
		values.put("song_url", song.getFileName());
		values.put("song_type", song.getType());
		// A song added again replaces its row, so it counts as not downloaded until setStatus.
		long row = database.insertWithOnConflict(TABLE_LIBRARY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		database.close();
		// insertWithOnConflict returns -1 on failure, so true means the row was written or
		// replaced.
		return row != -1;
	}

	@Override
	public void delFromLibrary(Song song) {
		SQLiteDatabase db = getDb();

		// Rows are matched by file path (song_url), not by song_id; song_url is not unique, so
		// every row with this path is removed.
		String[] args = { song.getFileName()};

		db.delete(TABLE_LIBRARY, "song_url=?", args);
		db.close();
	}

	@Override
	public void setStatus(final Song song, boolean isDownloaded) {
		SQLiteDatabase database = getDb();
		ContentValues values = new ContentValues();
		values.put("downloaded", isDownloaded ? 1 : 0);

		final int row_count = database.update(TABLE_LIBRARY, values, "song_url=?", new String[] { song.getFileName()});
		// update returns the number of matched rows, so zero means no row had this file path, for
		// example when setStatus runs before addToLibrary; only a log entry results.
		if(row_count == 0) {
			Log.e("Failed to update library");
		}

		database.close();
	}
	
	@Override
	public boolean songAvailable(final Song song) {
		boolean isAvailable = false;
		final SQLiteDatabase db = getDb();
		
		if(db != null) {
			// The id becomes text for the selection arguments. A row counts only if id and type
			// both match and downloaded is above zero, so a row that was added but never marked
			// with setStatus(song, true) is not available.
			final String sId = song.getId() + "";

			String[] args = { sId, song.getType() };

			final Cursor c = db.query(TABLE_LIBRARY, null, " song_id=? and song_type=? and downloaded>0", args, null, null, null);

			if(c != null) {
				if (c.moveToFirst()) {
					// Visits each matching row only to log its five columns by index, in the order
					// the table was created; the result comes from getCount below.
					while (c.getPosition() != c.getCount()) {
						Log.d("0" + c.getInt(0));
						Log.d("1" + c.getInt(1));
						Log.d("2" + c.getString(2));
						Log.d("3" + c.getString(3));
						Log.d("4" + c.getString(4));
						c.moveToNext();
					}
				}

				if (c.getCount() > 0)
					isAvailable = true;

				c.close();
			}

			db.close();
		}

		return isAvailable;
	}

}
