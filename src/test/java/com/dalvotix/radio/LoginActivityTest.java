/*
 * Exercises LoginActivity through its views against the running BackendServer. Each test opens the
 * activity with a "login" extra, types into the fields by position and clicks submit, then polls
 * with runUntil for the toast, for finish or for saved preferences. The extra comes back as the
 * result code. Some tests first prepare server state through UserDao and SongDao, so the login has
 * users and music-box entries to find. freshName keeps users distinct across tests and runs.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvotix.radio.activity.LoginActivity;
import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.dao.SongDao;
import com.dalvotix.radio.dao.UserDao;
import com.dalvotix.radio.utils.ToolUtils;

import java.net.ProxySelector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity checks the fields, logs in or registers, remembers, and syncs the music box. */
public class LoginActivityTest extends RadioTestCase {
	/**
	 * Toast shown for an empty name or password; it is compared verbatim with the latest toast.
	 */
	private static final String EMPTY = "\u7528\u6237\u540d\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u91cd\u65b0\u8f93\u5165!";
	/**
	 * Toast shown when the name or password length is out of range.
	 */
	private static final String LENGTH = "\u7528\u6237\u540d\u6216\u5bc6\u7801\u5fc5\u987b\u662f6-16\u4f4d,\u8bf7\u91cd\u65b0\u8f93\u5165!";
	/**
	 * Suffix counter shared by all tests in the run.
	 */
	private static final AtomicInteger names = new AtomicInteger();

	private static String freshName() {
		// 10000000 plus nanoTime modulo 90000000 always gives eight digits, for example 10000000 +
		// 5 = 10000005. The counter suffix keeps two names apart even if both calls read the same
		// nanoTime. The "lg" prefix is what the autocomplete check types.
		return "lg" + (10000000 + System.nanoTime() % 90000000L) + names.incrementAndGet();
	}

