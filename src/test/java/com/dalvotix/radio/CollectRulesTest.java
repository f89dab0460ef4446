/*
 * Checks LoveDatabaseDao's music-box table (one row per key, newest first, single and full
 * deletes) and UserDao's rule that the sign saved in sign.data is returned only while its login
 * time lies between four hours ago and now.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.dao.UserDao;
import com.dalvotix.radio.model.UserSign;
import com.dalvotix.radio.utils.Tools;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules of the collect, music-box and login screens: the local music-box table and the 4-hour login sign. */
public class CollectRulesTest extends RadioTestCase {

	@Test
	public void musicBoxTableKeepsOneRowPerKeyAndDeletes() {
		LoveDatabaseDao love = new LoveDatabaseDao(RuntimeEnvironment.getApplication());
		// addToLibrary returns false for a new key and true for a key already present.
		assertFalse(love.addToLibrary("yc_1001"));
		// Syncing again (each login) re-adds a key: it reports it was there and keeps one row.
		assertTrue(love.addToLibrary("yc_1001"));
		assertFalse(love.addToLibrary("fc_1001"));
		// Newest first: collecting a song again moves it to the top.
		assertEquals(Arrays.asList("fc_1001", "yc_1001"), love.getFromMusicBox());
		assertTrue(love.addToLibrary("yc_1001"));
		assertEquals(Arrays.asList("yc_1001", "fc_1001"), love.getFromMusicBox());
		assertEquals("yc_1001", love.getFromMusicBox("yc_1001"));
		assertNull(love.getFromMusicBox("yc_1002"));

		love.getFromMusicBoxDelete("yc_1001");
		assertNull(love.getFromMusicBox("yc_1001"));
		assertEquals("fc_1001", love.getFromMusicBox("fc_1001"));
		// Deleting a key that is absent still returns true.
		assertTrue(love.getFromMusicBoxDelete("yc_1009"));

		love.addToLibrary("yc_1009");
		love.getFromMusicBoxDelete();
		assertTrue(love.getFromMusicBox().isEmpty());
		assertNull(love.getFromMusicBox("fc_1001"));
	}

	private static String signFrom(long ageMillis) {
		Context ctx = RuntimeEnvironment.getApplication();
		UserSign sign = new UserSign();
		// Each sign's text carries its age, so the assertion shows which write was read back.
		sign.setSign("sign" + ageMillis);
		sign.setLoginTime(new Date(System.currentTimeMillis() - ageMillis));
		// Written to the same file that getAvailableSign reads, so each call replaces the previous
		// sign.
		Tools.saveObjectToFile(ctx, "sign.data", sign);
		return new UserDao().getAvailableSign(ctx);
	}

	@Test
	public void signIsGoodForFourHours() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		long minute = 60 * 1000L, hour = 60 * minute;
		// No file has been written yet, so there is no sign.
		assertNull(new UserDao().getAvailableSign(ctx));
		assertEquals("sign" + 3 * hour, signFrom(3 * hour));
		// The limit lies between 4 hours minus a minute, which is accepted, and 4 hours plus a
		// minute, which is refused.
		assertEquals("sign" + (4 * hour - minute), signFrom(4 * hour - minute));
		assertNull(signFrom(4 * hour + minute));
		assertNull(signFrom(5 * hour));
		// A sign dated after now (the clock was set back) is not taken.
		assertNull(signFrom(-hour));
		// Bytes that are not an object stream make loading fail, which also gives null.
		try (OutputStream out = ctx.openFileOutput("sign.data", Context.MODE_PRIVATE)) {
			out.write("not a sign".getBytes());
		}
		assertNull(new UserDao().getAvailableSign(ctx));
	}
}
