/*
 * Checks the three nearby-people screens reached from the FindActivity tab. It covers their lists
 * built from radar positions and server users, paging with the pull view's footer, and narrowing
 * by the ExpandTabView tabs, the btn_filter popup and the nickname search. It also covers how the
 * screens behave without a location fix or a server. Helpers add users to server.data() under its
 * lock, open a screen, then render each list row as one line of text so whole pages are compared
 * at once. The radar singleton is destroyed after each test so positions do not carry over.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Nearby people through the radar stand-in: nearby musicians, find band members,
 * people you may like, and the screens without a location fix.
 */
public class NearbyTest extends AppTest {
	/**
	 * Reuses the account id of FindTest, so both tests log in as the same user.
	 */
	static final String ME = FindTest.ME;

	@After
	public void stopRadar() {
		RadarSearchManager.getInstance().destroy();
	}

	/** Opens the 发现 tab's picture (1 to 3) and the screen it starts. */
	Activity open(int picture) throws Exception {
		Activity find = tab(startMain(), FindActivity.class);
		// Any value other than 1 or 2 opens the third picture.
		int id = picture == 1 ? R.id.iv_near_by_1 : picture == 2 ? R.id.iv_near_by_2 : R.id.iv_near_by_3;
		waitFor(() -> find.findViewById(id) != null);
		find.findViewById(id).performClick();
		// The screen is taken only once an intent has been queued, so startNext has something to
		// start.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return startNext();
	}

	/** Six more users 6 to 9 km east of the fix, 远客1 the nearest, with radar positions. */
	void addGuests() {
		synchronized (server.data()) {
			for (int i = 1; i <= 6; i++) {
				JsonObject u = new JsonObject();
				// The fields a row may read are set to empty strings, so rows for these users
				// render without data for them.
				for (String k : new String[] { "image", "sign", "specialty", "love", "find" }) u.addProperty(k, "");
				u.addProperty("users_id", "guest" + i);
				u.addProperty("nick_name", "远客" + i);
				u.addProperty("sex", "男");
				server.data().getAsJsonArray("users").add(u);
				JsonObject p = new JsonObject();
				p.addProperty("userID", "guest" + i);
				p.addProperty("lat", 39.9087);
				// Longitude steps east by 0.005° per guest from +0.075°. Guest6 sits at +0.1°,
				// which the list shows as 8.5km, so guest1 is the nearest.
				p.addProperty("lng", 116.3975 + 0.07 + 0.005 * i);
				server.data().getAsJsonArray("radar").add(p);
			}
		}
	}

