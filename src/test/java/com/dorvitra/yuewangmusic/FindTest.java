/*
 * Tests the Discover tab end to end against the ReplacementServer's JSON data. It covers the
 * nearby entry page with its login and settings dialogs, the specialty and preference pickers, the
 * hot and followed dynamics feeds, and fragments rebuilt the way the system rebuilds them. user
 * and setUser read and change the server's users array directly, so a test can set a user's state
 * before a screen asks for it. find, list, next and answer wait for or take the app's asynchronous
 * results before each assertion.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.dorvitra.yuewangmusic.bean.UserInfoBean;
import com.dorvitra.yuewangmusic.fragment.FragmentNearBy;
import com.dorvitra.yuewangmusic.fragment.FragmentDynamic;
import com.dorvitra.yuewangmusic.fragment.FragmentUserDynamic;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Discover tab: the 附近 entry page, specialties and music preferences, the
 * dynamics feeds.
 */
public class FindTest extends AppTest {
	/**
	 * User ids as the server data holds them; ME, AJIE and LINXI each act as the logged-in user in
	 * different tests.
	 */
	static final String ME = "ff63b3473ef04a0da3b3c968e9c816cf";
	static final String AJIE = "736fd5af7cceeb013ba6d966a5050519";
	static final String LINXI = "7ae898536c2257151abd46a3953585a4";

	/** MainActivity on its 发现 tab, once the tab's pages are laid out. */
	FindActivity find() throws Exception {
		FindActivity find = tab(startMain(), FindActivity.class);
		// Once the third nearby picture exists, the tab's pages have been inflated.
		waitFor(() -> find.findViewById(R.id.iv_near_by_3) != null);
		return find;
	}

	/** Clicks the first view under v showing the text. */
	static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			// A match counts as a hit even when performClick returns false, so the depth-first
			// search stops at the first view with that text.
			return v.performClick() || true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/** The screen the last startActivity asked for, and its intent. */
	Intent next(String screen) {
		Intent i = shadowOf(app).getNextStartedActivity();
		// getShortClassName starts with a dot for classes in the app's package, so the dot is
		// stripped before comparing; the intent is also taken off the queue.
		assertEquals(screen, i.getComponent().getShortClassName().replaceFirst("^\\.", ""));
		return i;
	}

	/** Waits for the dialog with this title and answers 确定 (yes) or 取消. */
	void answer(String title, boolean yes) throws Exception {
		// Waits for a showing AlertDialog with exactly this title, since the latest dialog may
		// still be an earlier one.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
		((AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// In these tests both answers lead to a new screen, so the wait ends once a start is
		// queued; peek leaves it there for next to check.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
	}

	String user(String id, String key) {
		// Reads while holding the data object's lock, the same lock setUser takes. An unknown id
		// gives null, and a missing key throws a NullPointerException.
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("users")) {
				if (e.getAsJsonObject().get("users_id").getAsString().equals(id)) {
					return e.getAsJsonObject().get(key).getAsString();
				}
			}
		}
		return null;
	}

