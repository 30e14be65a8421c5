/*
 * Lets the user type a comment and posts it together with the work id from the intent and the
 * local user id. The send button at the right of the title bar triggers the post. A "success"
 * result returns RESULT_OK and closes the screen. Any other result or a network failure leaves the
 * text in place and shows a toast.
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a comment on the work "work_id"; on success the caller gets RESULT_OK and reloads.
 */
public class CommentsActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_comments);
		AbTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.go_comments);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		// The right-side button comes from a separate layout, with its background and label
		// replaced so it serves as a send button; this activity is its click listener.
		View regView = mInflater.inflate(R.layout.layout_title_right, null);
		Button sendBtn = (Button) regView.findViewById(R.id.regBtn);
		sendBtn.setBackgroundResource(R.color.black);
		sendBtn.setText(R.string.send);
		sendBtn.setOnClickListener(this);
		mAbTitleBar.addRightView(regView);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		String content = et_content.getText().toString().trim();
		// Whitespace-only input trims to empty and stops here, so no request is sent.
		if (TextUtils.isEmpty(content)) {
			myToast("请输入评论内容");
			return;
		}
		AbRequestParams params = new AbRequestParams();
		// The server parameter is named works_id, while the intent extra read is work_id;
		// getStringExtra returns null when that extra is absent.
		params.put("works_id", getIntent().getStringExtra("work_id"));
		params.put("user_id", getLocalUserId());
		params.put("content", content);
		String url = Constant.BASEURL + Constant.CONTENT + Constant.SEND_COMMENTS;
		httpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only result "success" closes the screen. A missing result key throws
					// JSONException, which is only logged, so the screen stays open and no toast
					// is shown.
					if (jsonObject.getString("result").equals("success")) {
						setResult(RESULT_OK);
						finish();
					} else {
						AbToastUtil.showToast(CommentsActivity.this, "服务器异常");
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
				AbToastUtil.showToast(CommentsActivity.this, error.getMessage());
			}
		});
	}
}
