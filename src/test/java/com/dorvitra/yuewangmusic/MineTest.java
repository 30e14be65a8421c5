/*
 * Checks the Mine tab: the logged-out and logged-in dashboard, the unread-message badge, the
 * my-works and favourites lists with their row actions, and downloads with offline playback. Tests
 * log in as `ME`, open the Mine tab, wait for the asynchronously set adapters found by `list`, and
 * click in rows built fresh from the adapter. Outcomes are checked against the server's JSON
 * tables under their lock, against files in `MyApplication.musicPath`, and through `started()`,
 * which takes one recorded activity start per call. `downloaded` and the download action share one
 * file-name rule: works id, nickname and title joined by dashes, plus ".mp3".
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;
import com.dorvitra.yuewangmusic.adapter.UserFavoriteAdapter;
import com.dorvitra.yuewangmusic.adapter.UserWorksAdapter;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.fragment.FragmentFavorite;
import com.dorvitra.yuewangmusic.fragment.FragmentMyWorks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The Mine tab: dashboard, my works, my favourites, downloads and offline playback, the
 * unread-message badge.
 */
public class MineTest extends AppTest {
	/**
	 * The seeded user the tests log in as, and the owner checked in favourites.
	 */
	static final String ME = "ff63b3473ef04a0da3b3c968e9c816cf";
	static final String EVENING = "888179f235f64cad93eb8b4c683852f7"; // 夏夜晚风, mine

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The class of the screen the last startActivity asked for. */
	String started() {
		// Returns null if nothing was started, and the action for an intent without a component,
		// such as the share chooser. Otherwise it returns the short class name without its leading
		// dot: ".UserEditActivity" gives "UserEditActivity".
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? intent.getAction()
				: intent.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}