	void setUser(String id, String key, String value) {
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("users")) {
				if (e.getAsJsonObject().get("users_id").getAsString().equals(id)) {
					// addProperty replaces any existing value, and every entry with that id is
					// changed.
					e.getAsJsonObject().addProperty(key, value);
				}
			}
		}
	}

	/** Waits until the mListView under root (attached once its feed loads) shows n rows. */
	ListView list(View root, int n) throws Exception {
		// A one-element array lets the lambda keep the list it found.
		ListView[] lv = new ListView[1];
		waitFor(() -> (lv[0] = root.findViewById(R.id.mListView)) != null && lv[0].getAdapter() != null
				&& lv[0].getAdapter().getCount() == n);
		return lv[0];
	}

	static String row(ListView lv, int position) {
		// Builds a fresh row view with no convertView, so the text does not depend on which rows
		// are on screen.
		return shownText(lv.getAdapter().getView(position, null, lv));
	}

	@Test
	public void nearbyPageOpensTheNearbyScreens() throws Exception {
		FindActivity find = find();
		ImageView[] pics = { find.findViewById(R.id.iv_near_by_1), find.findViewById(R.id.iv_near_by_2),
				find.findViewById(R.id.iv_near_by_3) };
		for (int i = 0; i < 3; i++) {
			String uri = "http://203.0.113.10/Dorvitra/uploadFiles/images/nearby" + (i + 1) + ".png";
			ImageView pic = pics[i];
			// A picture counts as loaded only when the bitmap shown is the one cached for its
			// expected address, so any other bitmap does not pass.
			waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
					uri, ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) pic.getDrawable()).getBitmap()));
		}
		// Not logged in yet, so the first picture leads to the login screen.
		pics[0].performClick();
		next("LoginActivity");

		login(AJIE);
		// An empty specialty and preference make the second and third pictures ask first, while
		// the first picture opens its screen without asking.
		setUser(AJIE, "specialty", "");
		setUser(AJIE, "love", "");
		pics[0].performClick();
		next("NearByActivity");
		pics[1].performClick();
		answer("设置特长", true);
		assertEquals(FragmentNearBy.SETTING_FROM_NEARBY, next("UserSpecialtyActivity").getIntExtra("nearby", 0));
		// Answering 取消 skips the setting and goes straight to NearByBandActivity.
		pics[1].performClick();
		answer("设置特长", false);
		next("NearByBandActivity");
		pics[2].performClick();
		answer("设置喜好", true);
		assertEquals(FragmentNearBy.SETTING_FROM_NEARBY, next("UserLoveActivity").getIntExtra("nearby", 0));
		pics[2].performClick();
		answer("设置喜好", false);
		next("NearByLikeActivity");

		// With both fields filled, the pictures open their screens without a dialog; the start can
		// come later, so it is waited for.
		setUser(AJIE, "specialty", "架子鼓");
		setUser(AJIE, "love", "摇滚");
		pics[1].performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next("NearByBandActivity");
		pics[2].performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next("NearByLikeActivity");
	}

	@Test
	public void nearbyPageIsMadeAgainAsTheSystemDoesOnARestore() throws Exception {
		FindActivity find = find();
		// Fragment.instantiate uses the no-argument constructor, the same way the system rebuilds
		// a fragment on restore.
		Fragment f = Fragment.instantiate(find, FragmentNearBy.class.getName(), null);
		find.getFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		find.getFragmentManager().executePendingTransactions();
		assertTrue(f.getView().findViewById(R.id.iv_near_by_1) != null);
	}

	@Test
	public void setSpecialtiesAndMusicPreferences() throws Exception {
		login(AJIE);
		Activity spec = start(UserSpecialtyActivity.class, new Intent().putExtra("nearby", FragmentNearBy.SETTING_FROM_NEARBY));
		GridView grid = spec.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		spec.findViewById(R.id.regBtn).performClick();
		// With nothing ticked, saving is refused with a toast.
		assertEquals("请选择至少一个特长", ShadowToast.getTextOfLatestToast());
		// Clicking a freshly built row view toggles that choice; positions 0 and 4 give the saved
		// text 吉他,键盘.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(4, null, grid).performClick();
		spec.findViewById(R.id.regBtn).performClick();
		waitFor(spec::isFinishing);
		assertEquals("吉他,键盘", user(AJIE, "specialty"));
		// Because the picker was opened with the nearby extra, saving goes on to
		// NearByBandActivity.
		next("NearByBandActivity");

		// from 编辑资料: the current choice starts ticked and the new one comes back to its row
		UserInfoBean info = new Gson().fromJson("{\"specialty\":\"吉他,键盘\"}", UserInfoBean.class);
		UserEditActivity edit = start(UserEditActivity.class, new Intent().putExtra("user_id", AJIE).putExtra("user_info", info));
		edit.findViewById(R.id.ll_specialty).performClick();
		// UserEditActivity asks with startActivityForResult, and that intent, carrying the current
		// choice, starts the picker here.
		Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
		spec = start(UserSpecialtyActivity.class, asked);
		GridView grid2 = spec.findViewById(R.id.gridview);
		waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 5);
		assertTrue(((CheckBox) grid2.getAdapter().getView(0, null, grid2)).isChecked());
		assertTrue(!((CheckBox) grid2.getAdapter().getView(1, null, grid2)).isChecked());
		// Clicking position 4 again unticks 键盘, which leaves 吉他.
		grid2.getAdapter().getView(4, null, grid2).performClick();
		spec.findViewById(R.id.regBtn).performClick();
		waitFor(spec::isFinishing);
		assertEquals("吉他", user(AJIE, "specialty"));
		// The picker's result code and intent are handed to the edit screen directly, since the
		// two activities were started separately.
		shadowOf(edit).receiveResult(asked, shadowOf(spec).getResultCode(), shadowOf(spec).getResultIntent());
		assertEquals("吉他", ((TextView) edit.findViewById(R.id.tv_specialty)).getText().toString());

		Activity love = start(UserLoveActivity.class, new Intent().putExtra("nearby", FragmentNearBy.SETTING_FROM_NEARBY));
		GridView styles = love.findViewById(R.id.gridview);
		waitFor(() -> styles.getAdapter() != null && styles.getAdapter().getCount() == 6);
		love.findViewById(R.id.regBtn).performClick();
		assertEquals("请选择至少一个喜好", ShadowToast.getTextOfLatestToast());
		styles.getAdapter().getView(5, null, styles).performClick();
		styles.getAdapter().getView(2, null, styles).performClick();
		love.findViewById(R.id.regBtn).performClick();
		waitFor(love::isFinishing);
		assertEquals("电子,古典", user(AJIE, "love"));
		next("NearByLikeActivity");
	}

	@Test
	public void dynamicsFeeds() throws Exception {
		FindActivity find = find();
		// When no one is logged in, the feed area's login button opens LoginActivity.
		find.findViewById(R.id.btn_login).performClick();
		next("LoginActivity");

		login(ME);
		// A new MainActivity is built after login, so the tab loads the feed for ME.
		find = find();
		ListView lv = list(find.getWindow().getDecorView(), 10);
		assertTrue(row(lv, 0).contains("老K\n") && row(lv, 0).contains("发行了一首新歌"));
		AbPullToRefreshView pull = find.findViewById(R.id.mPullRefreshView);
		// Page 2 brings 2 more rows, 12 in all; the next click finds nothing more and shows the
		// end toast.
		pull.getFooterView().performClick();
		waitFor(() -> lv.getAdapter().getCount() == 12);
		pull.getFooterView().performClick();
		waitForToast("亲，已经加载完了");

		// Row 0's cover opens the work's play screen and its avatar opens that user's page, each
		// with its id as an extra.
		View first = lv.getAdapter().getView(0, null, lv);
		first.findViewById(R.id.iv_cover).performClick();
		assertEquals("379296c62d3eafd1d0d6838263fac337", next("PlayHomeActivity").getStringExtra("works_id"));
		first.findViewById(R.id.iv_dynamic_avatar).performClick();
		assertEquals("9b0e28b5409216a9d06c399cd59ec042", next("UserInfoActivity").getStringExtra("user_id"));

		// the followed users' works and photo uploads: 小雨, 老K and 林夕
		find.findViewById(R.id.tv_my_dynamic).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 8);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < 8; i++) all.append(row(lv, i));
		assertTrue(all.toString().contains("上传了3张新照片") && !all.toString().contains("乐友"));

		// LINXI gets no followed rows, so the empty view shows along with its button to
		// NearByLikeActivity.
		login(LINXI);
		find.findViewById(R.id.tv_my_dynamic).performClick();
		View empty = find.findViewById(R.id.ll_refresh_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertTrue(shownText(empty).contains("您还没有好友更新动态\n去关注一些乐王达人吧"));
		find.findViewById(R.id.btn_no_data).performClick();
		next("NearByLikeActivity");
		// Switching back to the hot feed hides the empty view and shows the list again.
		find.findViewById(R.id.tv_hot_dynamic).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void userDynamicFragmentListsTheSameFeeds() throws Exception {
		login(ME);
		FindActivity find = find();
		// mList is static, so it is cleared first; otherwise rows left by an earlier instance in
		// the same run would be counted.
		FragmentUserDynamic.mList.clear();
		// Built with the user-id constructor and added directly, outside the tab.
		FragmentUserDynamic f = new FragmentUserDynamic(ME);
		find.getFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		find.getFragmentManager().executePendingTransactions();
		ListView lv = list(f.getView(), 10);
		f.getView().findViewById(R.id.tv_my_dynamic).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 8);
	}

	@Test
	public void saveBeforeTheChoicesLoadedDoesNothing() throws Exception {
		login(AJIE);
		// With the server stopped the choices never load, so a save click must not finish either
		// picker.
		server.stop();
		for (Class<? extends Activity> type : java.util.Arrays.asList(UserSpecialtyActivity.class, UserLoveActivity.class)) {
			Activity a = start(type, new Intent());
			a.findViewById(R.id.regBtn).performClick();
			assertTrue(!a.isFinishing());
		}
	}
	/** The fragment as the system builds it again when it recreates the screen holding it. */
	static Fragment restored(Fragment f) {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		// commitNow puts the fragment in place before recreate saves the state.
		c.get().getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		// recreate replaces the host with a new one that restores the fragment from saved state,
		// and the fragment is then found by its container id.
		return c.recreate().get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void dynamicsFragmentsComeBackWhenTheSystemRecreatesThem() {
		assertTrue(restored(new FragmentDynamic(ME)) instanceof FragmentDynamic);
		assertTrue(restored(new FragmentUserDynamic(ME)) instanceof FragmentUserDynamic);
	}

	/**
	 * A feed switch empties the list at once (the ListView counts what its adapter holds, else its
	 * next layout throws), a next page that failed comes on the next try, and a new instance after
	 * an earlier one paged starts at page 1.
	 */
	@Test
	public void dynamicsEmptyOnASwitchAndANewInstanceStartsAtPageOne() throws Exception {
		login(ME);
		FragmentManager fm = find().getFragmentManager();
		// Starts from the FragmentDynamic that the tab added itself.
		Fragment a = fm.getFragments().stream().filter(f -> f instanceof FragmentDynamic).findFirst().get();
		// Each pass checks the current fragment and then swaps in the next one. The two
		// FragmentUserDynamic in a row show that a fresh instance still starts at page 1 after a
		// paged one.
		for (Fragment b : new Fragment[] { new FragmentUserDynamic(ME), new FragmentUserDynamic(ME), new FragmentDynamic(ME) }) {
			View v = a.getView();
			ListView lv = list(v, 10);
			v.findViewById(R.id.tv_my_dynamic).performClick();
			// Checked right after the click: the list must already be empty before the new feed
			// arrives.
			assertEquals(0, lv.getCount());
			waitFor(() -> lv.getAdapter().getCount() == 8);
			v.findViewById(R.id.tv_hot_dynamic).performClick();
			waitFor(() -> lv.getAdapter().getCount() == 10);
			nextPageAfterFailures(lv, ((AbPullToRefreshView) v.findViewById(R.id.mPullRefreshView)).getFooterView(), false);
			assertEquals(12, lv.getAdapter().getCount());
			fm.beginTransaction().remove(a).add(android.R.id.content, b).commitNow();
			a = b;
		}
		// The last fragment, a FragmentDynamic, must also open on page 1's 10 rows.
		list(a.getView(), 10);
	}
}
