/*
 * Drives MainActivity through the list screen: the first start shows list 2, the two buttons
 * switch between list 1 and list 2 along with the gallery and the music-box row, a refused
 * connection leaves only the footer's retry row, and a MyGallery built in code reports selections.
 * The helpers read channel names through the wrapped adapter, which skips ListPageView's header
 * and footer.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.widget.MyGallery;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The two channel lists of the list screen, and a failed load. */
public class ChannelListTest extends RadioTestCase {

	static final List<String> LIST_2 = Arrays.asList("Morning Breeze", "City Nights", "Folk Corner");
	static final List<String> LIST_1 = Arrays.asList("Top Originals", "Cover Hits", "Quiet Hours");

	static ListView list(Activity main) {
		return main.findViewById(R.id.online_channel_list011);
	}

	/** The channel rows as the list shows them (between its header and footer). */
	static List<View> rows(Activity main) {
		ListView list = list(main);
		// The list wraps its adapter because it has header and footer rows, so the wrapped adapter
		// holds only channels.
		Adapter channels = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < channels.getCount(); i++) {
			rows.add(channels.getView(i, null, list));
		}
		return rows;
	}

	static List<String> names(Activity main) {
		List<String> names = new ArrayList<>();
		for (View row : rows(main)) {
			names.add(((TextView) row.findViewById(R.id.radio_channel_name)).getText().toString());
		}
		return names;
	}

	/** The gallery's slot titles. */
	static List<String> gallery(Activity main) {
		AdapterView<?> gallery = main.findViewById(R.id.radio_player_viewPager);
		List<String> slots = new ArrayList<>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			View slot = gallery.getAdapter().getView(i, null, gallery);
			slots.add(((TextView) slot.findViewById(R.id.radio_gallery_item_tv)).getText().toString());
		}
		return slots;
	}

	static int musicBoxRow(Activity main) {
		return main.findViewById(R.id.radio_list_musicbox).getVisibility();
	}

	@Test
	public void firstStartLoadsList2AndTheButtonsSwitchLists() {
		MainActivity main = startMain();
		assertEquals(LIST_2, names(main));
		assertEquals(View.VISIBLE, musicBoxRow(main));
		// With list 2 the gallery has a fixed first slot before the three channels; with list 1 it
		// holds the channels only, as the assertion below shows.
		assertEquals(Arrays.asList("\u97f3\u4e50\u76d2", "Morning Breeze", "City Nights", "Folk Corner"), gallery(main));

		main.findViewById(R.id.radio_palyer_musiclist).performClick();
		// The switch loads in the background, so the test waits for the names to change.
		assertTrue("list 1 shown", runUntil(() -> LIST_1.equals(names(main)), 10000));
		assertEquals(View.GONE, musicBoxRow(main));
		assertEquals(LIST_1, gallery(main));
		View row = rows(main).get(0);
		assertEquals("The most played originals", ((TextView) row.findViewById(R.id.radio_channel_memo1)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.radio_channel_photo).getVisibility());
		ImageView logo = row.findViewById(R.id.radio_channel_photo);
		// A BitmapDrawable not made from radio_photo means the row's logo has replaced that
		// placeholder.
		assertTrue("logo loaded", runUntil(() -> logo.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.radio_photo, 10000));

		main.findViewById(R.id.radio_palyer_channel).performClick();
		assertTrue("list 2 shown again", runUntil(() -> LIST_2.equals(names(main)), 10000));
		assertEquals(View.VISIBLE, musicBoxRow(main));
		// The row for list 2 has no memo view at all, so the lookup returns null.
		assertNull("type 9 rows have no memo", rows(main).get(0).findViewById(R.id.radio_channel_memo1));
		assertEquals("\u97f3\u4e50\u76d2", gallery(main).get(0));
	}

	@Test
	public void failedLoadShowsToastAndRetryRow() {
		// Returns the previous ProxySelector; restoring it in finally keeps the refusal from
		// reaching other tests, even if the wait fails.
		ProxySelector before = refuseConnections();
		MainActivity main;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertTrue("error toast", runUntil(() -> "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5".equals(ShadowToast.getTextOfLatestToast()), 10000));
		} finally {
			ProxySelector.setDefault(before);
		}
		ListView list = list(main);
		assertEquals(0, names(main).size());
		// With no channels, position 0 is the header and position 1 is the footer.
		View retry = list.getAdapter().getView(1, null, list);
		// Index 1 is the text and index 0 the progress bar, in the order ListPageView adds them;
		// the state-3 text and the hidden bar show the failed state.
		TextView text = (TextView) ((ViewGroup) retry).getChildAt(1);
		assertEquals("\u52a0\u8f7d\u5931\u8d25,\u70b9\u51fb\u91cd\u8bd5", text.getText().toString());
		assertEquals(View.GONE, ((ViewGroup) retry).getChildAt(0).getVisibility());

		// Connections are allowed again by now, so the tap at position 1 reloads list 2.
		list.performItemClick(retry, 1, list.getAdapter().getItemId(1));
		assertTrue("retry loads list 2", runUntil(() -> LIST_2.equals(names(main)), 10000));
		assertEquals(View.VISIBLE, musicBoxRow(main));
	}

	@Test
	public void aGalleryMadeInCodeForwardsItsSelection() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Built with only a Context rather than inflated from a layout, which is the case under
		// test.
		MyGallery gallery = new MyGallery(screen);
		List<Integer> selected = new ArrayList<>();
		gallery.setOnItemSelectedListener(new MyGallery.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selected.add(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

			public void onSelected(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		gallery.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, LIST_1));
		screen.setContentView(gallery);
		// Selecting position 2 must reach onItemSelected with that position; onSelected is not
		// checked.
		gallery.setSelection(2);
		assertTrue(runUntil(() -> selected.contains(2), 3000));
	}
}