	/** The list under root whose adapter is of the type. */
	static ListView list(View root, Class<?> adapter) {
		// Depth-first search in child order that returns the first match, or null while no list
		// has such an adapter yet.
		if (root instanceof ListView && adapter.isInstance(((ListView) root).getAdapter())) {
			return (ListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = list(((ViewGroup) root).getChildAt(i), adapter);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Clicks the view id in row position of the list (the row as the adapter binds it now). */
	static void clickIn(ListView list, int position, int id) {
		// Because the row is built again, any state an earlier click set must live in the adapter
		// for the next click to see it.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	static String title(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.tv_work_title);
	}

	/**
	 * True if the favorites table holds a row for this user and target.
	 */
	boolean favourite(String user, String target) {
		synchronized (server.data()) {
			for (JsonElement f : server.data().getAsJsonArray("favorites")) {
				JsonObject o = f.getAsJsonObject();
				if (o.get("users_id").getAsString().equals(user) && o.get("target_id").getAsString().equals(target)) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void dashboardLoginHeaderEntriesAndBadge() throws Exception {
		// The controller is kept so the host can later be paused and resumed. While logged out,
		// Mine shows the login prompt and hides the icon row.
		ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
		MineActivity mine = tab(host.get(), MineActivity.class);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_icon).getVisibility());
		// Tapping the avatar while logged out asks for the login screen, which is then started
		// from that request.
		mine.findViewById(R.id.avatar).performClick();
		Intent request = shadowOf(app).getNextStartedActivity();
		LoginActivity login = start(LoginActivity.class, request);
		((EditText) login.findViewById(R.id.userName)).setText("乐友");
		((EditText) login.findViewById(R.id.userPwd)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		waitForToast("登录成功");

		// Pausing and resuming the host makes Mine load again, now for the logged-in user.
		host.pause().resume();
		// three unread messages for 乐友 in the seed, on the badge as soon as the count arrives
		View root = mine.getWindow().getDecorView();
		BadgeView badge = mine.bv;
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));
		waitFor(() -> text(root, R.id.tv_nick_name).equals("乐友"));
		assertEquals(View.GONE, root.findViewById(R.id.tv_login).getVisibility());
		// The photo, attention and fans counts come from the seed.
		assertEquals("3", text(root, R.id.tv_photo_count));
		assertEquals("3", text(root, R.id.tv_attention_count));
		assertEquals("4", text(root, R.id.tv_fans_count));

		// Two parallel arrays: clicking `entries[i]` must start `screens[i]`.
		int[] entries = { R.id.ll_dynamic, R.id.ll_gift, R.id.ll_fans, R.id.ll_attention, R.id.ll_photo,
				R.id.ll_download, R.id.ll_edit };
		String[] screens = { "UserDynamicActivity", "UserGiftsActivity", "UserFansActivity",
				"UserAttentionsActivity", "UserPhotosActivity", "UserDownloadActivity", "UserEditActivity" };
		for (int i = 0; i < entries.length; i++) {
			root.findViewById(entries[i]).performClick();
			assertEquals(screens[i], started());
		}
		// the message icon under the badge opens 我的私信 like its row, and clears the badge
		root.findViewById(R.id.iv_message).performClick();
		assertEquals("UserMessageActivity", started());
		assertEquals(View.GONE, badge.getVisibility());
		// Opening messages also resets the stored unread count.
		assertEquals("0", AbSharedUtil.getString(app, "messageCount"));
	}

	@Test
	public void myWorksRowActionsAndFavouritesDelete() throws Exception {
		login(ME);
		MineActivity mine = tab(startMain(), MineActivity.class);
		View root = mine.getWindow().getDecorView();
		waitFor(() -> list(root, UserWorksAdapter.class) != null && list(root, UserFavoriteAdapter.class) != null);
		ListView works = list(root, UserWorksAdapter.class);
		assertEquals(2, works.getAdapter().getCount());
		// The two works may come back in either order, so the test finds the row by title.
		int evening = title(works, 0).equals("夏夜晚风") ? 0 : 1;
		assertEquals("夏夜晚风", title(works, evening));
		clickIn(works, evening, R.id.iv_more);
		// The expanded panel is checked on a newly built row, which shows that the adapter keeps
		// the expanded state.
		assertEquals(View.VISIBLE, works.getAdapter().getView(evening, null, works)
				.findViewById(R.id.layout_other).getVisibility());
		clickIn(works, evening, R.id.item_add_favorite);
		waitForToast("收藏成功");
		assertTrue(favourite(ME, EVENING));
		clickIn(works, evening, R.id.item_comment);
		assertEquals("WorkCommentsActivity", started());
		clickIn(works, evening, R.id.item_share);
		assertEquals(Intent.ACTION_CHOOSER, started());
		clickIn(works, evening, R.id.item_dowload);
		waitForToast("下载完成");
		// The saved file is named works id, nickname and title joined by dashes.
		assertTrue(new File(MyApplication.musicPath, EVENING + "-乐友-夏夜晚风.mp3").isFile());

		// favourites: the seeded play list (newest) and two works
		ListView favourites = list(root, UserFavoriteAdapter.class);
		assertEquals(3, favourites.getAdapter().getCount());
		// The first title is kept, so the test can show the row that followed it moved up.
		String gone = title(favourites, 0);
		clickIn(favourites, 0, R.id.iv_more);
		clickIn(favourites, 0, R.id.item_delete);
		assertEquals(2, favourites.getAdapter().getCount());
		assertFalse(gone.equals(title(favourites, 0)));
		waitFor(() -> favourites(ME) == 3); // 2 works + play list, less one, plus 夏夜晚风
	}

	@Test
	public void downloadRefusedForATitleWithASlashIsNotReportedDone() throws Exception {
		// A title containing a slash gives a download name with a path separator in it.
		login(ME);
		synchronized (server.data()) {
			for (JsonElement w : server.data().getAsJsonArray("works")) {
				if (w.getAsJsonObject().get("works_id").getAsString().equals(EVENING)) {
					w.getAsJsonObject().addProperty("work_title", "夏夜/晚风");
				}
			}
		}
		View root = tab(startMain(), MineActivity.class).getWindow().getDecorView();
		waitFor(() -> list(root, UserWorksAdapter.class) != null);
		ListView works = list(root, UserWorksAdapter.class);
		int evening = title(works, 0).equals("夏夜/晚风") ? 0 : 1;
		clickIn(works, evening, R.id.iv_more);
		clickIn(works, evening, R.id.item_dowload);
		// The wait is for the audio to be fetched into the cache. The pause gives any follow-up
		// step time to run. After it, the latest toast must still be the start-of-download one and
		// the music folder must stay empty.
		waitFor(() -> new File(app.getCacheDir(), "silence.mp3").exists());
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(MyApplication.musicPath).list().length);
	}

	int favourites(String user) {
		synchronized (server.data()) {
			int n = 0;
			for (JsonElement f : server.data().getAsJsonArray("favorites")) {
				// Counts every favourites row of the user, whatever its target.
				if (f.getAsJsonObject().get("users_id").getAsString().equals(user)) n++;
			}
			return n;
		}
	}

	@Test
	public void favouriteDeleteLoggedOutOnlyOpensLogin() throws Exception {
		login(ME);
		MineActivity mine = tab(startMain(), MineActivity.class);
		View root = mine.getWindow().getDecorView();
		waitFor(() -> list(root, UserFavoriteAdapter.class) != null);
		ListView favourites = list(root, UserFavoriteAdapter.class);
		// The login flag is cleared after the lists have loaded, so the delete has to check it at
		// click time. Nothing may be removed, neither in the list nor on the server, which is
		// checked after a pause.
		AbSharedUtil.putBoolean(app, "pre_isLogin", false);
		clickIn(favourites, 0, R.id.item_delete);
		assertEquals("LoginActivity", started());
		assertEquals(3, favourites.getAdapter().getCount());
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(3, favourites(ME));
	}

	/** A downloaded file, named as the download writes it. */
	static File downloaded(String worksId, String nick, String title) throws Exception {
		// Copies a stub audio file from the project tree under the download name. `Files.copy`
		// throws if the file already exists.
		File f = new File(MyApplication.musicPath, worksId + "-" + nick + "-" + title + ".mp3");
		f.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/server/files/uploadFiles/audio/silence.mp3"), f.toPath());
		return f;
	}

	@Test
	public void downloadsPlayOfflineWithNextPreviousMoreAndDelete() throws Exception {
		login(ME);
		downloaded(EVENING, "乐友", "夏夜晚风");
		downloaded("d5729c9a4b045f11502a2e5d60e89d7f", "米娅", "月光奏鸣");
		MineActivity mine = tab(startMain(), MineActivity.class);
		View root = mine.getWindow().getDecorView();
		// The dashboard counts the two files placed in the music folder.
		waitFor(() -> text(root, R.id.tv_download_count).equals("2"));
		root.findViewById(R.id.ll_download).performClick();
		UserDownloadActivity downloads = (UserDownloadActivity) startNext();
		ListView rows = (ListView) downloads.findViewById(R.id.lv_download);
		assertEquals(2, rows.getAdapter().getCount());
		// Each item's text starts with its works id, and the folder order is not fixed.
		int evening = rows.getAdapter().getItem(0).toString().startsWith(EVENING) ? 0 : 1;
		// The row drops the "works id-" prefix, so the file for `EVENING` shows as nickname, title
		// and ".mp3".
		assertEquals("乐友-夏夜晚风.mp3", text(rows.getAdapter().getView(evening, null, rows), R.id.tv_song_name));

		rows.performItemClick(null, evening, evening);
		PlayLocalActivity play = (PlayLocalActivity) startNext();
		TextView title = (TextView) play.findViewById(R.id.tv_work_title);
		waitFor(() -> title.getText().toString().equals("夏夜晚风"));
		// Next and previous move between the two downloaded files.
		play.findViewById(R.id.iv_next).performClick();
		waitFor(() -> title.getText().toString().equals("月光奏鸣"));
		play.findViewById(R.id.iv_previous).performClick();
		waitFor(() -> title.getText().toString().equals("夏夜晚风"));

		// the more-popup's four items act on this player
		play.findViewById(R.id.tv_more).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.re_favorite).performClick();
		waitForToast("收藏成功");
		assertTrue(favourite(ME, EVENING));
		popup.findViewById(R.id.re_gift).performClick();
		assertEquals("GiftActivity", started());
		popup.findViewById(R.id.re_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, started());
		// Earlier toasts are cleared, so the wait can only match the toast from this download.
		ShadowToast.reset();
		popup.findViewById(R.id.re_download).performClick();
		waitForToast("下载完成");

		clickIn(rows, evening, R.id.iv_more);
		clickIn(rows, evening, R.id.item_delete);
		assertEquals(1, rows.getAdapter().getCount());
		// Deleting a row also deletes its file.
		assertFalse(new File(MyApplication.musicPath, EVENING + "-乐友-夏夜晚风.mp3").exists());
	}

	@Test
	public void dynamicsEntryBeforeTheProfileLoadedDoesNothing() throws Exception {
		login(ME);
		// With the server down the profile never loads, so the dynamics entry starts nothing.
		server.stop();
		tab(startMain(), MineActivity.class).findViewById(R.id.ll_dynamic).performClick();
		assertEquals(null, started());
	}

	@Test
	public void worksAndFavouritesComeBackWhenTheSystemRecreatesThem() {
		// Each fragment is added to a plain activity and the activity is recreated. The framework
		// then rebuilds the fragment from its class, and the same class must come back.
		for (Fragment f : new Fragment[] { new FragmentMyWorks(ME), new FragmentFavorite(ME) }) {
			ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
			c.get().getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
			assertEquals(f.getClass(), c.recreate().get().getFragmentManager().findFragmentById(android.R.id.content).getClass());
		}
	}

	/** All twelve works mine and favourites (13 rows with the play list). */
	void allMine() {
		synchronized (server.data()) {
			for (JsonElement w : server.data().getAsJsonArray("works")) {
				// Every work becomes owned by `ME` and a favourite of `ME`. The `favourite` check
				// skips works already favourited, so no pair is added twice.
				w.getAsJsonObject().addProperty("user_id", ME);
				JsonObject f = new JsonObject();
				f.addProperty("users_id", ME);
				f.add("target_id", w.getAsJsonObject().get("works_id"));
				f.addProperty("createtime", "2024-05-01 10:00:00");
				if (!favourite(ME, f.get("target_id").getAsString())) server.data().getAsJsonArray("favorites").add(f);
			}
		}
	}

	/**
	 * A pull down empties the list at once (the ListView counts what its adapter holds, else its
	 * next layout throws), a next page that failed comes on the next try and keeps the list in its
	 * place, and a new instance after an earlier one paged starts at page 1.
	 */
	@Test
	public void worksAndFavouritesRefreshPageInPlaceAndStartAnew() throws Exception {
		login(ME);
		allMine();
		MineActivity mine = tab(startMain(), MineActivity.class);
		View root = mine.getWindow().getDecorView();
		waitFor(() -> list(root, UserWorksAdapter.class) != null && list(root, UserFavoriteAdapter.class) != null);
		for (Class<?> type : new Class<?>[] { UserWorksAdapter.class, UserFavoriteAdapter.class }) {
			ListView lv = list(root, type);
			// 12 works, and 13 favourites once the play list is counted.
			int rows = type == UserWorksAdapter.class ? 12 : 13;
			refreshAndPageInPlace(lv);
			assertEquals(rows, lv.getAdapter().getCount());
			Fragment old = null;
			// Finds the fragment whose view holds this list, so it can be swapped for a new
			// instance.
			for (Fragment f : mine.getFragmentManager().getFragments()) if (f.getView().findViewById(R.id.mListView) == lv) old = f;
			Fragment f = type == UserWorksAdapter.class ? new FragmentMyWorks(ME) : new FragmentFavorite(ME);
			mine.getFragmentManager().beginTransaction().remove(old).add(android.R.id.content, f).commitNow();
			waitFor(() -> list(f.getView(), type) != null);
			// A new instance loads only the first page of 10 rows, even after the old one had
			// paged further.
			assertEquals(10, list(f.getView(), type).getAdapter().getCount());
		}
	}
}
