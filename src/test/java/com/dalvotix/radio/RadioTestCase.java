/*
 * Base class for all the app's Robolectric tests. Before each test startHost starts BackendServer,
 * makes every ShadowMediaPlayer source a 60000 ms track that prepares in 10 ms, and reports a
 * connected wifi network. runUntil is the polling loop the tests rely on: it runs started services
 * through runServices, advances the paused main looper 50 ms at a time and sleeps briefly for
 * background threads. login and startMain build on it to give tests a logged-in user and a playing
 * MainActivity.
 */
package com.dalvotix.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.backend.BackendServer;
import com.dalvotix.radio.dao.UserDao;
import com.dalvotix.radio.model.Result;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for every test: the backend stand-in is up (reached through stubs/hosts),
 * the device is on wifi, Robolectric's MediaPlayer accepts any stream as a one-minute track, and
 * the services the app starts are run the way the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestCase {
	/**
	 * Keyed by class name, so a service started again gets a new start command instead of a second
	 * instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Increased for every start command, so each one gets a distinct start id.
	 */
	private int startId;
	/**
	 * Makes login names distinct even when nanoTime repeats.
	 */
	private static final AtomicInteger users = new AtomicInteger();

	@Before
	public void startHost() {
		BackendServer.start();
		// MediaInfo takes the duration and the preparation delay, both in ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	/** Sets the active network as a device reports it (type and type name), or none with a null name. */
	public static void setNetwork(int type, String typeName) {
		NetworkInfo info = null;
		if (typeName != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			// newInstance leaves the type name unset, so it is written into the private field by
			// reflection.
			ReflectionHelpers.setField(info, "mTypeName", typeName);
		}
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null info means no active network.
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	/** Makes the backend unreachable: every connection goes through a proxy that refuses it. Returns the selector to set back. */
	public static ProxySelector refuseConnections() {
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI goes through a SOCKS proxy on loopback port 1, so the connection
				// attempt fails.
				return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return before;
	}

	/** Registers a new user at the stand-in and logs in through UserDao, as LoginActivity does; returns the name. */
	public static String login() throws Exception {
		// nanoTime modulo 100000 plus the counter, for example "user4213" followed by the counter
		// value.
		String name = "user" + System.nanoTime() % 100000 + users.incrementAndGet();
		UserDao dao = new UserDao();
		dao.reg(name, "secret1", name + "@mail.com");
		Result result = dao.login(name, "secret1");
		// The code string from the login result is parsed as an int, so a non-numeric code throws
		// here.
		dao.saveUserInfo(name, "secret1", result.getMsg(), Integer.parseInt(result.getCode()), RuntimeEnvironment.getApplication(), true);
		return name;
	}

	/** Starts MainActivity and waits until its first channel list and the first song are there. */
	public MainActivity startMain() {
		// setup runs the activity through create, start and resume before the wait.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The result is ignored; a test that needs playback asserts on it again.
		runUntil(() -> RadioApplication.getInstance().getPlayerEngineInterface().isPlaying(), 15000);
		return main;
	}

	/** Creates each service the app started (once) and hands it the intent. */
	public void runServices() {
		Intent intent;
		// Drains every queued start, including services started by earlier commands in this same
		// loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
			}
			// withIntent hands the new intent to a service created earlier for another start.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Lets the main looper, the services and the background tasks run until done holds, for at most ms. */
	public boolean runUntil(BooleanSupplier done, long ms) {
		// The deadline is real time, while the looper clock advances only through idleFor.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Services run first, so work they post is handled by the looper pass below.
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The short real sleep gives background threads time to finish network and
				// database work.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the wait reports failure.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
}
