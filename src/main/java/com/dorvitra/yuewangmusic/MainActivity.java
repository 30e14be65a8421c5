/*
 * Builds the launcher window: a shared TopView, a content frame and a row of text tabs created
 * from TAB_NAMES and TAB_CLASSES. Clicking a tab runs that tab's activity inside this window
 * through the LocalActivityManager and swaps its decor view into the frame. The TopView is kept in
 * a static field so the tabs can reach it. It is reset whenever another tab is shown or this
 * window resumes, so each tab's own setup starts from a clean bar. While the user is logged in,
 * every resume also fetches the unread message count.
 */
package com.dorvitra.yuewangmusic;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbSharedUtil;
import com.dorvitra.yuewangmusic.constant.Constant;
import com.dorvitra.yuewangmusic.scan.CaptureActivity;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.StylePopWindow;
import com.dorvitra.yuewangmusic.view.TopView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: hosts the tabs under one shared TopView, with a bar of tabs at the bottom.
 * The tabs cast getParent() to this class and hand it to the TopView as its click listener.
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * Static so the tabs can read it through getTopView; only onCreate sets it, so it holds the
	 * view of the most recently created window.
	 */
	private static TopView topView;

	/**
	 * Index i names the tab whose screen is TAB_CLASSES[i]; both arrays must keep the same length
	 * and order.
	 */
	private static final String[] TAB_NAMES = { "首页", "榜单", "音乐空间", "发现", "我的" };
	private static final Class<?>[] TAB_CLASSES = { HomeActivity.class, IndexActivity.class,
			DorvitraSpaceActivity.class, FindActivity.class, MineActivity.class };

	private FrameLayout main_content;
	private LinearLayout main_tabs;

	public static TopView getTopView() {
		return topView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		topView = (TopView) findViewById(R.id.topView);
		main_content = (FrameLayout) findViewById(R.id.main_content);
		main_tabs = (LinearLayout) findViewById(R.id.main_tabs);
		// Stores the screen width in shared preferences under screen_width once per creation.
		AbSharedUtil.putInt(this, "screen_width", CommonUtil.getScreenWidth(this));
		for (int i = 0; i < TAB_NAMES.length; i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(TAB_NAMES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			// A width of 0 with weight 1 gives each of the five tabs an equal share of the row.
			main_tabs.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// Shows the first tab at start, which also sets the colors of the tab labels.
		showTab(0);
	}

	/**
	 * The bar starts from its full state before the shown tab resumes and sets its parts. While
	 * logged in, the unread message count goes to pref messageCount (Mine's badge, at once when shown).
	 */
	@Override
	protected void onResume() {
		// Runs before super.onResume, which resumes the shown tab, so the tab's own resume code
		// sets up the bar after the reset instead of having its setup wiped.
		topView.reset();
		super.onResume();
		if (!AbSharedUtil.getBoolean(this, Constant.PRE_LOGIN_STATE, false)) {
			return;
		}
		// The user id is appended to the URL path, and the request body is empty.
		String url = Constant.BASEURL + Constant.CONTENT + Constant.MESSAGE_COUNT
				+ AbSharedUtil.getString(this, Constant.PRE_USER_ID);
		AbHttpUtil.getInstance(this).post(url, new AbRequestParams(), new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						// The count is stored as the raw string taken from the JSON.
						AbSharedUtil.putString(MainActivity.this, "messageCount", jsonObject.getString("messageCount"));
						Activity shown = getLocalActivityManager().getCurrentActivity();
						if (shown instanceof MineActivity)
							((MineActivity) shown).showMessageCount();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}
		});
	}

	/**
	 * Starts (or resumes) the tab's screen inside this window and marks its tab. Another tab's
	 * screen sets up the bar from its full state (the shown tab again is not resumed).
	 */
	private void showTab(int index) {
		Intent intent = new Intent(this, TAB_CLASSES[index]);
		// Compares by class, so tapping the tab that is already shown skips the reset.
		if (!TAB_CLASSES[index].isInstance(getLocalActivityManager().getCurrentActivity()))
			topView.reset();
		View view = getLocalActivityManager()
				.startActivity(TAB_CLASSES[index].getName(), intent).getDecorView();
		// Only the chosen tab's decor view stays in the frame.
		main_content.removeAllViews();
		main_content.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The selected tab label is white and all others are light gray; for example, showTab(2)
		// colors 音乐空间 white.
		for (int i = 0; i < main_tabs.getChildCount(); i++) {
			((TextView) main_tabs.getChildAt(i)).setTextColor(i == index ? Color.WHITE
					: Color.LTGRAY);
		}
	}

	/**
	 * Clicks on the TopView's buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left://扫一扫
			CommonUtil.gotoActivity(this, CaptureActivity.class, false);
			break;
		case R.id.top_right: // the last played work
			String works_id = AbSharedUtil.getString(this, "pre_worksId");
			// Opens the player only when a works id is stored under pre_worksId; otherwise the
			// click does nothing.
			if (works_id != null) {
				Bundle bundle = new Bundle();
				bundle.putString("works_id", works_id);
				CommonUtil.gotoActivityWithData(this, PlayHomeActivity.class, bundle, false);
			}
			break;
		case R.id.top_title:
		case R.id.top_spinner:
			// 榜单：风格下拉框，作用于设置标题栏的那一页
			if (topView.getActivity() instanceof IndexActivity)
				new StylePopWindow(topView.getActivity()).showPopupWindow(v);
			break;
		default:
			break;
		}
	}
}
