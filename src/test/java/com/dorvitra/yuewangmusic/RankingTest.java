/*
 * Checks the ranking tab and IndexActivity2 end to end. Each test starts MainActivity, after a
 * login where the user matters, and waits for the lists to fill from server.data(). It then drives
 * them with clicks, a simulated pull, popups and reflection, and checks the lists and the server's
 * JSON. Every read or edit of server.data() holds its monitor, and work() is the one helper that
 * leaves taking it to its caller.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ab.view.pullview.AbPullToRefreshView;
import com.dorvitra.yuewangmusic.bean.UserWorksBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ranking tab (榜单): works by style and distance from the simulated fix, the style
 * popups, paging, and IndexActivity2's list of all works.
 */
public class RankingTest extends AppTest {
	private static final String FAR = "12d288f5c040d80b26ba708fc62cd356"; // 远方, in Shanghai, no works

	@Test
	public void rankingLoadsNearestFirstRefreshesPagesAndOpensAWork() throws Exception {
		login(FAR);
		IndexActivity index = tab(startMain(), IndexActivity.class);
		waitFor(() -> index.mList.size() == 10);
		JsonObject me = user(FAR);
		// The stored position moved from the Shanghai seed (31.2304, which the no-fix test below
		// shows unchanged) to the simulated fix, so loading the ranking wrote the fix back to the
		// server.
		assertEquals(39.9087, me.get("lat").getAsDouble(), 1e-6);
		assertEquals(116.3975, me.get("lng").getAsDouble(), 1e-6);
		ListView list = (ListView) index.findViewById(R.id.mListView);
		String first = shownText(list.getAdapter().getView(0, null, list));
		// Row 0 is 乐友's work at 0m, the one closest to the fix.
		assertTrue(first, first.contains("乐友") && first.contains("0m"));

		// The lock is taken here because work() hands back the live JSON object and does not lock
		// on its own.
		synchronized (server.data()) {
			work("城市之光").addProperty("hits", 999);
		}
		pullDown((AbPullToRefreshView) index.findViewById(R.id.mPullRefreshView));
		inStep(list);
		// After the refresh, the 999 hits put 城市之光 at index 0 while the page stays at 10 rows.
		waitFor(() -> index.mList.size() == 10 && "城市之光".equals(index.mList.get(0).getWork_title()));
		assertTrue(shownText(list.getAdapter().getView(0, null, list)).contains("999"));

		AbPullToRefreshView pull = (AbPullToRefreshView) index.findViewById(R.id.mPullRefreshView);
		// Each footer click asks for one more page. The first brings the 2 remaining works (10 to
		// 12, the last by 老K); the second finds none, shows the toast and leaves 12.
		pull.getFooterView().performClick();
		waitFor(() -> index.mList.size() == 12);
		assertEquals("老K", index.mList.get(11).getNick_name());
		pull.getFooterView().performClick();
		waitForToast("亲，已经加载完了");
		assertEquals(12, index.mList.size());

		// Position 11 is the last loaded work, and the PlayHomeActivity intent must carry its
		// works_id.
		list.performItemClick(null, 11, 11);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(index.mList.get(11).getWorks_id(), next.getStringExtra("works_id"));
	}

