/*
 * Tests RadioWidget as if it were on a home screen. addWidget creates one widget through the
 * shadow AppWidgetManager and swaps the manager's service for a proxy that applies
 * updateAppWidgetProvider to that widget. The helpers read the widget's view: text() gives the
 * song line, image() the resource id a drawable came from, and tap() clicks a view inside it. The
 * tests drive playback through broadcasts and widget clicks, then wait with runUntil for later
 * updates to reach the view.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dalvotix.radio.activity.WelcomeActivity;
import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.listener.IPlayerEngine;
import com.dalvotix.radio.widget.RadioWidget;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home-screen widget shows the playing song, its buttons drive the player and open
 * the app, and the STOP broadcast clears it.
 */
public class WidgetTest extends RadioTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * View of the widget that addWidget created; every helper reads it, so addWidget must run
	 * first.
	 */
	private View widget;

	/**
	 * Puts a RadioWidget on the home screen. The widget updates itself by its provider's name, which
	 * the system's widget service applies to the provider's widgets: this stand-in does the same.
	 */
	private void addWidget() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget inflates R.layout.widget under a new id, and getViewFor returns the view
		// that later updates are applied to.
		int id = shadowOf(manager).createWidget(RadioWidget.class, R.layout.widget);
		widget = shadowOf(manager).getViewFor(id);
		Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
		// Only updateAppWidgetProvider is acted on: its RemoteViews (args[1]) is applied to the
		// single widget id.
		ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service }, (proxy, method, args) -> {
			if (method.getName().equals("updateAppWidgetProvider")) {
				manager.updateAppWidget(id, (RemoteViews) args[1]);
			}
			// A boolean method needs a non-null primitive return, because unboxing null would
			// throw; every other method gets null.
			return method.getReturnType() == boolean.class ? false : null;
		}));
	}

	private String text() {
		return ((TextView) widget.findViewById(R.id.client_widget_music)).getText().toString();
	}

	private int image(int id) {
		Drawable d = ((ImageView) widget.findViewById(id)).getDrawable();
		// A bitmap drawable is traced to the resource its bitmap came from, and any other drawable
		// to its own resource, so both compare against R.drawable ids.
		return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() : shadowOf(d).getCreatedFromResId();
	}

	private void tap(int button) {
		widget.findViewById(button).performClick();
	}

	@Test
	public void playOnAFreshWidgetWithNoAppOpenSaysThePlaylistIsEmpty() throws Exception {
		addWidget();
		// Twice: the second tap finds the service that the first one started.
		for (int tap = 0; tap < 2; tap++) {
			app.sendBroadcast(new Intent("com.dalvotix.radio.appwidget.PLAY"));
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
		}
		assertEquals("\u64ad\u653e\u5217\u8868\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.client_player_play, image(R.id.client_player_paue));
		assertFalse(RadioApplication.getInstance().getPlayerEngineInterface().isPlaying());
	}

	@Test
	public void widgetShowsSongAndDrivesPlayer() throws Exception {
		login();
		addWidget();
		startMain();
		IPlayerEngine engine = RadioApplication.getInstance().getPlayerEngineInterface();
		ProgressBar progress = widget.findViewById(R.id.client_widget_pb);
		// The song, the singer's photo (once cached) and the progress of the one-minute track.
		assertTrue(runUntil(() -> text().equals("Sunrise Road-Lin Qing") && image(R.id.client_widget_photo) != R.drawable.radio_photo
				&& progress.getMax() == 60000 && progress.getProgress() > 0, 8000));
		// While the player is playing, the play button shows the client_player_paue image.
		assertEquals(R.drawable.client_player_paue, image(R.id.client_player_paue));

		// Each tap toggles playback: pausing shows the play image, and playing shows
		// client_player_paue again.
		tap(R.id.client_player_paue);
		assertTrue(runUntil(() -> !engine.isPlaying() && image(R.id.client_player_paue) == R.drawable.client_player_play, 3000));
		tap(R.id.client_player_paue);
		assertTrue(runUntil(() -> engine.isPlaying() && image(R.id.client_player_paue) == R.drawable.client_player_paue, 3000));

		tap(R.id.client_player_next);
		assertTrue(runUntil(() -> text().equals("Paper Boats-Zhou Ming") && engine.isPlaying(), 3000));

		// The collect button (PREV) puts the song in the music box; a second tap says it is there.
		tap(R.id.client_player_pre);
		// The lookup returns the id once it is stored, so it equals fc_1002 when the collect has
		// gone through.
		assertTrue(runUntil(() -> "fc_1002".equals(new LoveDatabaseDao(app).getFromMusicBox("fc_1002")), 5000));
		tap(R.id.client_player_pre);
		assertTrue(runUntil(() -> "\u6b4c\u66f2\u5df2\u6536\u85cf".equals(ShadowToast.getTextOfLatestToast()), 3000));
		// Once the song is stored the collect button shows client_player_pre2; after STOP it
		// returns to client_player_pre.
		assertEquals(R.drawable.client_player_pre2, image(R.id.client_player_pre));
		// The photo opens the app.
		tap(R.id.client_widget_photo);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		// STOP, as the app sends it on exit (playback stopped, playlist emptied), clears the widget and
		// then ends the process (which Robolectric only records).
		engine.stop();
		runServices();
		RadioApplication.getInstance().fetchPlaylist().clear();
		app.sendBroadcast(new Intent("com.dalvotix.radio.appwidget.STOP"));
		// Waiting for the recorded kill shows the receiver ran to its end, so the cleared views
		// can be read right after.
		assertTrue(runUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 2000));
		// The widget returns to empty text, a zero progress max, and the default photo, play and
		// collect images.
		assertEquals("", text());
		assertEquals(0, progress.getMax());
		assertEquals(R.drawable.radio_photo, image(R.id.client_widget_photo));
		assertEquals(R.drawable.client_player_play, image(R.id.client_player_paue));
		assertEquals(R.drawable.client_player_pre, image(R.id.client_player_pre));
	}
}