	private static LoginActivity open(int extra) {
		// The extra is echoed as the result code on success; 10, 20 and 21 are each checked that
		// way.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login", extra);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Types into the form's fields (user, password and, on the register form, e-mail) and submits. */
	private static void submit(LoginActivity a, String... fields) {
		// Fields map to ids by position, so passing two values leaves the e-mail field untouched.
		int[] ids = { R.id.mEditTextUser, R.id.mEditTextPass, R.id.mEditTextemail };
		for (int i = 0; i < fields.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(fields[i]);
		}
		a.findViewById(R.id.subLogin).performClick();
	}

	private void turnToRegister(LoginActivity a) {
		a.findViewById(R.id.subReg).performClick();
		// The switch to the register form happens only after looper runs, so this waits until the
		// e-mail field exists and the title holds the expected text.
		assertTrue(runUntil(() -> a.findViewById(R.id.mEditTextemail) != null
				&& "\u6ce8\u518c".equals(((TextView) a.findViewById(R.id.mTitle)).getText().toString()), 15000));
	}

	private static String pref(String key) {
		// With a default of "", a missing key compares equal to an empty saved value.
		return ToolUtils.getPrefValue("LoginPref", RuntimeEnvironment.getApplication(), key, "");
	}

	@Test
	public void formChecksFieldsBeforeAnyRequest() {
		LoginActivity a = open(10);
		// Each pair breaks one rule: an empty name, an empty password, then 5 and 17 characters,
		// just outside the 6 to 16 range.
		String[][] cases = { { "", "secret1" }, { "abcdef", "" }, { "abcde", "secret1" }, { "abcdef", "12345" },
				{ "abcdefghijklmnopq", "secret1" }, { "abcdef", "12345678901234567" } };
		String[] toasts = { EMPTY, EMPTY, LENGTH, LENGTH, LENGTH, LENGTH };
		for (int i = 0; i < cases.length; i++) {
			submit(a, cases[i]);
			// The message names the failing pair. Every toast here comes from the local check,
			// because no request has been made yet.
			assertEquals(cases[i][0] + "/" + cases[i][1], toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// 6 and 16 characters pass the check and reach the server, which knows no such user.
		submit(a, "abcdef", "1234567890123456");
		// The same text prefix that the failed-request test waits for, here caused by an unknown
		// user.
		assertTrue(runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("\u767b\u5f55\u5931\u8d25"), 15000));
		assertFalse(a.isFinishing());

		// Register-form checks follow: first an empty e-mail, then malformed ones, then the length
		// rule again.
		turnToRegister(a);
		submit(a, "abcdef", "secret1", "");
		assertEquals("\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u91cd\u65b0\u8f93\u5165!", ShadowToast.getTextOfLatestToast());
		for (String bad : new String[] { "abc", "abc@mail", "abc@mail.xyz", "a b@mail.com" }) {
			// Every malformed address produces the same toast text. Without the reset, a stale
			// toast from the previous address would pass even if no toast was shown.
			ShadowToast.reset();
			submit(a, "abcdef", "secret1", bad);
			assertEquals(bad, "\u90ae\u7bb1\u683c\u5f0f\u4e0d\u6b63\u786e,\u8bf7\u91cd\u65b0\u8f93\u5165", ShadowToast.getTextOfLatestToast());
		}
		// A well-formed e-mail still gets the length toast for a 5-character name, so the register
		// form applies the same length rule.
		submit(a, "abcde", "secret1", "abc@mail.com");
		assertEquals(LENGTH, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSyncsMusicBoxAndReturnsResultCode() throws Exception {
		String name = freshName();
		// The user and two music-box entries exist on the server before the activity logs in.
		new UserDao().reg(name, "secret1", name + "@mail.com");
		new SongDao().HttpPosts(name, RuntimeEnvironment.getApplication(), "1009", "1002", "", "");
		LoginActivity a = open(21);

		submit(a, name, "secret1");
		// The activity finishes only after a successful login, with the code taken from its extra.
		assertTrue(runUntil(a::isFinishing, 15000));
		assertEquals(21, shadowOf(a).getResultCode());
		assertEquals("\u767b\u5f55\u6210\u529f", ShadowToast.getTextOfLatestToast());
		assertNotNull(new UserDao().getAvailableSign(a));
		LoveDatabaseDao love = new LoveDatabaseDao(a);
		// Login copies the server-side box into the local LoveDatabaseDao, keyed by type prefix
		// plus id: exactly these two entries.
		assertEquals("yc_1009", love.getFromMusicBox("yc_1009"));
		assertEquals("fc_1002", love.getFromMusicBox("fc_1002"));
		assertEquals(2, love.getFromMusicBox().size());
	}

	@Test
	public void registrationLogsIn() {
		// A name with a space reaches the server as it was typed.
		String name = "lin " + freshName().substring(2);
		LoginActivity a = open(20);
		turnToRegister(a);

		submit(a, name, "secret1", "lin@mail.com");
		assertTrue(runUntil(a::isFinishing, 15000));
		assertEquals(20, shadowOf(a).getResultCode());
		assertNotNull(new UserDao().getAvailableSign(a));
		// After registering, the same typed name is stored both as the user name and as the nick
		// name.
		assertEquals(name, pref("UserName"));
		assertEquals(name, pref("NickName"));
	}

	@Test
	public void aFailedRequestShowsTheFailureAndKeepsTheForm() {
		LoginActivity a = open(10);
		// Every connection fails while this selector is set. The finally block restores the old
		// one so later tests reach the server again.
		ProxySelector before = refuseConnections();
		try {
			submit(a, "abcdef", "secret1");
			assertTrue(runUntil(() -> "\u767b\u5f55\u5931\u8d25".equals(ShadowToast.getTextOfLatestToast()), 15000));
			// The progress dialog is dismissed again after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			turnToRegister(a);
			submit(a, "abcdef", "secret1", "abc@mail.com");
			assertTrue(runUntil(() -> "\u6ce8\u518c\u5931\u8d25".equals(ShadowToast.getTextOfLatestToast()), 15000));
		} finally {
			ProxySelector.setDefault(before);
		}
		assertFalse(a.isFinishing());
	}

	@Test
	public void remembersPasswordOnlyWhenCheckedAndOffersSavedNames() throws Exception {
		String first = freshName(), second = freshName();
		new UserDao().reg(first, "secret1", first + "@mail.com");
		new UserDao().reg(second, "secret2", second + "@mail.com");

		LoginActivity a = open(10);
		CheckBox box = a.findViewById(R.id.radio_CheckBox);
		// The remember box starts checked; clicking its row toggles it off.
		assertTrue(box.isChecked());
		a.findViewById(R.id.loginRememberPass).performClick();
		assertFalse(box.isChecked());
		submit(a, first, "secret1");
		assertTrue(runUntil(a::isFinishing, 15000));
		// The password key is read under its stored spelling; an unchecked box leaves it empty.
		assertEquals("", pref("Passwrod"));

		LoginActivity b = open(10);
		// The second form restores the last name but no password, and keeps the box unchecked.
		assertEquals(first, ((EditText) b.findViewById(R.id.mEditTextUser)).getText().toString());
		assertEquals("", ((EditText) b.findViewById(R.id.mEditTextPass)).getText().toString());
		assertFalse(((CheckBox) b.findViewById(R.id.radio_CheckBox)).isChecked());
		// Turns remembering back on for the second user only.
		b.findViewById(R.id.loginRememberPass).performClick();
		submit(b, second, "secret2");
		assertTrue(runUntil(b::isFinishing, 15000));
		assertEquals("secret2", pref("Passwrod"));

		LoginActivity c = open(10);
		assertEquals(second, ((EditText) c.findViewById(R.id.mEditTextUser)).getText().toString());
		assertEquals("secret2", ((EditText) c.findViewById(R.id.mEditTextPass)).getText().toString());
		// Typing the start of a name offers both saved names.
		AutoCompleteTextView user = c.findViewById(R.id.mEditTextUser);
		// Both saved names start with "lg", so both should be offered.
		user.setText("lg");
		ListAdapter names = user.getAdapter();
		// Filtering runs asynchronously, so the count is polled. The order checked next is the
		// order in which the users logged in.
		assertTrue(runUntil(() -> names.getCount() == 2, 15000));
		assertEquals(first, names.getItem(0));
		assertEquals(second, names.getItem(1));
		// Picking a name fills the password only of the user who asked to remember it.
		EditText pass = c.findViewById(R.id.mEditTextPass);
		user.setText(first);
		// Calls the item listener directly with the picked position, as if the suggestion at row 0
		// was tapped.
		user.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("", pass.getText().toString());
		user.setText(second);
		user.getOnItemClickListener().onItemClick(null, null, 1, 1);
		assertEquals("secret2", pass.getText().toString());
	}
}
