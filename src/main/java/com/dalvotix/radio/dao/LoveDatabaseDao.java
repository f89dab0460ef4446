/*
 * Keeps string keys in the client_love table of the shared private database, ordered by an
 * increasing key_id. addToLibrary does not toggle: whether or not the key was already there, it
 * ends with one row for the key carrying a fresh key_id. It reports whether the key was present
 * before the call. getFromMusicBox lists every key or looks one up, and the two
 * getFromMusicBoxDelete methods remove one key or every row. Each method opens and closes its own
 * database handle.
 */
package com.dalvotix.radio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalvotix.radio.listener.MessageCollDatabase;
import com.dalvotix.radio.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class LoveDatabaseDao implements MessageCollDatabase {
	private static final String DB_NAME						= "radio_5sing";
	private static final String TABLE_LIBRARY				= "client_love";

	private Context		 mContext;

	public LoveDatabaseDao(Context context){
		mContext = context;

		SQLiteDatabase database = getDb();

		if(null != database){
			// key_id is UNIQUE and records insertion order; music_box_key holds the stored string
			// and is read back as column index 1.
			database.execSQL(	"CREATE TABLE IF NOT EXISTS "+ TABLE_LIBRARY + " ("
								+ "key_id   INTEGER UNIQUE, "
								+ "music_box_key VARCHAR"
								+ ");");

			database.close();
		}
	}

	private SQLiteDatabase getDb(){
		return mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	@Override
	public boolean addToLibrary(final String key) {
		boolean isCollected = false;
		final SQLiteDatabase db = getDb();
		ContentValues values = new ContentValues();
		values.put("music_box_key", key);
		// Each insert gets the next key_id, so the newest entry comes first in getFromMusicBox().
		values.put("key_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(key_id), 0) + 1 FROM " + TABLE_LIBRARY, null));
		
		// The key is looked up before writing so the return value can tell the caller it was
		// already stored.
		String id[] = {key};
		Cursor  cursor = db.query(TABLE_LIBRARY, null, "music_box_key=?", id, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			isCollected = true;
		}
		cursor.close();
		
		// Example: with rows (1, "a") and (2, "b"), adding "a" computes key_id 3 first, deletes
		// the old "a" row, then inserts (3, "a"), so the list reads a, b.
		if (!isCollected) {
			db.insert(TABLE_LIBRARY, null, values);
		} else {
			db.delete(TABLE_LIBRARY, "music_box_key=?", id);
			db.insert(TABLE_LIBRARY, null, values);
		}
		db.close();

		// True means the key was present before this call.
		return isCollected;
	}
	
	@Override
	public List<String> getFromMusicBox() {
		List<String> mList = new ArrayList<String>();
		
		final SQLiteDatabase db = getDb();
		
		Cursor cursor = db.query(TABLE_LIBRARY, null, null, null, null, null, "key_id desc");
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Adds column 1 of each row to the list in cursor order and logs both columns; an
				// empty table gives an empty list.
				while (cursor.getPosition() != cursor.getCount()) {
					mList.add(cursor.getString(1));
					Log.d("0:" + cursor.getString(0));
					Log.d("1:" + cursor.getString(1));
					cursor.moveToNext();
				}
			}
		}
		
		cursor.close();
		db.close();
		return mList;
	}

	@Override
	public String getFromMusicBox(final String key) {
		String musicBox = null;
		final SQLiteDatabase db = getDb();
		// Reads column 1 of the first row whose key equals the argument. The match is on that same
		// column, so a non-null result always equals key, and null means no row matched.
		Cursor cursor = db.query(TABLE_LIBRARY, null, "music_box_key=?", new String[] { key }, null, null, null);
		
		if (cursor != null) {
			int cursorCount = cursor.getCount();
			if (cursorCount >= 0) {
				if (cursor.moveToFirst()) {
					musicBox = cursor.getString(1);
				}
			} else {
				musicBox = null;
			}
		} else {
			musicBox = null;
		}
		
		cursor.close();
		db.close();
		
		return musicBox;
	}
	
	@Override
	public boolean getFromMusicBoxDelete(final String key) {
		final SQLiteDatabase db = getDb();
		
		String id[] = {key};
		db.delete(TABLE_LIBRARY, "music_box_key=?", id);
		db.close();
		
		// Returns true whether or not any row matched the key.
		return true;
	}
	
	@Override
	public boolean getFromMusicBoxDelete() {
		final SQLiteDatabase db = getDb();
		// A null where clause deletes every row of the table; true is returned regardless.
		db.delete(TABLE_LIBRARY, null, null);
		db.close();
		
		return true;
	}

}
