/*
 * Loads the private-message conversation with one user a page at a time. Each request posts the
 * other user's id, the page number and the page size to a URL that ends in the local user id. The
 * first page replaces the list and scrolls to its end, while each footer pull asks for the next
 * page and inserts its messages above the ones shown. Sending posts the text and, on success,
 * reloads page 1 so the new message appears. The load, send and footer paths all share currentPage
 * and totalPage.
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.dorvitra.yuewangmusic.adapter.UserMessageAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.MyMessageBean;
import com.dorvitra.yuewangmusic.constant.Constant;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信: the conversation between the local user and extra user_id (nick_name optional), its
 * newest page first and earlier pages on demand, in time order, with a box to write to that user.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener,
		AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * The other party's id from the user_id extra; it is both the query key and the accept_user_id
	 * when sending.
	 */
	private String user2_id;
	private ArrayList<MyMessageBean> mList = new ArrayList<MyMessageBean>();
	/**
	 * 1-based number of the page last requested; it is raised before a footer load and lowered
	 * again if that load fails.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	/**
	 * Comes from the last successful reply and is 0 until one arrives, so a footer pull before
	 * then reports that everything is loaded.
	 */
	private int totalPage;
	private UserMessageAdapter adapter;
	private ListView lv_message;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_message);
		user2_id = getIntent().getStringExtra("user_id");
		String nick_name = getIntent().getStringExtra("nick_name");
		getTitleBar().setTitleText(nick_name == null ? "私信" : nick_name);
		getTitleBar().setLogo(R.drawable.button_selector_back);
		getTitleBar().setTitleBarBackground(R.color.black);
		getTitleBar().setTitleTextMargin(10, 0, 0, 0);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullRefreshView);
		// Only the footer loads pages; pull-down refresh is turned off.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		lv_message = (ListView) findViewById(R.id.lv_messages);
		adapter = new UserMessageAdapter(this, mList);
		lv_message.setAdapter(adapter);
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.tv_send).setOnClickListener(this);
		request_messages();
	}

	private void request_messages() {
		AbRequestParams params = new AbRequestParams();
		params.put("user2_id", user2_id);
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		httpUtil.post(Constant.BASEURL + Constant.CONTENT + Constant.GET_MESSAGE + getLocalUserId(),
				params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						totalPage = jsonObject.getInt("totalPage");
						// Page 1 replaces everything, which covers both the first load and the
						// reload after a send.
						if (currentPage == 1) {
							mList.clear();
						}
						// each page is earlier than the one shown, in time order
						JSONArray array = jsonObject.getJSONArray("messageList");
						for (int i = 0; i < array.length(); i++) {
							// Inserting at index i keeps the page's own order while placing it
							// before all older entries already shown; for example, a page [a,b]
							// loaded on top of [c,d] gives [a,b,c,d].
							mList.add(i, gson.fromJson(array.getJSONObject(i).toString(), MyMessageBean.class));
						}
						adapter.notifyDataSetChanged();
						// Page 1 scrolls to the last, newest row. A later page keeps the row that
						// was on top in view by selecting index array.length, for example 10 when
						// ten rows were inserted.
						lv_message.setSelection(currentPage == 1 ? mList.size() - 1 : array.length());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(MessageActivity.this, error.getMessage());
				// Page 1 is never lowered, so currentPage stays at 1 or above.
				if (currentPage > 1) currentPage--; // 这一页没有取到，下次再取
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Ends the footer spinner after every request, whether it succeeded or failed.
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	private void request_send(final String text) {
		AbRequestParams params = new AbRequestParams();
		params.put("send_user_id", getLocalUserId());
		params.put("accept_user_id", user2_id);
		params.put("content", text);
		httpUtil.post(Constant.BASEURL + Constant.CONTENT + Constant.SEND_MESSAGE, params,
				new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						// 显示刚发出的私信：从最新一页重新读取
						currentPage = 1;
						// Resetting currentPage first makes the reply clear the list instead of
						// inserting page 1 above the messages already shown.
						request_messages();
						// The box is cleared only after the server accepts the message, so a
						// failure keeps the text for another try.
						et_content.setText("");
					} else {
						myToast(jsonObject.getString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(MessageActivity.this, error.getMessage());
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		String text = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			myToast("私信内容不能为空");
		} else {
			request_send(text);
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// At or past the last page nothing is requested, and the footer is closed here because no
		// request's onFinish will run.
		if (currentPage >= totalPage) {
			AbToastUtil.showToast(this, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			currentPage++;
			request_messages();
		}
	}
}
