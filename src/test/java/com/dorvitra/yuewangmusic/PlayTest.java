/*
 * Robolectric tests that drive the app's player screens, and the screens reached from them,
 * against a stub server whose JSON data they read and edit. Every read or edit of that data is
 * done while holding the lock on server.data(), because the server works on the same live objects
 * from its own thread. The helpers read views, find a work's live JSON object and count one user's
 * rows in a table. player() starts a screen and waits until its play button shows the pause
 * drawable, which is how the tests know playback has begun. Any change to a work's data must be
 * made before the screen that loads that work is started or stepped to.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;
import com.dorvitra.yuewangmusic.adapter.UserDynamicAdapter;
import com.dorvitra.yuewangmusic.adapter.UserFavoriteAdapter;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.service.MediaService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playing a work: the two players, like, favourite, download, share,
 * comments, a play list, and the copies of the player.
 */
public class PlayTest extends AppTest {
	static final String W1 = "888179f235f64cad93eb8b4c683852f7"; // 夏夜晚风 by 乐友, lyrics a.lrc
	static final String W2 = "f9d3903197e6549593c690a088f9d685"; // 城市之光, next in the store
	static final String NO_LYRICS = "d5729c9a4b045f11502a2e5d60e89d7f"; // 月光奏鸣
	/**
	 * User ids for login() and for the users_id column that count() matches.
	 */
	static final String LEYOU = "ff63b3473ef04a0da3b3c968e9c816cf";
	static final String XIAOYU = "9072476a4f9369cc6b9a5d71c7fdbc83";

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen has no such view.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Compares drawables by the resource id Robolectric records when they are created, so the
	 * tests can check them against R.drawable values.
	 */
	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Searches works in order and returns the live object, so any property set on it changes what
	 * the server sends next. Returns null when no work has that id, and callers that chain on the
	 * result then throw.
	 */
	private JsonObject work(String id) {
		synchronized (server.data()) {
			for (var w : server.data().getAsJsonArray("works")) {
				if (w.getAsJsonObject().get("works_id").getAsString().equals(id)) return w.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Taking the same lock again inside work() is allowed because Java monitors are reentrant.
	 */
	private void withoutLyrics(String id) {
		synchronized (server.data()) {
			work(id).addProperty("lyrics", "");
		}
	}

	/**
	 * Counts rows whose key column equals value and whose users_id equals user. A row that lacks
	 * either column throws a NullPointerException. For example, after one like, count("loves",
	 * "works_id", W1, LEYOU) is 1.
	 */
	private int count(String table, String key, String value, String user) {
		int n = 0;
		synchronized (server.data()) {
			for (var e : server.data().getAsJsonArray(table)) {
				JsonObject o = e.getAsJsonObject();
				if (o.get(key).getAsString().equals(value) && o.get("users_id").getAsString().equals(user)) n++;
			}
		}
		return n;
	}

	/** Presses 确定 on the confirm dialog just shown. */
	private void confirm() {
		// Runs the pending main-looper tasks so a dialog shown from a posted task or a handled
		// reply exists before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The pause2 icon marks a screen that is showing playback, so every caller starts from a
	 * playing state.
	 */
	private <T extends Activity> T player(Class<T> type, String worksId) throws Exception {
		T a = start(type, new Intent(app, type).putExtra("works_id", worksId));
		waitFor(() -> icon(a, R.id.iv_play_pause) == R.drawable.pause2);
		return a;
	}

	/**
	 * Builds the row the way the adapter does and appends "*" when the text is yellow, so one
	 * string holds both the line and whether it is the current line. For example, "星光闪烁*" is the
	 * highlighted row 3.
	 */
	private String lyricRow(ListView lv, int i) {
		TextView row = (TextView) lv.getAdapter().getView(i, null, lv);
		return row.getText() + (row.getCurrentTextColor() == Color.YELLOW ? "*" : "");
	}

	@Test
	public void playHomePlaysFollowsTheLyricsAndSteps() throws Exception {
		PlayHomeActivity a = player(PlayHomeActivity.class, W1);
		assertEquals("夏夜晚风", text(a, R.id.tv_work_title));
		assertEquals("乐友", text(a, R.id.tv_nick_name));
		assertEquals("2", text(a, R.id.tv_loves_count));
		assertEquals(4, Integer.parseInt(text(a, R.id.tv_comment_count)));
		ViewPager photos = (ViewPager) ((ViewGroup) a.findViewById(R.id.tagViewPager)).getChildAt(0);
		assertEquals(2, photos.getAdapter().getCount());
		// Opening the work records one play on the server. The hit count goes from 120 to 121,
		// which is why the next test accepts either value on screen.
		waitFor(() -> work(W1).get("hits").getAsInt() == 121);
		ListView lyrics = (ListView) a.findViewById(R.id.lyricshow);
		// a.lrc gives five lyric rows.
		waitFor(() -> lyrics.getAdapter().getCount() == 5);
		assertEquals("10:00", text(a, R.id.duration_tv));

		SeekBar bar = (SeekBar) a.findViewById(R.id.music_progress);
		// setProgress from code does not run the touch callbacks, so the seek is sent by calling
		// onStopTrackingTouch directly. If the progress is read as milliseconds, 1.5 s plus the 1
		// s idled below is 2.5 s, shown as 00:02.
		bar.setProgress(1500);
		a.onStopTrackingTouch(bar);
		// The highlight moves as soon as the seek is made, not on a later tick.
		assertEquals("星光闪烁*", lyricRow(lyrics, 3));
		// Moves the main looper's clock on by one second, which runs the player's timed updates
		// and moves the highlight to the next line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("00:02", text(a, R.id.position_tv));
		assertEquals("我们一起唱*", lyricRow(lyrics, 4));
		assertEquals("星光闪烁", lyricRow(lyrics, 3));

		a.findViewById(R.id.iv_play_pause).performClick();
		assertEquals(R.drawable.play_music, icon(a, R.id.iv_play_pause));
		a.findViewById(R.id.iv_play_pause).performClick();
		assertEquals(R.drawable.pause2, icon(a, R.id.iv_play_pause));

		// The lyrics must be blanked before stepping, because the next work's lyrics are loaded
		// when it starts; the 0 rows checked below depend on this.
		withoutLyrics(W2);
		a.findViewById(R.id.iv_next).performClick();
		waitFor(() -> text(a, R.id.tv_work_title).equals("城市之光"));
		// The last played work is kept in shared preferences under pre_worksId. The launcher reads
		// it for its right button, which is checked at the end of this test.
		assertEquals(W2, AbSharedUtil.getString(app, "pre_worksId"));
		assertEquals(0, lyrics.getAdapter().getCount());
		a.findViewById(R.id.iv_previous).performClick();
		waitFor(() -> text(a, R.id.tv_work_title).equals("夏夜晚风"));
		waitFor(() -> lyrics.getAdapter().getCount() == 5);
		// After stepping back, the lyrics and the info panel must both be restored, not only the
		// title.
		waitFor(() -> a.findViewById(R.id.ll_play_info).getVisibility() == View.VISIBLE);

		// the launcher's right button goes back to the last played work
		startMain().findViewById(R.id.top_right).performClick();
		// getNextStartedActivity removes the intent it returns, so each check like this sees only
		// what was started since the last one.
		assertEquals(W1, shadowOf(app).getNextStartedActivity().getStringExtra("works_id"));
	}

	@Test
	public void playMusicShowsAndPlaysAWork() throws Exception {
		PlayMusicActivity a = player(PlayMusicActivity.class, W1);
		assertEquals("夏夜晚风", text(a, R.id.tv_work_title));
		assertEquals("乐友", text(a, R.id.tv_nick_name));
		// The screen may read the count before or after the play is recorded, so it may show 120
		// or 121.
		assertTrue(text(a, R.id.tv_hits).matches("12[01]"));
		waitFor(() -> work(W1).get("hits").getAsInt() == 121);
		ListView lyrics = (ListView) a.findViewById(R.id.lyricshow);
		waitFor(() -> lyrics.getAdapter().getCount() == 5);
		a.findViewById(R.id.iv_play_pause).performClick();
		assertEquals(R.drawable.play_music, icon(a, R.id.iv_play_pause));
		withoutLyrics(W2);
		a.findViewById(R.id.iv_next).performClick();
		waitFor(() -> text(a, R.id.tv_work_title).equals("城市之光"));
		// Stepping while paused starts playback again, shown by the pause icon returning.
		waitFor(() -> icon(a, R.id.iv_play_pause) == R.drawable.pause2);
		assertEquals(0, lyrics.getAdapter().getCount());
	}

	/** A work without lyrics plays; a work picked in a profile counts one play. */
	@Test
	public void workWithoutLyricsPlaysAndAProfilePickCountsOnce() throws Exception {
		PlayHomeActivity a = player(PlayHomeActivity.class, NO_LYRICS);
		assertEquals("月光奏鸣", text(a, R.id.tv_work_title));
		// A blank lyrics field leaves the lyric list empty while the work still plays.
		assertEquals(0, ((ListView) a.findViewById(R.id.lyricshow)).getAdapter().getCount());

		a.findViewById(R.id.avatar).performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		// Plays the profile's part by hand: the profile hands a picked work back with
		// UserDynamicAdapter.RESULT_CODE and a work_id extra, and the player switches to that
		// work.
		shadowOf(a).receiveResult(profile, UserDynamicAdapter.RESULT_CODE, new Intent().putExtra("work_id", W2));
		waitFor(() -> text(a, R.id.tv_work_title).equals("城市之光"));
		// The sleep gives a late second play count time to reach the server. With the count fixed
		// at 81 after this wait, a double count would show as a larger number.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(81, work(W2).get("hits").getAsInt());
	}

	@Test
	public void likeThenUnlike() throws Exception {
		login(LEYOU);
		PlayMusicActivity a = player(PlayMusicActivity.class, W1);
		// A like adds one loves row, raises the count from 2 to 3 and turns the icon red, all at
		// once.
		a.findViewById(R.id.iv_love).performClick();
		waitForToast("谢谢亲的赞");
		assertEquals("3", text(a, R.id.tv_loves_count));
		assertEquals(R.drawable.loved, icon(a, R.id.iv_love));
		assertEquals(1, count("loves", "works_id", W1, LEYOU));

		// Liking a second time asks for confirmation. Only pressing 确定 removes the row and sets
		// the count back to 2.
		a.findViewById(R.id.iv_love).performClick();
		confirm();
		waitFor(() -> icon(a, R.id.iv_love) == R.drawable.love);
		assertEquals("2", text(a, R.id.tv_loves_count));
		assertEquals(0, count("loves", "works_id", W1, LEYOU));
	}

	@Test
	public void favouriteFromThePlayerMenu() throws Exception {
		PlayHomeActivity guest = player(PlayHomeActivity.class, W1);
		// Here the popup is used without being shown. A guest who picks favourite is sent to
		// LoginActivity instead of saving anything.
		guest.popWindow.getContentView().findViewById(R.id.re_favorite).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		login(LEYOU);
		PlayHomeActivity a = player(PlayHomeActivity.class, W1);
		a.findViewById(R.id.tv_more).performClick();
		assertTrue(a.popWindow.isShowing());
		// The menu's label follows the saved state: 收藏 before saving, 取消收藏 after.
		assertEquals("收藏", a.popWindow.tv_favorite.getText().toString());
		a.popWindow.getContentView().findViewById(R.id.re_favorite).performClick();
		waitForToast("收藏成功");
		assertEquals(1, count("favorites", "target_id", W1, LEYOU));
		assertEquals("取消收藏", a.popWindow.tv_favorite.getText().toString());

		// Removing the favourite goes through the confirm dialog, like the like button, and the
		// label switches back.
		a.popWindow.getContentView().findViewById(R.id.re_favorite).performClick();
		confirm();
		waitFor(() -> count("favorites", "target_id", W1, LEYOU) == 0);
		assertEquals("收藏", a.popWindow.tv_favorite.getText().toString());
	}

	@Test
	public void downloadWritesTheWork() throws Exception {
		login(XIAOYU);
		PlayHomeActivity a = player(PlayHomeActivity.class, W1);
		a.popWindow.getContentView().findViewById(R.id.re_download).performClick();
		waitForToast("下载完成");
		// Downloaded files are named works_id-nick-title.mp3 in the music folder. Matching the
		// stub file's length shows the whole file was copied.
		File file = new File(MyApplication.musicPath, W1 + "-乐友-夏夜晚风.mp3");
		assertEquals(new File("stubs/server/files/uploadFiles/audio/silence.mp3").length(), file.length());
	}

	/** A name that would leave the music folder is refused, and not reported as done. */
	@Test
	public void downloadRefusesAPathInTheName() throws Exception {
		login(XIAOYU);
		synchronized (server.data()) {
			// The title is set before the screen loads the work, so the download name is built
			// from a title that would climb out of the music folder.
			work(W1).addProperty("work_title", "../../夏夜");
		}
		PlayHomeActivity a = player(PlayHomeActivity.class, W1);
		a.popWindow.getContentView().findViewById(R.id.re_download).performClick();
		waitForToast("已开始下载");
		// Waits long enough for a finished download to show its toast. The latest toast still
		// being "已开始下载" shows no done toast followed.
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
		// Nothing is written at the path the title would reach.
		assertFalse(new File(MyApplication.musicPath, "../../夏夜.mp3").exists());
	}

	@Test
	public void shareHandsTheWorksLinkToTheShareSheet() throws Exception {
		PlayHomeActivity a = player(PlayHomeActivity.class, W1);
		a.popWindow.getContentView().findViewById(R.id.re_share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The share sheet is a chooser whose EXTRA_INTENT holds the text. That text joins the nick
		// name and the title with the work's share link.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		String link = "http://203.0.113.10/music/app/share/work_share/" + W1;
		assertEquals("我分享了乐友的一首<<夏夜晚风>>,快来听一听吧\n" + link, text);
		// Fetching the link from the stub server checks that the page exists and carries the
		// work's title as its heading.
		try (InputStream in = new URL(link).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>夏夜晚风</h1>"));
		}
	}

	/**
	 * Opens comments from the player and waits for more than two rows. Two rows is only the
	 * best-comment header and one comment, so this also waits for the latest comments.
	 */
	private WorkCommentsActivity comments(PlayHomeActivity a) throws Exception {
		a.findViewById(R.id.iv_comments).performClick();
		WorkCommentsActivity c = (WorkCommentsActivity) startNext();
		ListView lv = (ListView) c.findViewById(R.id.lv_comments);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		return c;
	}

	/**
	 * Joins each row's shown text with its line breaks turned into spaces and ends each row with
	 * "|", so assertions can match whole rows in order.
	 */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(shownText(lv.getAdapter().getView(i, null, lv)).replace('\n', ' ')).append('|');
		}
		return sb.toString();
	}

	/** Best comments, then the latest, paged to the very last. */
	@Test
	public void commentsListBestThenLatestToTheEnd() throws Exception {
		// Adds eight comments by 小雨 dated after the stub's own. They sort first among the latest
		// and push the list past one page.
		synchronized (server.data()) {
			JsonArray all = server.data().getAsJsonArray("comments");
			for (int i = 1; i <= 8; i++) {
				JsonObject c = new JsonObject();
				c.addProperty("works_comment_id", "c" + i);
				c.addProperty("target_id", W1);
				c.addProperty("users_id", XIAOYU);
				c.addProperty("content", "第" + i + "条");
				c.addProperty("createtime", "2024-07-0" + i + " 10:00:00");
				all.add(c);
			}
		}
		WorkCommentsActivity c = comments(player(PlayHomeActivity.class, W1));
		ListView lv = (ListView) c.findViewById(R.id.lv_comments);
		String shown = rows(lv);
		// The list holds a 精彩评论 header with the two best comments, then a 最新评论 header with the
		// newest comment first.
		assertTrue(shown, shown.startsWith("精彩评论(2) |小雨 2024-06-02 2 好听！ |林夕 2024-06-04 1 旋律很美 |最新评论 |小雨 2024-07-08 0 第8条 |"));
		// The first page holds 2 headers, 2 best comments and 10 latest comments.
		assertEquals(2 + 2 + 10, lv.getAdapter().getCount());

		// The footer loads the next page. The 12 latest rows are the 8 added plus the stub's 4, so
		// the list ends with the oldest comment.
		c.mAbPullToRefreshView.getFooterView().performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2 + 2 + 12);
		String all = rows(lv);
		assertTrue(all, all.endsWith("|阿杰 2024-06-03 0 太棒了[微笑] |小雨 2024-06-02 2 好听！ |"));
		// A further pull finds nothing left and says so with a toast.
		c.mAbPullToRefreshView.getFooterView().performClick();
		waitForToast("亲，已经加载完了");
	}

	@Test
	public void writeACommentEmptyRefused() throws Exception {
		login(LEYOU);
		WorkCommentsActivity c = comments(player(PlayHomeActivity.class, W1));
		c.findViewById(R.id.regBtn).performClick();
		Intent write = shadowOf(app).getNextStartedActivity();
		// Starts the write screen with the exact intent the list asked for, so the screen sees the
		// same extras.
		CommentsActivity w = start(CommentsActivity.class, write);
		w.findViewById(R.id.regBtn).performClick();
		// An empty comment is refused with a toast and nothing is stored.
		waitForToast("请输入评论内容");
		assertEquals(0, count("comments", "target_id", W1, LEYOU));

		((TextView) w.findViewById(R.id.et_content)).setText("真好听");
		w.findViewById(R.id.regBtn).performClick();
		waitFor(w::isFinishing);
		assertEquals(1, count("comments", "target_id", W1, LEYOU));
		// Hands the write screen's result back to the list by hand. The list reloads and puts 乐友's
		// new comment at the top of the latest comments with 0 praises.
		shadowOf(c).receiveResult(write, shadowOf(w).getResultCode(), null);
		ListView lv = (ListView) c.findViewById(R.id.lv_comments);
		waitFor(() -> rows(lv).contains("|最新评论 |乐友 "));
		assertTrue(rows(lv).contains(" 0 真好听 |"));
	}

	@Test
	public void praiseAComment() throws Exception {
		login(XIAOYU);
		WorkCommentsActivity c = comments(player(PlayHomeActivity.class, W1));
		ListView lv = (ListView) c.findViewById(R.id.lv_comments);
		View row = lv.getAdapter().getView(2, null, lv); // the best comment 旋律很美, praised by 乐友
		// A praise raises the count from 1 to 2, turns the icon red and stores one praises row for
		// this comment and user.
		row.findViewById(R.id.iv_praise).performClick();
		TextView count = (TextView) row.findViewById(R.id.tv_praise_count);
		waitFor(() -> count.getText().toString().equals("2"));
		assertEquals(R.drawable.comment_praise_red,
				shadowOf(((ImageView) row.findViewById(R.id.iv_praise)).getDrawable()).getCreatedFromResId());
		assertEquals(1, count("praises", "comment_id", "d16c55bb7a71276b1c4fda573887bfde", XIAOYU));
	}

	/** A favourite play list, opened from 我的 → 我的收藏, asks before it is dropped. */
	@Test
	public void playListFavouriteAndARowPlays() throws Exception {
		login(LEYOU);
		String id = "d593e7bf3279150d9bec6133163e76aa";
		// Opens the 我的 tab and waits until its favourites list, found by its adapter class,
		// exists.
		View mine = tab(startMain(), MineActivity.class).getWindow().getDecorView();
		waitFor(() -> MineTest.list(mine, UserFavoriteAdapter.class) != null);
		ListView favourites = MineTest.list(mine, UserFavoriteAdapter.class);
		assertTrue(shownText(favourites.getAdapter().getView(0, null, favourites)).startsWith("夏日精选\n"));
		MineTest.clickIn(favourites, 0, R.id.iv_cover);
		PlayListActivity p = (PlayListActivity) startNext();
		assertEquals(id, p.getIntent().getStringExtra("play_list_id"));
		ListView lv = (ListView) p.findViewById(R.id.mListView);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("夏日精选", text(p, R.id.tv_pl_title));
		assertEquals(4, lv.getAdapter().getCount());
		assertTrue(shownText(lv.getAdapter().getView(0, null, lv)).startsWith("夏夜晚风\n乐友\n"));
		// The play list opens showing that it is already a favourite, with a count of 1.
		assertEquals(R.drawable.add_favorite_red, icon(p, R.id.iv_favorite));
		assertEquals("1", text(p, R.id.tv_favorite_count));

		// Dropping a favourite asks first. Adding it back does not ask and only shows the toast.
		p.findViewById(R.id.ll_favorite).performClick();
		confirm();
		waitFor(() -> text(p, R.id.tv_favorite_count).equals("0"));
		assertEquals(0, count("favorites", "target_id", id, LEYOU));
		p.findViewById(R.id.ll_favorite).performClick();
		waitForToast("收藏成功");
		assertEquals(1, count("favorites", "target_id", id, LEYOU));

		// Tapping a row opens the work in PlayMusicActivity.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		PlayMusicActivity m = (PlayMusicActivity) startNext();
		waitFor(() -> text(m, R.id.tv_work_title).equals("夏夜晚风"));
	}

	@Test
	public void copiesOpenAndShowTheirWork() throws Exception {
		// The other player screens each load and show W1. PlayMusicTestActivity does so from an
		// empty intent. PlayActivity_backup plays a given path, and its button text changes to 暂停.
		PlayActivity p = start(PlayActivity.class, new Intent(app, PlayActivity.class).putExtra("works_id", W1));
		waitFor(() -> shownText(p.getWindow().getDecorView()).contains("夏夜晚风"));
		PlayMusicTestActivity t = start(PlayMusicTestActivity.class, new Intent());
		waitFor(() -> text(t, R.id.tv_work_title).equals("夏夜晚风"));
		PlayActivity_backup b = start(PlayActivity_backup.class, new Intent(app, PlayActivity_backup.class)
				.putExtra("path", "http://203.0.113.10/music/uploadFiles/audio/silence.mp3"));
		b.findViewById(R.id.btn_online_play).performClick();
		waitFor(() -> text(b, R.id.btn_online_play).equals("暂停"));
	}

	/**
	 * Reads the private mMediaBinder field by reflection. It is null until the screen or adapter
	 * has bound the service.
	 */
	private static MediaService.MediaBinder binder(Object screen) {
		return ReflectionHelpers.getField(screen, "mMediaBinder");
	}

	/**
	 * Peeks at the next started service without removing it and returns its url extra. Returns
	 * null when no service start is recorded.
	 */
	private String startedUrl() {
		Intent service = shadowOf(app).peekNextStartedService();
		return service == null ? null : service.getStringExtra("url");
	}

	/** A player closed while playing unbinds, and the service calls it no more. */
	@Test
	public void aClosedPlayerLetsGoOfTheService() throws Exception {
		// Each of the five player screens is built, set up and left until playing. Its connection
		// and the service's listener list are taken before the screen is destroyed.
		File evening = MineTest.downloaded(W1, "乐友", "夏夜晚风");
		for (Intent intent : List.of(new Intent(app, PlayHomeActivity.class), new Intent(app, PlayMusicActivity.class),
				new Intent(app, PlayActivity.class), new Intent(app, PlayLocalActivity.class).putExtra("local_path", evening.getPath()),
				new Intent(app, PlayActivity_backup.class).putExtra("path", "http://203.0.113.10/music/uploadFiles/audio/silence.mp3"))) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(
					intent.getComponent().getClassName()), intent.putExtra("works_id", W1)).setup();
			waitFor(() -> binder(c.get()) != null && binder(c.get()).isPlaying());
			ServiceConnection connection = ReflectionHelpers.getField(c.get(), "mConnection");
			// The listener list belongs to the binder's enclosing MediaService instance, reached
			// through its outer-instance field.
			List<?> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(binder(c.get()), "this$0"), "mListeners");
			c.pause().stop().destroy();
			// After destroy the connection is no longer bound, and the screen is no longer among
			// the service's listeners. Playback goes on without the screen.
			assertFalse(shadowOf(app).getBoundServiceConnections().contains(connection));
			assertFalse(listeners.contains(c.get()));
			assertTrue(binder(c.get()).isPlaying());
		}
	}

	/** A player closed before the service's broadcast unbinds nothing and drops its receiver. */
	@Test
	public void aPlayerClosedBeforeTheServiceAnswers() throws Exception {
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as a device does for a connection never bound
		Intent started = new Intent("com.dorvitra.yuewangmusic.PlayActivity");
		// Each screen is closed while its work's details have arrived but the service has not
		// started.
		for (Class<? extends Activity> type : List.of(PlayActivity_backup.class, PlayHomeActivity.class,
				PlayMusicActivity.class, PlayActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type,
					new Intent(app, type).putExtra("works_id", W1).putExtra("path", "silence.mp3")).setup();
			// Polls for up to 500 rounds of 20 ms until a receiver for the PlayActivity action is
			// registered. The assertion after the loop fails if none appears.
			for (int i = 0; i < 500 && shadowOf(app).getReceiversForIntent(started).isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle(); // the work's details arrive, the service is not run
				Thread.sleep(20);
			}
			assertFalse(shadowOf(app).getReceiversForIntent(started).isEmpty());
			// Destroy must drop the receiver. With unbindService set to throw, an unhandled unbind
			// of the never-bound connection would fail here.
			c.pause().stop().destroy();
			assertTrue(shadowOf(app).getReceiversForIntent(started).isEmpty());
		}
	}

	/** The local player plays a work picked on a profile, shares it without photos, steps offline. */
	@Test
	public void localPlayerPlaysAPickedWorkAndStepsOffline() throws Exception {
		File evening = MineTest.downloaded(W1, "乐友", "夏夜晚风");
		File moon = MineTest.downloaded(NO_LYRICS, "米娅", "月光奏鸣");
		synchronized (server.data()) {
			// Photos are emptied so the share below is made for a work with no picture.
			work(NO_LYRICS).add("photos", new JsonArray());
		}
		PlayLocalActivity a = start(PlayLocalActivity.class, new Intent(app, PlayLocalActivity.class)
				.putExtra("works_id", W1).putExtra("local_path", evening.getPath()));
		waitFor(() -> text(a, R.id.tv_work_title).equals("夏夜晚风") && icon(a, R.id.iv_play_pause) == R.drawable.pause2);
		a.findViewById(R.id.avatar).performClick();
		shadowOf(a).receiveResult(shadowOf(app).getNextStartedActivity(), UserDynamicAdapter.RESULT_CODE, new Intent().putExtra("work_id", NO_LYRICS));
		// Picking a work on the profile plays its downloaded local file, not a network address.
		assertEquals(moon.getPath(), startedUrl());
		waitFor(() -> text(a, R.id.tv_work_title).equals("月光奏鸣"));
		a.share();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

		// Clearing the active network makes the device look offline. The next step still plays the
		// other downloaded file.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.iv_next).performClick();
		assertEquals(evening.getPath(), startedUrl());
		waitFor(() -> binder(a).isPlaying());
	}

	/** A work without photos is shared without a picture. */
	@Test
	public void aWorkWithoutPhotosIsShared() throws Exception {
		// With no photos, both players still open the share sheet.
		synchronized (server.data()) {
			work(W1).add("photos", new JsonArray());
		}
		player(PlayHomeActivity.class, W1).share();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		player(PlayMusicActivity.class, W1).findViewById(R.id.iv_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
	}

	/** With the server down, taps that need the data, likes and favourites among them, do nothing and no loading box stays. */
	@Test
	public void screensWhoseDataDidNotLoad() throws Exception {
		login(LEYOU);
		server.stop();
		// The loading dialog must close even though the request fails.
		start(WorkCommentsActivity.class, new Intent(app, WorkCommentsActivity.class).putExtra("works_id", W1));
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		// "x" is not a play list id in the stub data, so the play list screen never gets its data.
		PlayListActivity list = start(PlayListActivity.class, new Intent(app, PlayListActivity.class).putExtra("play_list_id", "x"));
		list.findViewById(R.id.ll_comment).performClick();
		list.findViewById(R.id.ll_share).performClick();
		start(ClassifyMusicActivity.class, new Intent(app, ClassifyMusicActivity.class).putExtra("style_name", "流行"))
				.iv_play.performClick();
		for (Class<? extends Activity> type : List.of(PlayHomeActivity.class, PlayMusicActivity.class, PlayLocalActivity.class)) {
			Activity p = start(type, new Intent(app, type).putExtra("works_id", W1));
			p.findViewById(R.id.avatar).performClick();
			p.findViewById(R.id.iv_comments).performClick();
			// Calls the screen's own onClick with a bare view carrying the id. This reaches the
			// like and favourite handlers even though those views were never loaded. It throws
			// ClassCastException if the screen is not a click listener.
			for (int id : new int[] { R.id.iv_love, R.id.iv_favorite }) {
				View v = new View(p);
				v.setId(id);
				((View.OnClickListener) p).onClick(v);
			}
		}
		// After all these taps on screens without data, no screen was started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A style's cover stopped before the service answered stays stopped; the cover shows the playing row. */
	@Test
	public void styleWorksCoversFollowThePlayingRow() throws Exception {
		ClassifyMusicActivity c = start(ClassifyMusicActivity.class,
				new Intent(app, ClassifyMusicActivity.class).putExtra("style_name", "流行"));
		AbsListView cells = (AbsListView) c.findViewById(R.id.mGridView);
		waitFor(() -> cells.getAdapter() != null);
		ListAdapter works = cells.getAdapter();
		// Tapping the cover starts row 0, and tapping the second cover at once stops it before the
		// service has answered.
		View row0 = works.getView(0, null, cells);
		row0.findViewById(R.id.iv_cover).performClick();
		row0.findViewById(R.id.iv_cover2).performClick();
		// The binder lives on the grid's adapter, not on the activity.
		waitFor(() -> binder(works) != null);
		Thread.sleep(300);
		waitFor(() -> true);
		// The stop holds after the service answers.
		assertFalse(binder(works).isPlaying());

		View row1 = works.getView(1, null, cells);
		row1.findViewById(R.id.iv_cover).performClick();
		waitFor(() -> binder(works).isPlaying());
		assertEquals(View.VISIBLE, works.getView(1, null, cells).findViewById(R.id.iv_cover2).getVisibility());
		// Passing row 1's view in as convertView for row 0 hides the playing marker, so a reused
		// view does not keep another row's state.
		assertEquals(View.GONE, works.getView(0, row1, cells).findViewById(R.id.iv_cover2).getVisibility());
	}

	/** Two praises sent before either reply each land on their row; a guest's praise in the player asks for login. */
	@Test
	public void twoPraisesLandOnTheirRows() throws Exception {
		login(XIAOYU);
		WorkCommentsActivity c = comments(player(PlayHomeActivity.class, W1));
		ListView lv = (ListView) c.findViewById(R.id.lv_comments);
		// Rows 1 and 2 are the two best comments, with 2 and 1 praises. Each goes up by one on its
		// own row.
		View first = lv.getAdapter().getView(1, null, lv), second = lv.getAdapter().getView(2, null, lv);
		first.findViewById(R.id.iv_praise).performClick();
		second.findViewById(R.id.iv_praise).performClick();
		waitFor(() -> MineTest.text(first, R.id.tv_praise_count).equals("3")
				&& MineTest.text(second, R.id.tv_praise_count).equals("2"));

		// Setting the flag directly makes the user a guest without logging out.
		AbSharedUtil.putBoolean(app, "pre_isLogin", false);
		PlayActivity p = start(PlayActivity.class, new Intent(app, PlayActivity.class).putExtra("works_id", W1));
		waitFor(() -> p.findViewById(R.id.lv_comment) != null);
		ListView pl = (ListView) p.findViewById(R.id.lv_comment);
		pl.getAdapter().getView(0, null, pl).findViewById(R.id.iv_praise).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** A download whose copy fails is not reported done (the player copy, and PlayMusic alike). */
	@Test
	public void aFailedCopyIsNotReportedDone() throws Exception {
		login(XIAOYU);
		// Directories are made at two names under the music folder, so a copy to either path finds
		// a directory where a file should go.
		assertTrue(new File(MyApplication.musicPath, "夏夜晚风").mkdirs());
		assertTrue(new File(MyApplication.musicPath, W1 + "-乐友-夏夜晚风.mp3").mkdirs());
		PlayActivity p = start(PlayActivity.class, new Intent(app, PlayActivity.class).putExtra("works_id", W1));
		waitFor(() -> p.findViewById(R.id.btn_download) != null);
		p.findViewById(R.id.btn_download).performClick();
		player(PlayMusicActivity.class, W1).findViewById(R.id.iv_download).performClick();
		// Gives both downloads time to finish or fail before the toasts are checked.
		Thread.sleep(1000);
		waitFor(() -> true);
		assertFalse(ShadowToast.showedToast("下载完成"));
	}
}
