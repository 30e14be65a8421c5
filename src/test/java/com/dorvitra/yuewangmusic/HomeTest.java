/*
 * Drives the Home tab under Robolectric against the replacement server kept by the base class, and
 * checks what the home page, the style screens and the activities screen show and which screen
 * each tap opens. Most tests start MainActivity, wait until the home content has rendered, click
 * views found by tag or id, and then read the intents the shadow application recorded. The `next`
 * helper takes the oldest recorded start each time it is called, so its calls must follow the
 * order of the clicks. Tests that need more rows add them to `server.data()` while holding its
 * lock, before the app requests them.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.ab.view.pullview.AbPullToRefreshView;
import com.dorvitra.yuewangmusic.bean.WorksBean;
import com.dorvitra.yuewangmusic.service.MediaService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * The Home tab: the home page, recommended styles and the works of a style, the
 * activities list, the last played work.
 */
public class HomeTest extends AppTest {

	/** MainActivity with its start tab, Home, once the home page has loaded. */
	private HomeActivity home() throws Exception {
		// The tab content is whatever the local activity manager holds as current. The wait on a
		// section heading makes sure the asynchronous home request has been drawn before any test
		// clicks a row.
		HomeActivity home = (HomeActivity) startMain().getLocalActivityManager().getCurrentActivity();
		waitFor(() -> shownText(home.getWindow().getDecorView()).contains("乐王新人"));
		return home;
	}

