/*
 * Sets up every test the same way. Before each test a ReplacementServer starts on a free port and
 * the JDK HTTP proxy properties point at it; the GPS provider gets a fixed last position and the
 * media player a duration for any track. tab, start and startNext open screens, and runServices
 * and waitFor pump services and the main looper until replies from worker threads land. shownText
 * turns a view tree into text for assertions, and the two paging helpers are checks shared by the
 * list screens.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;
import com.ab.view.pullview.AbPullToRefreshView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * Base of the tests: a fresh replacement server per test reached through the JDK proxy setting,
 * a simulated location fix, and the host's part that lets MainActivity embed its tabs under
 * Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ReplacementServer server;
	protected Application app;
	/**
	 * Services already created, keyed by class name, so later starts reach the same instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Before
	public void startHost() throws Exception {
		// Port 0 lets the system pick a free port, which port() then reads back for the proxy
		// setting.
		server = ReplacementServer.start(0);
		// The JDK proxy properties route plain http requests made through URL connections to the
		// local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
		// This has to run before any activity is built, since the lifecycle callback must already
		// be registered.
		embedTabs(app);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(39.9087);
		loc.setLongitude(116.3975);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		// the simulated player knows every track as 10 minutes long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void stopHost() {
		server.stop();
	}

	/** LocalActivityManager under Robolectric: sandbox flag off, and getParent() answers the host. */
	static void embedTabs(Application app) throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Field field = flags.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		// The proxy answers false to every call, so each flag reads as off.
		field.set(null, Proxy.newProxyInstance(featureFlags.getClassLoader(),
				new Class<?>[] { featureFlags }, (p, m, a) -> false));
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				// It is copied into the shadow before onCreate, so getParent() already returns the
				// host there; top-level activities have no mParent and are left alone.
				Activity parent = ReflectionHelpers.getField(activity, "mParent");
				if (parent != null) {
					shadowOf(activity).setParent(parent);
				}
			}

			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	protected MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Shows the tab of that screen (a click on its entry in the bottom bar) and answers the screen. */
	protected <T extends Activity> T tab(MainActivity main, Class<T> type) {
		// TAB_CLASSES must list the screens in the same order as the children of main_tabs; a
		// class not in it gives index -1, and getChildAt(-1) returns null.
		Class<?>[] screens = ReflectionHelpers.getStaticField(MainActivity.class, "TAB_CLASSES");
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		tabs.getChildAt(java.util.Arrays.asList(screens).indexOf(type)).performClick();
		// Expects the tab's activity to be held in the LocalActivityManager under its class name
		// as id; otherwise the result is null.
		return type.cast(main.getLocalActivityManager().getActivity(type.getName()));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen the last startActivity asked for. */
	protected Activity startNext() throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue("no activity was started", intent != null);
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * The system's part for services, which Robolectric only records: runs each startService asked
	 * for so far, and answers bindService with that service's binder.
	 */
	@SuppressWarnings("unchecked")
	protected void runServices() {
		Intent intent;
		// Loops until the queue of recorded starts is empty, so a service started from inside
		// another's onStartCommand runs in the same call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
			if (service == null) {
				try {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(
							intent.getComponent().getClassName())).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				services.put(intent.getComponent().getClassName(), service);
				// The binder comes from the first intent seen for that class and is registered
				// once, so later bindService calls all get it.
				shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
						service.get().onBind(intent));
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Runs the main looper until the condition holds (replies arrive from worker threads). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1500 rounds 20 ms apart, about 30 seconds, before failing. Each round starts
		// queued services and runs due main-looper tasks, then checks the condition.
		for (int i = 0; i < 1500; i++) {
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/**
	 * Pulls the footer offline (where the screen checks the network) and while the server can't be
	 * reached, then once more: the page missed both times comes.
	 */
	protected void nextPageAfterFailures(AbsListView lv, View footer, boolean checksNetwork) throws Exception {
		int shown = lv.getAdapter().getCount();
		// With no active network the click must leave the footer showing only 加载更多 (shownText adds
		// the trailing newline), so no load begins; the network is then put back.
		if (checksNetwork) {
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			footer.performClick();
			assertEquals("加载更多\n", shownText(footer));
			shadowOf(cm).setActiveNetworkInfo(net);
		}
		// Port 1 makes the proxy unreachable, so the request fails and the footer goes back to
		// 加载更多. The real port is then restored, and a third click must add rows beyond shown.
		System.setProperty("http.proxyPort", "1");
		footer.performClick();
		waitFor(() -> shownText(footer).equals("加载更多\n"));
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		footer.performClick();
		waitFor(() -> lv.getAdapter().getCount() > shown);
	}

	/**
	 * A pull down empties the list at once (the ListView counts what its adapter holds, else its
	 * next layout throws); a next page that failed comes on the next pull and keeps the list in its
	 * place.
	 */
	protected void refreshAndPageInPlace(ListView lv) throws Exception {
		AbPullToRefreshView pull = (AbPullToRefreshView) lv.getParent();
		// A down at y 0 followed by an up at y 400 is the pull that starts the refresh here.
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
		assertEquals(0, lv.getCount());
		waitFor(() -> lv.getAdapter().getCount() == 10);
		// Scrolling to row 8 of 10 gives a position the next page must keep.
		lv.setSelection(8);
		waitFor(() -> lv.getFirstVisiblePosition() == 8);
		nextPageAfterFailures(lv, pull.getFooterView(), false);
		// The position is compared only once pending layout has run and the new rows are in place.
		waitFor(() -> !lv.isLayoutRequested());
		assertEquals(8, lv.getFirstVisiblePosition());
	}

	/** True, once the list was told of each change of its rows (else its next layout throws). */
	static boolean inStep(AbsListView lv) {
		// A mismatch fails with AssertionError instead of returning false; returning true lets the
		// check sit inside waitFor conditions.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		return true;
	}

	protected void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected void login(String userId) {
		// Marks the session as logged in as that user through the two preference keys; no request
		// is made.
		AbSharedUtil.putBoolean(app, "pre_isLogin", true);
		AbSharedUtil.putString(app, "user_id", userId);
	}

	/** Every text shown under the view, one line each. */
	protected static String shownText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view skips its whole subtree; only views from the given one down are
		// checked, not its ancestors.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line, and text is collected depth first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