	@Test
	public void styleListAndTitlePopupFilterTheRanking() throws Exception {
		MainActivity main = startMain();
		IndexActivity index = tab(main, IndexActivity.class);
		waitFor(() -> index.mList.size() == 10);

		// The spinner opens the style popup, and the test waits until all 7 rows are in, with 所有风格
		// at row 0.
		index.findViewById(R.id.iv_spinner).performClick();
		ListView styles = (ListView) latestPopup().getContentView().findViewById(R.id.lv_style);
		waitFor(() -> styles.getAdapter().getCount() == 7);
		assertEquals("所有风格", shownText(styles.getAdapter().getView(0, null, styles)).trim());
		styles.performItemClick(null, 2, 2); // 摇滚
		inStep(index.findViewById(R.id.mListView));
		// titles keeps list order, so this checks both which rock works come back and their order.
		waitFor(() -> titles(index.mList).equals(List.of("城市之光", "燃烧吧", "重金属之心")));

		// The title opens the same style list. Row 0, 所有风格, clears the filter, leaving style empty
		// and a full page of 10.
		index.findViewById(R.id.tv_title).performClick();
		ListView again = (ListView) latestPopup().getContentView().findViewById(R.id.lv_style);
		again.performItemClick(null, 0, 0);
		waitFor(() -> index.mList.size() == 10);
		assertEquals("", index.style);

		// The shared bar's title opens a different popup with a row per style. Choosing jazz
		// leaves only 午夜蓝调 and must also close the popup.
		MainActivity.getTopView().findViewById(R.id.top_title).performClick();
		PopupWindow pop = latestPopup();
		pop.getContentView().findViewById(R.id.re_style_jazz).performClick();
		inStep(index.findViewById(R.id.mListView));
		waitFor(() -> titles(index.mList).equals(List.of("午夜蓝调")));
		assertTrue(!pop.isShowing());

		// the shared bar: 榜单 hides 播放 and shows ▼, the same tab again keeps them, 首页 gets its full bar back
		View bar = MainActivity.getTopView();
		tab(main, IndexActivity.class);
		assertEquals(View.GONE, bar.findViewById(R.id.top_right).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.top_spinner).getVisibility());
		tab(main, HomeActivity.class);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.top_right).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.top_spinner).getVisibility());
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
		IndexActivity index = tab(startMain(), IndexActivity.class);
		waitFor(() -> index.mList.size() == 10);
		// The helper makes the next-page request fail before it gets through. Exactly 12 works
		// afterwards means the 2 missing ones arrived once, with none lost or doubled.
		nextPageAfterFailures(index.findViewById(R.id.mListView), ((AbPullToRefreshView) index.findViewById(R.id.mPullRefreshView)).getFooterView(), false);
		assertEquals(12, index.mList.size());
	}

	@Test
	public void withoutALocationFixTheRankingStillLoads() throws Exception {
		// A null last known GPS location leaves the app without a fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		login(FAR);
		IndexActivity index = tab(startMain(), IndexActivity.class);
		waitFor(() -> index.mList.size() == 10);
		// With no fix, each row's distance is empty and the user's stored Shanghai latitude is
		// left as it was.
		assertEquals("", index.mList.get(0).getDistance());
		assertEquals(31.2304, user(FAR).get("lat").getAsDouble(), 1e-6);
	}

	@Test
	public void allWorksListFiltersByStyleAndOpensTheTappedRow() throws Exception {
		startMain();
		IndexActivity2 all = start(IndexActivity2.class, new Intent(app, IndexActivity2.class));
		waitFor(() -> all.mList.size() == 10);

		all.findViewById(R.id.iv_spinner).performClick();
		PullToRefreshListView ptr = all.findViewById(R.id.pull_refresh_list);
		ListView list = ptr.getRefreshableView();
		// This style row filters to the four works checked below, and containsAll ignores their
		// order.
		latestPopup().getContentView().findViewById(R.id.re_style_pop).performClick();
		inStep(list);
		waitFor(() -> all.mList.size() == 4);
		assertTrue(titles(all.mList).containsAll(List.of("夏夜晚风", "雨后彩虹", "青春无悔", "老街")));
		// The refresh listener is read from the PullToRefreshBase field and called directly, with
		// no drag simulated. The refresh must keep the style filter, so the count stays 4.
		PullToRefreshBase.OnRefreshListener<ListView> refresh = ReflectionHelpers.getField(ptr, "mOnRefreshListener");
		refresh.onRefresh(ptr);
		inStep(list);
		waitFor(() -> all.mList.size() == 4);

		// ListView positions run one ahead of mList: position 1 holds mList.get(0), so both checks
		// must name the same works_id.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(((UserWorksBean) list.getItemAtPosition(1)).getWorks_id(), next.getStringExtra("works_id"));
		assertEquals(all.mList.get(0).getWorks_id(), next.getStringExtra("works_id"));
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A pull down of 300 px on the list at its top. */
	private static void pullDown(View view) {
		// All four events share one time as both down and event time. x stays 50 while y goes 10,
		// 150, 310 and lifts at 310, and each action is stored as a float beside y and cast back.
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 310 }, { MotionEvent.ACTION_UP, 310 } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
		}
	}

	private static List<String> titles(List<UserWorksBean> works) {
		List<String> l = new ArrayList<>();
		for (UserWorksBean w : works) {
			l.add(w.getWork_title());
		}
		return l;
	}

	/**
	 * Returns a deep copy made under the lock, so later server changes don't touch it. It gives
	 * null when no user has the id.
	 */
	private JsonObject user(String id) {
		synchronized (server.data()) {
			for (var u : server.data().getAsJsonArray("users")) {
				if (id.equals(u.getAsJsonObject().get("users_id").getAsString())) {
					return u.getAsJsonObject().deepCopy();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the live object, so edits change the server's data. The caller must hold the lock,
	 * and null means no work has that title.
	 */
	private JsonObject work(String title) {
		for (var w : server.data().getAsJsonArray("works")) {
			if (title.equals(w.getAsJsonObject().get("work_title").getAsString())) {
				return w.getAsJsonObject();
			}
		}
		return null;
	}
}
