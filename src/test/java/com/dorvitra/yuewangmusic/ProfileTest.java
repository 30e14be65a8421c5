/*
 * Robolectric tests of the profile screens and the lists opened from them, against the same stub
 * server data that PlayTest uses. profile() starts a screen for a user and waits until the nick
 * name is filled in. loaded() waits for a list to reach an exact row count, and viewer() checks
 * the image URLs the last started activity asked for before opening it. Results between screens
 * are passed by hand: a test peeks at the request intent, starts it, and feeds the child's result
 * code and intent back with receiveResult. Edits to server data happen under its lock before the
 * screen that reads them is started.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.dorvitra.yuewangmusic.adapter.UserDynamicAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A user's profile: info with works and photos tabs, follow, followings,
 * followers and gifts, dynamics, the photo viewer; the copies UserHomeActivity and
 * SeekBarTest.
 */
public class ProfileTest extends AppTest {
	static final String LEYOU = "ff63b3473ef04a0da3b3c968e9c816cf";
	static final String XIAOYU = "9072476a4f9369cc6b9a5d71c7fdbc83";
	static final String LINXI = "7ae898536c2257151abd46a3953585a4";
	static final String LAOK = "9b0e28b5409216a9d06c399cd59ec042";
	/**
	 * The viewer's URLs are this prefix plus a number and ".png".
	 */
	static final String PHOTO = "http://203.0.113.10/Dorvitra/uploadFiles/images/photo";

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike PlayTest's helper, this keeps line breaks inside a row and only ends each row with
	 * "|".
	 */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(shownText(lv.getAdapter().getView(i, null, lv))).append("|");
		}
		return sb.toString();
	}

	/**
	 * Builds the row the adapter would show and passes the position as the row id as well.
	 */
	private static void clickRow(android.widget.AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A profile as a comment row or a home ad opens it, once its header has loaded. */
	private <T extends Activity> T profile(Class<T> type, String uid) throws Exception {
		T a = start(type, new Intent().putExtra("user_id", uid));
		waitFor(() -> text(a, R.id.tv_nick_name).length() > 0);
		return a;
	}

	/**
	 * Looks the list up again on each check, because a tab's list may not exist yet, and waits for
	 * the exact count.
	 */
	private ListView loaded(Activity a, int id, int rows) throws Exception {
		waitFor(() -> {
			ListView lv = (ListView) a.findViewById(id);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == rows;
		});
		return (ListView) a.findViewById(id);
	}

	/** The viewer the last startActivity asked for, with its pager. */
	private ViewPager viewer(String... urls) throws Exception {
		// Peeks so the intent stays queued for startNext. The pager is the first child of the
		// viewer's content view.
		Intent intent = shadowOf(app).peekNextStartedActivity();
		assertArrayEquals(urls, intent.getStringArrayExtra("image_urls"));
		return (ViewPager) ((android.view.ViewGroup) startNext().findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Reads user_id as the follower and user2_id as the followed user.
	 */
	private boolean follows(String follower, String followed) {
		synchronized (server.data()) {
			for (com.google.gson.JsonElement e : server.data().getAsJsonArray("attentions")) {
				com.google.gson.JsonObject a = e.getAsJsonObject();
				if (a.get("user_id").getAsString().equals(follower) && a.get("user2_id").getAsString().equals(followed)) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void profileShowsHeaderWorksAndPhotos() throws Exception {
		Activity a = profile(UserInfoActivity.class, LEYOU);
		assertEquals("乐友", text(a, R.id.tv_nick_name));
		assertEquals("用音乐交朋友", text(a, R.id.tv_user_sign));
		assertEquals("4", text(a, R.id.tv_fans_count));
		assertEquals("3", text(a, R.id.tv_attention_count));
		assertEquals("1", text(a, R.id.tv_gift_count));
		assertEquals("4", text(a, R.id.tv_dynamic_count));
		assertEquals("关注", text(a, R.id.tv_attention));
		// The works tab shows both of 乐友's works, 城市之光 first.
		String works = rows(loaded(a, R.id.mListView, 2));
		assertTrue(works, works.startsWith("城市之光") && works.contains("|夏夜晚风"));
		GridView photos = (GridView) a.findViewById(R.id.gv_photo_wall);
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);
	}

	@Test
	public void photoViewerFromAvatarAndPhotosTab() throws Exception {
		Activity a = profile(UserInfoActivity.class, LEYOU);
		a.findViewById(R.id.avatar).performClick();
		// The avatar opens the viewer with just the one avatar URL.
		ViewPager pager = viewer("http://203.0.113.10/Dorvitra/uploadFiles/images/avatar1.png");
		assertEquals(1, pager.getAdapter().getCount());

		GridView photos = (GridView) a.findViewById(R.id.gv_photo_wall);
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);
		clickRow(photos, 2);
		// Tapping the third grid photo hands over all three URLs in the grid's order, and the
		// pager opens on index 2, the tapped photo.
		pager = viewer(PHOTO + "3.png", PHOTO + "2.png", PHOTO + "1.png");
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void followThenUnfollow() throws Exception {
		Activity a = profile(UserInfoActivity.class, LEYOU);
		// A guest's follow opens LoginActivity and changes nothing.
		a.findViewById(R.id.ll_add_attention).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		login(LINXI);
		a.findViewById(R.id.ll_add_attention).performClick();
		waitFor(() -> "已关注".equals(text(a, R.id.tv_attention)));
		assertTrue(follows(LINXI, LEYOU));
		a.findViewById(R.id.ll_fans).performClick();
		// The new follower is first in the fans list, which grows from 4 to 5.
		String fans = rows(loaded(startNext(), R.id.lv_fans, 5));
		assertTrue(fans, fans.startsWith("林夕"));
		// A fresh profile reads the count of 5 and the 已关注 state back from the server.
		Activity again = profile(UserInfoActivity.class, LEYOU);
		assertEquals("5", text(again, R.id.tv_fans_count));
		assertEquals("已关注", text(again, R.id.tv_attention));

		// A second tap unfollows, and the server count drops back to 4.
		a.findViewById(R.id.ll_add_attention).performClick();
		waitFor(() -> "关注".equals(text(a, R.id.tv_attention)));
		assertFalse(follows(LINXI, LEYOU));
		assertEquals("4", text(profile(UserInfoActivity.class, LEYOU), R.id.tv_fans_count));
	}

	@Test
	public void followingsFollowersAndGiftsOpenTheirUsers() throws Exception {
		// From a profile: the picked user comes back and the profile shows that user
		// (乐友's works are in first, so that only 老K's can fill the list again).
		Activity a = profile(UserInfoActivity.class, LEYOU);
		loaded(a, R.id.mListView, 2);
		a.findViewById(R.id.ll_attention).performClick();
		// Peeks to keep the request intent, because startNext takes it from the queue.
		Intent asked = shadowOf(app).peekNextStartedActivity();
		Activity list = startNext();
		assertTrue(shownText(list.getWindow().getDecorView()).contains("乐友的关注"));
		ListView followings = loaded(list, R.id.lv_attentions, 3);
		assertTrue(rows(followings).startsWith("林夕"));
		// Row 1 is 老K. The list finishes and hands that user back, and the profile reloads as 老K
		// with his two works.
		clickRow(followings, 1);
		assertTrue(list.isFinishing());
		shadowOf(a).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitFor(() -> "老K".equals(text(a, R.id.tv_nick_name)));
		String works = rows(loaded(a, R.id.mListView, 2));
		assertTrue(works, works.contains("重金属之心") && works.contains("燃烧吧"));

		// From Mine: a row opens that user's profile.
		Intent mine = new Intent().putExtra("user_id", LEYOU).putExtra("request_code", MineActivity.REQUEST_CODE_MINE);
		Activity fans = start(UserFansActivity.class, mine);
		assertTrue(shownText(fans.getWindow().getDecorView()).contains("我的粉丝"));
		ListView fansList = loaded(fans, R.id.lv_fans, 4);
		assertTrue(rows(fansList), rows(fansList).contains("米娅"));
		// Row 3 of 乐友's fans is 小雨.
		clickRow(fansList, 3);
		Activity fan = startNext();
		waitFor(() -> "小雨".equals(text(fan, R.id.tv_nick_name)));

		Activity gifts = start(UserGiftsActivity.class, mine);
		assertTrue(shownText(gifts.getWindow().getDecorView()).contains("我收到的礼物"));
		ListView giftList = loaded(gifts, R.id.lv_gift, 1);
		assertTrue(rows(giftList).startsWith("小雨"));
		clickRow(giftList, 0);
		Activity sender = startNext();
		waitFor(() -> "小雨".equals(text(sender, R.id.tv_nick_name)));
	}

	@Test
	public void dynamicsOpenThePlayerAndTheViewer() throws Exception {
		Activity a = profile(UserInfoActivity.class, LEYOU);
		a.findViewById(R.id.ll_dynamic).performClick();
		Intent asked = shadowOf(app).peekNextStartedActivity();
		Activity feed = startNext();
		assertTrue(shownText(feed.getWindow().getDecorView()).contains("乐友的动态"));
		ListView lv = loaded(feed, R.id.lv_dynamic, 4);
		String shown = rows(lv);
		// One header row with the nick name, then two photo batches of 1 and 2 photos, then two
		// work releases.
		assertTrue(shown, shown.matches("(?s)乐友\n.*上传了1张新照片\n\\|.*上传了2张新照片\n\\|.*发行了一首新歌\n城市之光.*\\|.*夏夜晚风.*"));

		View photoRow = lv.getAdapter().getView(1, null, lv);
		// The batch in row 1 holds 2 photos. Tapping the second opens the viewer on index 1 with
		// both URLs.
		clickRow((GridView) photoRow.findViewById(R.id.gv_dynamic_photo), 1);
		assertEquals(1, viewer(PHOTO + "1.png", PHOTO + "2.png").getCurrentItem());

		lv.getAdapter().getView(3, null, lv).findViewById(R.id.iv_cover).performClick();
		assertTrue(feed.isFinishing());
		// The profile was not opened for a result, so it starts PlayHomeActivity itself with the
		// picked work and stays open.
		shadowOf(a).receiveResult(asked, shadowOf(feed).getResultCode(), shadowOf(feed).getResultIntent());
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayHomeActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("888179f235f64cad93eb8b4c683852f7", play.getStringExtra("works_id"));
		assertFalse(a.isFinishing());
		assertEquals("乐友", text(a, R.id.tv_nick_name));
	}

	@Test
	public void profileOpenedForResultHandsThePickedWorkBack() throws Exception {
		Activity a = profile(UserInfoActivity.class, LEYOU);
		// Giving the profile a calling activity makes it act as one opened for a result. It then
		// finishes and passes the picked work back with the same result code.
		shadowOf(a).setCallingActivity(new ComponentName(app, PlayHomeActivity.class));
		a.findViewById(R.id.ll_dynamic).performClick();
		Intent picked = new Intent().putExtra("work_id", "888179f235f64cad93eb8b4c683852f7");
		shadowOf(a).receiveResult(shadowOf(app).getNextStartedActivity(), UserDynamicAdapter.RESULT_CODE, picked);
		assertTrue(a.isFinishing());
		assertEquals(UserDynamicAdapter.RESULT_CODE, shadowOf(a).getResultCode());
		assertEquals("888179f235f64cad93eb8b4c683852f7", shadowOf(a).getResultIntent().getStringExtra("work_id"));
	}

	@Test
	public void copiesShowTheirUser() throws Exception {
		Activity home = profile(UserHomeActivity.class, XIAOYU);
		assertEquals("唱自己的歌", text(home, R.id.tv_user_sign));
		assertEquals("3", text(home, R.id.tv_dynamic_count));
		String works = rows(loaded(home, R.id.mListView, 2));
		assertTrue(works, works.contains("雨后彩虹") && works.contains("慢慢喜欢你"));

		// SeekBarTest is started from an empty intent and still shows the works and photos tabs
		// with a works list.
		Activity test = start(SeekBarTest.class, new Intent());
		assertTrue(shownText(test.getWindow().getDecorView()).contains("作品\n相片"));
		String shown = rows(loaded(test, R.id.mListView, 2));
		assertTrue(shown, shown.contains("夏夜晚风"));
	}

	@Test
	public void tapsBeforeTheProfileLoadedDoNothing() throws Exception {
		login(LINXI);
		// The server is stopped, so no header ever loads.
		server.stop();
		for (Class<? extends Activity> type : java.util.Arrays.asList(UserInfoActivity.class, UserHomeActivity.class)) {
			Activity a = start(type, new Intent().putExtra("user_id", LEYOU));
			for (int id : new int[] { R.id.ll_dynamic, R.id.ll_gift, R.id.ll_fans, R.id.ll_attention, R.id.ll_message, R.id.avatar }) {
				a.findViewById(id).performClick();
			}
			// None of the taps on either profile screen started anything.
			assertEquals(null, shadowOf(app).getNextStartedActivity());
		}
	}

	/** 11 more rows: dynamics of 乐友, fans and gifts of 小雨, followings of 乐友. */
	private void moreRows() {
		// Each pair names a table and the column given a new value in each copy.
		String[][] tables = { { "photos", "batch_id" }, { "attentions", "createtime" }, { "userGifts", "createtime" } };
		synchronized (server.data()) {
			for (String[] t : tables) {
				JsonArray rows = server.data().getAsJsonArray(t[0]);
				for (int i = 0; i < 11; i++) {
					// Copies the table's first row 11 times, each with a distinct value c0 to c10,
					// so each list grows past a ten-row first page.
					JsonObject c = rows.get(0).getAsJsonObject().deepCopy();
					c.addProperty(t[1], "c" + i);
					rows.add(c);
				}
			}
		}
	}

	/** Page 2 asked for with no network, then with the server down, then loaded. */
	private void secondPageAfterFailures(Activity a, int list) throws Exception {
		// The first page must hold exactly 10 rows before page 2 is tried.
		nextPageAfterFailures(loaded(a, list, 10), ((AbPullToRefreshView) a.findViewById(R.id.abPullRefreshView)).getFooterView(), true);
	}

	@Test
	public void pagesMissedOfflineOrOnAFailureLoadOnTheNextPull() throws Exception {
		moreRows();
		Intent mine = new Intent().putExtra("request_code", MineActivity.REQUEST_CODE_MINE);
		secondPageAfterFailures(start(UserDynamicActivity.class, new Intent(mine).putExtra("user_id", LEYOU)), R.id.lv_dynamic);
		secondPageAfterFailures(start(UserFansActivity.class, new Intent(mine).putExtra("user_id", XIAOYU)), R.id.lv_fans);
		secondPageAfterFailures(start(UserGiftsActivity.class, new Intent(mine).putExtra("user_id", XIAOYU)), R.id.lv_gift);
		secondPageAfterFailures(start(UserAttentionsActivity.class, new Intent(mine).putExtra("user_id", LEYOU)), R.id.lv_attentions);
	}
	/** The profile's works and photos tabs come back when the system recreates the screen. */
	@Test
	public void profileTabsComeBackWhenTheSystemRecreatesTheScreen() throws Exception {
		// recreate() destroys the screen and builds it again, as the system does. The tabs must
		// load again in the new instance.
		Activity a = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("user_id", LEYOU))
				.setup().recreate().get();
		loaded(a, R.id.mListView, 2);
		GridView photos = (GridView) a.findViewById(R.id.gv_photo_wall);
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);
	}

	void allLeyous() {
		synchronized (server.data()) {
			// Gives every work to 乐友, so the profile's works list has twelve rows and needs two
			// pages.
			server.data().getAsJsonArray("works").forEach(w -> w.getAsJsonObject().addProperty("user_id", LEYOU));
		}
	}

	/**
	 * All twelve works 乐友's: a pull down empties the list at once, a next page that failed comes on
	 * the next try and keeps the list in its place.
	 */
	@Test
	public void profileWorksRefreshAndPageInPlace() throws Exception {
		allLeyous();
		// The first page shows 10 of the 12 works, and all 12 remain after the refresh and the
		// next page.
		ListView lv = loaded(profile(UserInfoActivity.class, LEYOU), R.id.mListView, 10);
		refreshAndPageInPlace(lv);
		assertEquals(12, lv.getAdapter().getCount());
	}
}
