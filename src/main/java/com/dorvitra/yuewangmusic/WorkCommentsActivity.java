/*
 * Shows every comment on one work in a single list: a "精彩评论" title row, the best comments, a
 * "最新评论" title row, then pages of the latest comments. The requests are chained: initView asks for
 * the best comments, and its success handler adds the first two sections and then asks for the
 * first page of latest comments. Each later page is requested by a footer pull until the number of
 * latest rows reaches the server's count. commentUsers holds every row and currentPage the next
 * page to fetch; both are reset when the user comes back from writing a comment. The loading
 * dialog opened by the best-comments request is closed by the latest-comments request, or by the
 * best request itself when nothing was added.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.CommentsAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.CommentsBean;
import com.dorvitra.yuewangmusic.bean.CommentsUsers;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkCommentsActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Request code for CommentsActivity; onActivityResult reloads the whole list when it comes
	 * back with it.
	 */
	private static final int REQUEST_CODE_COMMENT = 1;
	/**
	 * Created only in the best-comments onStart, yet dismissed by both callbacks, so the
	 * latest-comments request relies on a best request having run first.
	 */
	private Dialog mLoading;
	private AbTitleBar mAbTitleBar = null;
	private ListView lv_comment;
	private TextView tv_praise_count;
	private String works_id;
	private ImageView iv_praise;
	private int comments_count;
	private CommentsBean commentsBean;
	private CommentsBean bestCommentsBean;
	/**
	 * Rows in display order: title, best comments, title, latest comments. getBestComments adds
	 * two title rows each time it runs.
	 */
	private ArrayList<CommentsUsers> commentUsers = new ArrayList<CommentsUsers>();
	private ArrayList<CommentsUsers> bestCommentUsers = new ArrayList<CommentsUsers>();
	/**
	 * One-based page of latest comments to ask for next; it only advances after a successful
	 * response.
	 */
	private int currentPage = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_work_comments);
		comments_count = getIntent().getIntExtra("comments_count", 0);
		works_id = getIntent().getStringExtra("works_id");

		initTitle();
		initView();
	}

	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		String comments = getResources().getString(R.string.all_comments);
		// all_comments is a format string filled with the "comments_count" extra, which defaults
		// to 0.
		String format_comments = String.format(comments, comments_count);
		mAbTitleBar.setTitleText(format_comments);
		View commentView = mInflater.inflate(R.layout.layout_title_right, null);
		Button commentBtn = (Button) commentView.findViewById(R.id.regBtn);
		commentBtn.setBackgroundResource(R.color.black);
		mAbTitleBar.addRightView(commentView);
		commentBtn.setText(R.string.go_comments);
		commentBtn.setOnClickListener(this);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) this
				.findViewById(R.id.abPullRefreshView);
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		lv_comment = (ListView) findViewById(R.id.lv_comments);
		iv_praise = (ImageView) findViewById(R.id.iv_praise);
		tv_praise_count = (TextView) findViewById(R.id.tv_praise_count);
		request_best_comments_info();
	}

	public void getComments() {
		// The new page's rows are appended to the shared list and then cleared from the bean. A
		// fresh adapter is then built over the whole list.
		List<CommentsUsers> newCommentUsers = commentsBean.getPd();
		if (newCommentUsers != null && newCommentUsers.size() > 0) {
			commentUsers.addAll(newCommentUsers);
			newCommentUsers.clear();
		}

		CommentsAdapter commentsAdapter = new CommentsAdapter(
				this, commentUsers);
		lv_comment.setAdapter(commentsAdapter);
	}

	public void getBestComments() {
//		精彩评论TAB
		CommentsUsers best_comments_title = new CommentsUsers();
		best_comments_title.setType(CommentsAdapter.COMMENTS_TITLE);
		best_comments_title
				.setTitle("精彩评论(" + bestCommentsBean.getCommentCount() + ")");
		commentUsers.add(best_comments_title);
		bestCommentUsers.clear();
		// After this assignment bestCommentUsers is the new response's list. onFooterLoad relies
		// on its size to tell best rows from latest rows.
		bestCommentUsers = bestCommentsBean.getPd();
		commentUsers.addAll(bestCommentUsers);
//		最新评论TAB
		CommentsUsers new_comments_title = new CommentsUsers();
		new_comments_title.setType(CommentsAdapter.COMMENTS_TITLE);
		new_comments_title.setTitle("最新评论");
		commentUsers.add(new_comments_title);

	}

	private void request_comments_info() {
		AbLogUtil.d("Comments", "开始请求作品评论");
		if(HttpUtils_2.checkNetWork(this)){
			AbRequestParams params = new AbRequestParams();
			// With pageSize 10, the second request asks for rows 11 to 20 of the latest comments.
			params.put("currentPage", String.valueOf(currentPage));
			params.put("pageSize", String.valueOf(pageSize));
			// The user id is sent only when a local user is known.
			if (!TextUtils.isEmpty(getLocalUserId())) {
				params.put("user_id", getLocalUserId());
			}
			String url = "http://203.0.113.10/music/app/works/comments/" + works_id;
			AbLogUtil.d("Comments", url);
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(WorkCommentsActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");
						if (result.equals("success")) {
							AbLogUtil.d("Comments", content);
							// Incremented before parsing, so the next footer pull asks for the
							// following page even if this one has no rows.
							currentPage++;
							commentsBean = gson.fromJson(jsonObject.toString(),
									CommentsBean.class);
							getComments();

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onStart() {
				}

				public void onFinish() {
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					// Closes the dialog opened by the best-comments request, which stays open
					// until the first page of latest comments finishes.
					mLoading.dismiss();
				}

				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(WorkCommentsActivity.this,
							error.getMessage());
				}

			});
		}

	}

	private void request_best_comments_info() {
		AbLogUtil.d("Comments", "开始请求作品精彩评论");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			System.out.println("%%%%%%%%%%%%%%%%%%%%%"+getLocalUserId());
			if (!TextUtils.isEmpty(getLocalUserId())) {
				params.put("user_id", getLocalUserId());
			}
			String url = "http://203.0.113.10/music/app/works/best_comments/" + works_id;
			AbLogUtil.d("Comments", url);
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(WorkCommentsActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");
						if (result.equals("success")) {
							AbLogUtil.d("Comments", content);
							bestCommentsBean = gson.fromJson(
									jsonObject.toString(), CommentsBean.class);
							// The best section and both titles go into the list first, so the
							// latest comments are appended after them. Only then is the first
							// latest page requested.
							getBestComments();
							request_comments_info();

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(WorkCommentsActivity.this);
					mLoading.show();
				}

				public void onFinish() {
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					// 精彩评论没有加载成功时不会再请求最新评论，加载框在这里关闭
					if (commentUsers.isEmpty()) {
						mLoading.dismiss();
					}
				}

				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(WorkCommentsActivity.this,
							error.getMessage());
				}

			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regBtn:
			// Only a logged-in user is sent to CommentsActivity. The work id is passed under
			// "work_id", while this activity's own extra is "works_id".
			if(isLoginAndToLogin()){
				Bundle bundle = new Bundle();
				bundle.putString("work_id", works_id);
				CommonUtil.gotoActivityWithDataForResult(this,
						CommentsActivity.class, bundle, REQUEST_CODE_COMMENT,false);
			}

			break;
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Footer pulls are ignored until one page of latest comments has loaded.
		if (commentsBean != null) {
			// 列表里还有精彩评论和两个标题行，只比较最新评论的条数
			if (commentUsers.size() - bestCommentUsers.size() - 2 >= commentsBean.getCommentCount()) {
				AbToastUtil.showToast(this, "亲，已经加载完了");
				mAbPullToRefreshView.onFooterLoadFinish();
			} else {
				request_comments_info();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_COMMENT:
			// Runs whatever the result code. The page counter and rows are reset, and the whole
			// chain (best comments, then page 1 of latest) is reloaded.
			currentPage = 1;
			commentUsers.clear();
			request_best_comments_info();
			break;

		default:
			break;
		}
	}
}
