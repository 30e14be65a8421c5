package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.dorvitra.yuewangmusic.service.MediaService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The Home tab: J08 the home page, J09 recommended styles and the works of a style, J41 the
 * activities list, J11 the last played work.
 */
public class HomeTest extends AppTest {

	private static void clickItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String extra(Intent intent, String key) {
		return intent.getExtras().getString(key);
	}

	@Test
	public void stylesThenWorksOfAStyleWithPreview() throws Exception {
		synchronized (server.data()) {
			JsonObject work = server.data().getAsJsonArray("works").get(0).getAsJsonObject();
			for (int i = 0; i < 12; i++) {
				JsonObject copy = work.deepCopy();
				copy.addProperty("works_id", "extra" + i);
				copy.addProperty("tj", false);
				server.data().getAsJsonArray("works").add(copy);
			}
		}
		startMain();
		Activity styles = start(DorvitraRecommendActivity.class, new Intent());
		AbsListView grid = (AbsListView) styles.findViewById(R.id.mGridView);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(6, grid.getAdapter().getCount());
		assertTrue(shownText(grid.getAdapter().getView(4, null, grid)).contains("R&B"));

		clickItem(grid, 0);
		Activity works = startNext();
		AbsListView cells = (AbsListView) works.findViewById(R.id.mGridView);
		waitFor(() -> cells.getAdapter() != null);
		assertEquals(15, cells.getAdapter().getCount());
		AbPullToRefreshView pull = (AbPullToRefreshView) works.findViewById(R.id.mPullRefreshView);
		pull.getFooterView().performClick();
		waitFor(() -> cells.getAdapter().getCount() == 16);
		pull.getFooterView().performClick();
		waitForToast("亲，已经加载完了");

		View cell = cells.getAdapter().getView(1, null, cells);
		cell.findViewById(R.id.iv_cover).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		String url = "http://203.0.113.10/Dorvitra/uploadFiles/audio/silence.mp3";
		assertEquals(url, start.getStringExtra("url"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ServiceController<MediaService> service = Robolectric.buildService(MediaService.class, start).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class),
				service.get().onBind(start));
		service.startCommand(0, 1);
		waitFor(() -> ((MediaService.MediaBinder) service.get().onBind(start)).isPlaying());
		View title = works.findViewById(R.id.iv_play);
		assertNotNull(title.getAnimation());

		title.performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayMusicActivity.class.getName(), play.getComponent().getClassName());
		String previewed = ((com.dorvitra.yuewangmusic.bean.WorksBean) cells.getAdapter().getItem(1)).getWorks_id();
		assertEquals(previewed, extra(play, "works_id"));
	}
}