	/**
	 * Searches the whole decor view, so any section or carousel page can be reached. It returns
	 * null while no view carries the tag, and `tapAd` waits on that.
	 */
	private static View tagged(Activity a, String tag) {
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// Builds the row from the adapter instead of looking for a drawn child, so it works even
		// if the list has laid out no rows. The position is also passed as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The screen and works_id the last startActivity asked for. */
	private Intent next(Class<?> type) {
		// Each call removes one recorded start. If nothing was started, the null intent makes
		// `getComponent` throw instead of failing an assertion.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String worksId(Intent intent) {
		// `getExtras` is null for an intent without extras, so this only suits intents that carry
		// a `works_id`.
		return intent.getExtras().getString("works_id");
	}

	/** Opens the carousel's page and taps it. */
	private void tapAd(HomeActivity home, int page) throws Exception {
		// The pager is the first child of the carousel container. Moving to the page gets that
		// page built, and its clickable view is tagged "users" plus the page index. For example,
		// page 2 is tagged "users2".
		ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.mTagViewPager)).getChildAt(0);
		pager.setCurrentItem(page);
		waitFor(() -> tagged(home, "users" + page) != null);
		tagged(home, "users" + page).performClick();
	}

	@Test
	public void homePageShowsTheSectionsAndOpensWorksAndAds() throws Exception {
		HomeActivity home = home();
		String text = shownText(home.getWindow().getDecorView());
		// Each string is a rank-prefixed row or a heading from one of the home sections, as the
		// seeded data fills them.
		for (String shown : new String[] { "1.燃烧吧  老K", "2.雨后彩虹  小雨", "3.夏夜晚风  乐友", "乐王艺人",
				"3.重金属之心  老K", "乐王歌手", "2.午夜蓝调  林夕", "乐王新人", "1.电光幻影  阿杰" }) {
			assertTrue(shown, text.contains(shown));
		}
		// This seeded work must not appear in any home section.
		assertFalse(text.contains("老街"));
		ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.mTagViewPager)).getChildAt(0);
		// Three pages, which are the ads 0 to 2 tapped below.
		assertEquals(3, pager.getAdapter().getCount());

		// Section rows are tagged with the section name plus the row index. A click opens the
		// player with that row's `works_id`.
		tagged(home, "works0").performClick();
		assertEquals("379296c62d3eafd1d0d6838263fac337", worksId(next(PlayMusicActivity.class)));
		tagged(home, "singer1").performClick();
		assertEquals("272068fa1cec9085530b050efc83a4d6", worksId(next(PlayMusicActivity.class)));
		// Each ad links to a different kind of target. Ad 0 opens a user profile through
		// `user_id`, ad 1 opens a work, and ad 2 opens the activities screen.
		tapAd(home, 0);
		assertEquals("9072476a4f9369cc6b9a5d71c7fdbc83",
				next(UserInfoActivity.class).getExtras().getString("user_id"));
		tapAd(home, 1);
		assertEquals("379296c62d3eafd1d0d6838263fac337", worksId(next(PlayMusicActivity.class)));
		tapAd(home, 2);
		next(DorvitraActivity.class);
	}

	@Test
	public void serverDownShowsNoNetworkAndReloadLoadsOnceItIsBack() throws Exception {
		// The port is kept so that the restarted server answers on the address the app already
		// uses.
		int port = server.port();
		server.stop();
		// `home()` is not called here, because it would wait for content that never comes.
		HomeActivity home = (HomeActivity) startMain().getLocalActivityManager().getCurrentActivity();
		View noNetwork = home.findViewById(R.id.ll_nonetwork);
		waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
		// While the no-network panel shows, the content list stays hidden.
		assertEquals(View.GONE, home.findViewById(R.id.mListView).getVisibility());

		server = ReplacementServer.start(port);
		// Reload only loads once a server is listening again. After that, both the panel and the
		// big loading view are gone.
		home.findViewById(R.id.iv_reload).performClick();
		waitFor(() -> shownText(home.getWindow().getDecorView()).contains("乐王新人"));
		assertEquals(View.GONE, noNetwork.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.loading_big).getVisibility());
	}

	@Test
	public void reloadWhileStillOfflineHidesTheLoadingView() throws Exception {
		// A null active network makes the app see itself as offline without stopping the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HomeActivity home = (HomeActivity) startMain().getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.iv_reload).performClick();
		// These checks run right after the tap, with no wait. They require the offline branch to
		// hide the loading view at once.
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_nonetwork).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.loading_big).getVisibility());
	}

	@Test
	public void stylesThenWorksOfAStyleWithPreview() throws Exception {
		// The server reads this data from its own threads, hence the lock. Deep copies with ids
		// "extra0" to "extra11" give distinct works without changing the original.
		synchronized (server.data()) {
			JsonObject work = server.data().getAsJsonArray("works").get(0).getAsJsonObject();
			for (int i = 0; i < 12; i++) {
				JsonObject copy = work.deepCopy();
				copy.addProperty("works_id", "extra" + i);
				server.data().getAsJsonArray("works").add(copy);
			}
		}
		home().findViewById(R.id.tv_tj_more).performClick();
		Activity styles = startNext();
		AbsListView grid = (AbsListView) styles.findViewById(R.id.mGridView);
		waitFor(() -> grid.getAdapter() != null);
		// Six styles, and the fifth row (index 4) is R&B.
		assertEquals(6, grid.getAdapter().getCount());
		assertTrue(shownText(grid.getAdapter().getView(4, null, grid)).contains("R&B"));

		clickItem(grid, 0); // 流行: four seeded works and the twelve copies
		Activity works = startNext();
		AbsListView cells = (AbsListView) works.findViewById(R.id.mGridView);
		waitFor(() -> cells.getAdapter() != null);
		// 4 seeded works plus 12 copies make 16. The first page holds 15 and the next page brings
		// the last one.
		assertEquals(15, cells.getAdapter().getCount());
		AbPullToRefreshView pull = (AbPullToRefreshView) works.findViewById(R.id.mPullRefreshView);
		nextPageAfterFailures(cells, pull.getFooterView(), true);
		assertEquals(16, cells.getAdapter().getCount());
		pull.getFooterView().performClick();
		// Once every page has been loaded, a further footer click only shows the all-loaded toast.
		waitForToast("亲，已经加载完了");

		// Tapping a cover starts `MediaService` with the audio address in the "url" extra. The
		// wait then reads the adapter's private `mMediaBinder` by reflection until it reports
		// playing.
		cells.getAdapter().getView(1, null, cells).findViewById(R.id.iv_cover).performClick();
		assertEquals("http://203.0.113.10/Dorvitra/uploadFiles/audio/silence.mp3",
				shadowOf(app).peekNextStartedService().getStringExtra("url"));
		waitFor(() -> {
			MediaService.MediaBinder binder = ReflectionHelpers.getField(cells.getAdapter(), "mMediaBinder");
			return binder != null && binder.isPlaying();
		});
		View play = works.findViewById(R.id.iv_play);
		// The play button animates while a preview plays.
		assertNotNull(play.getAnimation());

		play.performClick();
		// The play button opens the player for the previewed work, which is row 1.
		assertEquals(((WorksBean) cells.getAdapter().getItem(1)).getWorks_id(),
				worksId(next(PlayMusicActivity.class)));
	}

	@Test
	public void activitiesByTypeAndDetail() throws Exception {
		synchronized (server.data()) { // 11 activities: a second page
			// The same element is added five times. With a page size of 10, the first page shows
			// 10 rows and the second adds 1.
			for (int i = 0; i < 5; i++) server.data().getAsJsonArray("activities").add(server.data().getAsJsonArray("activities").get(0));
		}
		tapAd(home(), 2);
		DorvitraActivity activities = (DorvitraActivity) startNext();
		AbsListView list = (AbsListView) activities.findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		nextPageAfterFailures(list, ((AbPullToRefreshView) activities.findViewById(R.id.mPullRefreshView)).getFooterView(), true);
		assertEquals(11, list.getAdapter().getCount());

		// The title opens the type popup. Choosing the match type closes it and reloads the list
		// with that type only.
		activities.findViewById(R.id.tv_title).performClick();
		PopupWindow types = shadowOf(app).getLatestPopupWindow();
		assertTrue(types.isShowing());
		types.getContentView().findViewById(R.id.iv_activity_match).performClick();
		assertFalse(types.isShowing());
		assertEquals(0, list.getCount()); // the list was told it was emptied
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(shownText(list.getAdapter().getView(0, null, list)).contains("校园乐队大赛"));

		// The detail screen shows the activity name inside book-title marks.
		clickItem(list, 0);
		Activity detail = startNext();
		assertTrue(shownText(detail.getWindow().getDecorView()).contains("《校园乐队大赛》"));
	}

	@Test
	public void lastPlayedWorkOpensFromTheTopAndTitleButtons() throws Exception {
		HomeActivity home = home();
		MainActivity main = (MainActivity) home.getParent();
		main.findViewById(R.id.top_right).performClick();
		// Before anything has been played, the top-right button starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		tagged(home, "singer1").performClick();
		// The player has to be started before the top-right button finds this work as the last
		// played.
		startNext();
		String played = "272068fa1cec9085530b050efc83a4d6";
		main.findViewById(R.id.top_right).performClick();
		// Three entries reopen the last-played work. The main top-right button and the activities
		// screen's right button open `PlayHomeActivity`, while the styles screen's play button
		// opens `PlayMusicActivity`.
		assertEquals(played, worksId(next(PlayHomeActivity.class)));
		home.findViewById(R.id.tv_tj_more).performClick();
		startNext().findViewById(R.id.iv_play).performClick();
		assertEquals(played, worksId(next(PlayMusicActivity.class)));
		tapAd(home, 2);
		startNext().findViewById(R.id.btn_right).performClick();
		assertEquals(played, worksId(next(PlayHomeActivity.class)));
	}
}
