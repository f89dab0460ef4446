/*
 * Resolves the manifest's launcher activity and follows the app from there to whatever screen it
 * stops on, then reports that screen on standard output and as a PNG. Each started activity is
 * built and set up in turn, until none starts within 4 s. The report reads the channel list and
 * the player views only if they exist on the final screen, so it works on any screen the run ends
 * at.
 */
package com.dalvotix.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app. This launches the manifest's launcher activity against the
 * backend stand-in, follows the activities it starts, lets the app run for a few seconds, prints
 * the channel list and the playing song, and saves a picture of the screen to
 * target/start-screen.png. Run it with: mvn -q test -Pstart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends RadioTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) requires the manifest to declare a launcher activity. The resolved package and
		// class name give the intent the explicit component that launch() needs.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity screen = launch(launcher);
		Intent[] next = new Intent[1];
		// WelcomeActivity opens MainActivity after 2 s: follow each activity that is started.
		while (runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 4000)) {
			screen = launch(next[0]);
		}

		System.out.println("Screen: " + screen.getClass().getSimpleName());
		ListView list = screen.findViewById(R.id.online_channel_list011);
		if (list != null) {
			ListAdapter adapter = list.getAdapter();
			System.out.println("Channels:");
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each row view is built fresh from the adapter, so rows that are not on screen
				// are printed too.
				TextView name = adapter.getView(i, null, list).findViewById(R.id.radio_channel_name);
				if (name != null) {
					System.out.println("  " + name.getText());
				}
			}
		}
		TextView song = screen.findViewById(R.id.radio_player_name);
		TextView singer = screen.findViewById(R.id.radio_player_user);
		if (song != null) {
			System.out.println("Playing: " + song.getText() + " - " + singer.getText());
		}

		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup; a width or height of 0 would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start-screen.png");
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// Loads the class named by the intent's component and checks it is an Activity, then
		// passes the intent on so the new activity sees its extras.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}
}
