/*
 * Tests the space tab and private messages. The tests seed extra users and messages into
 * server.data() under its monitor, open screens, and read list rows by building each one from the
 * adapter. The message that sent() finds is the server's live object, so later checks see changes
 * the app makes to it.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The music space tab and private messages: writing to the space's official account and
 * reading the conversation from 我的私信.
 */
public class SpaceTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A freshly built row view is passed with the click, so a listener that reads the clicked view
	 * gets a real row.
	 */
	private static void clickRow(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/**
	 * Every row is built from the adapter instead of read off the screen, so rows out of view
	 * count too. The texts are joined with no separator.
	 */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(shownText(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	/** The rows' message texts, in order. */
	private static String contents(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_message)).getText());
		}
		return sb.toString();
	}

	/**
	 * Finds the message the test sends by its content and returns the live object, so its read
	 * flag can be checked after the app changes it. It gives null before the message is sent.
	 */
	private JsonObject sent() {
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("messages")) {
				if (e.getAsJsonObject().get("content").getAsString().equals("周末的演出还有票吗")) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	@Test
	public void spaceTabShowsTheNearestSpace() throws Exception {
		Activity space = tab(startMain(), DorvitraSpaceActivity.class);
		ListView activities = (ListView) space.findViewById(R.id.mListView);
		waitFor(() -> activities.getAdapter() != null);
		assertEquals("乐王空间·三里屯店", text(space, R.id.tv_space_name));
		assertEquals("北京市朝阳区三里屯路19号", text(space, R.id.tv_space_address));
		assertEquals("010-64160000", text(space, R.id.tv_space_phone));
		// The picture pager is the first child of mTagViewPager, and two pictures means two pages.
		ViewPager pictures = (ViewPager) ((ViewGroup) space.findViewById(R.id.mTagViewPager)).getChildAt(0);
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals(3, activities.getAdapter().getCount());

		clickRow(activities, 1);
		Activity detail = startNext();
		assertEquals("《乐王空间开放日》", text(detail, R.id.tv_activity_title));
		assertEquals("2024-07-20  10:00", text(detail, R.id.tv_activity_start_time));
	}

	@Test
	public void writeToTheSpaceAndReadTheConversation() throws Exception {
		View talk = tab(startMain(), DorvitraSpaceActivity.class).findViewById(R.id.iv_talk);
		// Before any login, the talk icon leads to LoginActivity.
		talk.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		login("ff63b3473ef04a0da3b3c968e9c816cf");
		// 11 messages with the space (2 in the seed), more than a page
		synchronized (server.data()) {
			// i stays one digit, so the times read 10:01 to 10:09; i = 10 would give 10:010:00.
			for (int i = 1; i <= 9; i++) {
				server.data().getAsJsonArray("messages").add(JsonParser.parseString("{message_id:m" + i
						+ ",send_user_id:official_account,accept_user_id:ff63b3473ef04a0da3b3c968e9c816cf,content:第" + i
						+ "条,createtime:'2024-06-12 10:0" + i + ":00',read:false}"));
			}
		}
		talk.performClick();
		Activity chat = startNext();
		ListView conversation = (ListView) chat.findViewById(R.id.lv_messages);
		// The first page holds the newest 10 of 11 messages, so the oldest seed message, 欢迎来到乐王空间,
		// is not shown yet.
		waitFor(() -> conversation.getAdapter().getCount() == 10);
		assertEquals("请问周末有演出吗？第1条第2条第3条第4条第5条第6条第7条第8条第9条", contents(conversation));
		// The newest row, at position 9, is the selected one.
		assertEquals(9, conversation.getSelectedItemPosition());
		// An empty text is refused with a toast and nothing is sent.
		chat.findViewById(R.id.tv_send).performClick();
		assertEquals("私信内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) chat.findViewById(R.id.et_content)).setText("周末的演出还有票吗");
		chat.findViewById(R.id.tv_send).performClick();
		waitFor(() -> rows(conversation).contains("周末的演出还有票吗"));
		// A row shows the nick, the createtime the server stored and the text on separate lines.
		assertTrue(rows(conversation).contains("乐友\n" + sent().get("createtime").getAsString() + "\n周末的演出还有票吗"));
		// Loading the older page, after the helper's failures, adds only the welcome message. That
		// makes 12 rows, oldest first, with the sent message last.
		nextPageAfterFailures(conversation, ((AbPullToRefreshView) chat.findViewById(R.id.abPullRefreshView)).getFooterView(), false);
		assertEquals(12, conversation.getAdapter().getCount());
		assertEquals("欢迎来到乐王空间请问周末有演出吗？第1条第2条第3条第4条第5条第6条第7条第8条第9条周末的演出还有票吗", contents(conversation));
		JsonObject sent = sent();
		assertEquals("ff63b3473ef04a0da3b3c968e9c816cf", sent.get("send_user_id").getAsString());
		assertEquals("official_account", sent.get("accept_user_id").getAsString());

		// the space reads it in 我的私信
		login("official_account");
		Activity inbox = start(UserMessageActivity.class, new Intent(app, UserMessageActivity.class));
		ListView lv = (ListView) inbox.findViewById(R.id.lv_messages);
		waitFor(() -> lv.getAdapter() != null && rows(lv).contains("周末的演出还有票吗"));
		// Scans for the conversation row; the wait above ensures it exists, so the loop ends.
		int row = 0;
		while (!shownText(lv.getAdapter().getView(row, null, lv)).contains("周末的演出还有票吗")) {
			row++;
		}
		clickRow(lv, row);
		Activity reply = startNext();
		ListView thread = (ListView) reply.findViewById(R.id.lv_messages);
		waitFor(() -> rows(thread).contains("周末的演出还有票吗"));
		// Opening the thread has marked the stored message read, which shows through the live
		// object.
		assertTrue(sent.get("read").getAsBoolean());
	}

	/** 11 more users, each writing to 乐友: more conversations than a page. */
	private void moreWriters() {
		synchronized (server.data()) {
			for (int i = 0; i < 11; i++) {
				// Copying users[1] gives each writer a full profile, with only users_id changed,
				// from u0 to u10.
				JsonObject user = server.data().getAsJsonArray("users").get(1).getAsJsonObject().deepCopy();
				user.addProperty("users_id", "u" + i);
				server.data().getAsJsonArray("users").add(user);
				server.data().getAsJsonArray("messages").add(JsonParser.parseString("{message_id:w" + i + ",send_user_id:u" + i
						+ ",accept_user_id:ff63b3473ef04a0da3b3c968e9c816cf,content:hi,createtime:'2024-07-01',read:true}"));
			}
		}
	}

	@Test
	public void conversationsPageMissedOfflineOrOnAFailureLoadsOnTheNextPull() throws Exception {
		login("ff63b3473ef04a0da3b3c968e9c816cf");
		moreWriters();
		Activity inbox = start(UserMessageActivity.class, new Intent(app, UserMessageActivity.class));
		ListView lv = (ListView) inbox.findViewById(R.id.lv_messages);
		// The first page must hold exactly 10 conversations before the paging helper runs.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		nextPageAfterFailures(lv, ((AbPullToRefreshView) inbox.findViewById(R.id.abPullRefreshView)).getFooterView(), true);
	}
}