	/** Waits until the screen's list shows n rows; answers them, one "name distance ..." line each. */
	String rows(Activity a, int n) throws Exception {
		ListView lv = a.findViewById(R.id.mListView);
		// The wait also requires inStep(a), and rows are read only once the count equals n
		// exactly.
		waitFor(() -> lv.getAdapter() != null && inStep(a) && lv.getAdapter().getCount() == n);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(text(row, R.id.tv_nick_name)).append(' ').append(text(row, R.id.tv_distance));
			// Only some screens' rows carry these views, so one helper serves all three. The band
			// screen adds the wanted-musician line and the like screen adds its tags.
			for (int id : new int[] { R.id.tv_find, R.id.tv_tag }) {
				if (row.findViewById(id) != null) sb.append(' ').append(text(row, id));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean inStep(Activity a) {
		return inStep((ListView) a.findViewById(R.id.mListView));
	}

	/** Picks an item from one of the ExpandTabView's tabs. */
	void filter(Activity a, String tab, String item) {
		FindTest.click(a.findViewById(R.id.expandtab_view), tab);
		ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are matched by their exact text, so the tab's item strings must be spelled as
			// shown.
			if (item.equals(items.getAdapter().getItem(i))) items.performItemClick(null, i, i);
		}
		inStep(a);
	}

	/** Picks an entry (re_...) of the filter popup under btn_filter. */
	void popup(Activity a, int entry) {
		a.findViewById(R.id.btn_filter).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		inStep(a);
	}

	void search(Activity a, String nick) {
		((EditText) a.findViewById(R.id.et_search)).setText(nick);
		a.findViewById(R.id.tv_search).performClick();
		inStep(a);
	}

	@Test
	public void nearbyMusicians() throws Exception {
		login(ME);
		addGuests();
		Activity a = open(1);
		// Ten rows make the first page: the six guests, farthest first, then the four nearest
		// seeded users. The footer adds an eleventh, and a further click only shows the all-loaded
		// toast.
		String page = rows(a, 10);
		assertTrue(page, page.startsWith("远客6 8.5km\n"));
		assertTrue(page, page.endsWith("老K 3.6km\n林夕 2.5km\n阿杰 1.9km\n米娅 1.8km\n"));
		AbPullToRefreshView pull = a.findViewById(R.id.mPullRefreshView);
		pull.getFooterView().performClick();
		assertTrue(rows(a, 11).endsWith("米娅 1.8km\n小雨 893m\n"));
		pull.getFooterView().performClick();
		waitForToast("亲，已经加载完了");

		filter(a, "性别", "只看女生");
		assertEquals("林夕 2.5km\n米娅 1.8km\n", rows(a, 2));
		// The gender filter stays in force when the distance changes, so three women within 5km
		// show.
		filter(a, "距离", "附近5km");
		assertEquals("林夕 2.5km\n米娅 1.8km\n小雨 893m\n", rows(a, 3));
		search(a, "米");
		assertEquals("米娅 1.8km\n", rows(a, 1));
		ListView lv = a.findViewById(R.id.mListView);
		lv.performItemClick(null, 0, 0);
		// Clicking the one remaining row starts a profile screen with that user's id as the
		// user_id extra.
		assertEquals("f4aa475ff66c3dd53776168c3e779941", shadowOf(app).getNextStartedActivity().getStringExtra("user_id"));

		// An empty search restores the filtered list before the popup switches to men only.
		search(a, "");
		rows(a, 3);
		popup(a, R.id.re_male_only);
		assertEquals("老K 3.6km\n阿杰 1.9km\n", rows(a, 2));
	}

	@Test
	public void findBandMembers() throws Exception {
		login(ME);
		Activity a = open(2);
		assertEquals("老K 3.6km Ta在寻找的乐手:主唱\n林夕 2.5km \n阿杰 1.9km Ta在寻找的乐手:吉他\n米娅 1.8km \n"
				+ "小雨 893m Ta在寻找的乐手:贝斯\n", rows(a, 5));
		// a recycled row of a user who seeks nobody shows no one else's wish
		ListView lv = a.findViewById(R.id.mListView);
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals("", text(row, R.id.tv_find));

		filter(a, "乐器筛选", "贝斯");
		assertEquals("老K 3.6km Ta在寻找的乐手:主唱\n", rows(a, 1));
		// Choosing an instrument also saves it as this user's own find field on the server, which
		// happens after the list updates, hence the wait.
		waitFor(() -> "贝斯".equals(user(ME, "find")));
		filter(a, "乐器筛选", "全部");
		rows(a, 5);

		// Guests added mid-test appear only after the popup starts a new search. All distances
		// then give 5 + 6 = 11 rows, and 5km gives 5.
		addGuests();
		popup(a, R.id.re_distance_all);
		rows(a, 11);
		popup(a, R.id.re_distance_5);
		rows(a, 5);
		popup(a, R.id.re_female_only);
		assertEquals("林夕 2.5km \n米娅 1.8km \n小雨 893m Ta在寻找的乐手:贝斯\n", rows(a, 3));
		// The guests lie within 10km but are male, so with only women shown the wider radius still
		// gives three rows.
		popup(a, R.id.re_distance_10);
		assertEquals("林夕 2.5km \n米娅 1.8km \n小雨 893m Ta在寻找的乐手:贝斯\n", rows(a, 3));
		popup(a, R.id.re_all);
		rows(a, 11);
	}

	@Test
	public void peopleYouMayLike() throws Exception {
		login(ME);
		addGuests();
		Activity a = open(3);
		String all = rows(a, 10);
		assertTrue(all, all.endsWith("老K 3.6km 摇滚,流行\n林夕 2.5km \n阿杰 1.9km 摇滚\n米娅 1.8km 流行\n"));
		// a short filtered page goes on to the next radar page; a new distance starts at page 0
		filter(a, "性别", "只看女生");
		assertEquals("林夕 2.5km \n米娅 1.8km 流行\n小雨 893m 流行\n", rows(a, 3));
		filter(a, "距离", "附近5km");
		assertEquals("林夕 2.5km \n米娅 1.8km 流行\n小雨 893m 流行\n", rows(a, 3));
		popup(a, R.id.re_male_only);
		assertEquals("老K 3.6km 摇滚,流行\n阿杰 1.9km 摇滚\n", rows(a, 2));
		search(a, "老");
		assertEquals("老K 3.6km 摇滚,流行\n", rows(a, 1));
	}

	@Test
	public void bandScreenWorksWhenItsInstrumentsFailToLoad() throws Exception {
		login(ME);
		server.stop();
		// The server is stopped first so the instrument list fails to load, and the screen must
		// still wire its back button.
		Activity a = start(NearByBandActivity.class, new Intent(app, NearByBandActivity.class));
		waitFor(() -> a.findViewById(R.id.tv_back).hasOnClickListeners());
		a.findViewById(R.id.tv_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutALocationFixEachScreenSaysSo() throws Exception {
		login(ME);
		// A null last-known GPS location leaves each screen without a fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		for (Class<? extends Activity> type : new Class[] { NearByActivity.class, NearByBandActivity.class,
				NearByLikeActivity.class }) {
			// Reset so the toast checked is the one from this screen, not from the previous one.
			ShadowToast.reset();
			Activity a = start(type, new Intent(app, type));
			assertEquals("未获取到位置", ShadowToast.getTextOfLatestToast());
			waitFor(() -> true);
			// No adapter means no list was built.
			assertNull(((ListView) a.findViewById(R.id.mListView)).getAdapter());
		}
	}

	String user(String id, String key) {
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("users")) {
				if (e.getAsJsonObject().get("users_id").getAsString().equals(id)) {
					return e.getAsJsonObject().get(key).getAsString();
				}
			}
		}
		// Null when no user has that id.
		return null;
	}
}
