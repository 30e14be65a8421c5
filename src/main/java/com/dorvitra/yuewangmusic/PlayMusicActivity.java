/*
 * Plays one catalogue work and shows its details, photos, synced lyrics and like/favorite state.
 * onCreate reads works_id, is_local and the other extras from the launching Intent, then
 * request_works_info posts for the work, fills the views from the returned WorksBean, starts
 * MediaService and loads the lyrics. A receiver registered just before the service starts waits
 * for the service's broadcast, then binds. onServiceConnected keeps the binder, subscribes this
 * activity for media callbacks, plays, and starts a once-per-second Handler loop that refreshes
 * the seek bar, the time labels and the lyric position. Next, previous and a result from the user
 * page unbind, swap works_id, hide the playback panels, and run the same load again; onMediaPlay
 * shows the panels when the new work starts.
 */
package com.dorvitra.yuewangmusic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.adapter.CommentsAdapter;
import com.dorvitra.yuewangmusic.adapter.FlowerUsersAdapter;
import com.dorvitra.yuewangmusic.adapter.LyricAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.bean.CommentsBean;
import com.dorvitra.yuewangmusic.bean.CommentsUsers;
import com.dorvitra.yuewangmusic.bean.LyricSentence;
import com.dorvitra.yuewangmusic.bean.WorksBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.service.MediaService;
import com.dorvitra.yuewangmusic.service.OnMediaChangeListener;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.DateUtil;
import com.dorvitra.yuewangmusic.util.ListViewUtil;
import com.dorvitra.yuewangmusic.util.LyricDownloadManager;
import com.dorvitra.yuewangmusic.util.LyricLoadHelper;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;
import com.dorvitra.yuewangmusic.view.TagViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, seek-bar, media-change and Handler callback, so every event lands in the
 * methods below and shares the fields with them.
 */
public class PlayMusicActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnMediaChangeListener,
		Handler.Callback {
	// TagViewPager
	private TagViewPager viewPager = null;

	/**
	 * Built in onCreate with this activity as its Callback. Only message 0 is ever sent, and it
	 * drives the progress loop in handleMessage.
	 */
	Handler mHandler;
	/**
	 * Kept after onCreate because startMusicService reads the "local_path" extra from it later.
	 */
	Intent intent;
	private String path;
	/**
	 * 1 plays the file named by the "local_path" extra. Any other value, including the default 0,
	 * streams the server path of worksBean.
	 */
	private int is_local;

	// 进度条
	private SeekBar musicProgress;
	// 时间显示
	private TextView duration_tv, position_tv;
	/**
	 * True while the user drags the seek bar. changeProgress then leaves the thumb and lyrics
	 * alone, so the loop does not pull the thumb back mid-drag.
	 */
	boolean isTrackingTouch = false;
	// 播放按钮
	private ImageView iv_play_pause, iv_next, iv_previous;
	// 返回按钮
	private TextView tv_back, tv_work_title;
	// list
	private ListView mListView = null;
	private ListView lv_comment = null;
	// head
	private View headView = null;

	private LinearLayout ll_play_title, ll_play_info, ll_play, ll_comment,
			ll_flower, ll_mainhomehead_add, ll_gift;
	private ScrollView scroll;
	// 动画
	private Animation operatingAnim;
	// 唱片
	private ImageView iv_vinyl;
	// 播放歌词
	private ListView mLrcListView;
	private View ll_nonetwork, loading_big;
	// 用户头像
	private CircleImageView1 avatar;
	// 最上面一层布局
	private RelativeLayout rl_icon_all, rl_icon2, rl_icon3;
	// 用户名称、性别、类型、发布时间、播放次数、喜欢个数、评论个数、几个表情图标、关注、发消息
	private TextView tv_nick_name, tv_user_type, tv_createtime, tv_hits,
			tv_loves_count, tv_comments_count;
	private ImageView iv_sex, iv_love, iv_comments, iv_favorite, iv_present,
			iv_download, iv_share;
	private Button btn_attention, btn_download, btn_send_message;

	private Dialog mLoading;

	private LinearLayout ll_share;

	private FlowerUsersAdapter flowerUsersAdapter = null;

	// 播放的歌曲
	private WorksBean worksBean;
	// 当前歌曲的works_id
	private String works_id;
	// 评论
	private CommentsBean commentsBean;

	/**
	 * Obtained from LyricLoadHelper.getInstance() in every onCreate, which also replaces its
	 * listener with this activity's mLyricListener.
	 */
	private static LyricLoadHelper mLyricLoadHelper;
	/**
	 * Created only when the lyric file is not yet on disk, and used by LyricDownloadAsyncTask.
	 */
	private LyricDownloadManager mLyricDownloadManager;

	/**
	 * Null until onServiceConnected. changeButton, changeProgress, startHandlerProgress and the
	 * play/pause branch check for null before using it.
	 */
	MediaService.MediaBinder mMediaBinder;
	/**
	 * Passed when opening UserInfoActivity; onActivityResult matches it to pick up the work_id
	 * that page returns.
	 */
	static private final int REQUEST_CODE_ATTENTION = 1;
	/**
	 * The same string is set as the action on the service start Intent and used as the receiver's
	 * filter in register.
	 */
	final String MEDIA_BROADCAST_ACTION = "com.dorvitra.yuewangmusic.PlayActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before listeners are attached, and the extras are read before
		// request_works_info, which builds its URL from works_id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_home);
		// 初始化控件
		initviews();
		// 初始化头部控件
		initHeadView();
		// 初始化监听器
		initListeners();
		// 创建Handler
		mHandler = new Handler(this);
		intent = getIntent();
		path = this.intent.getStringExtra("path");
		is_local = this.intent.getIntExtra("is_local", 0);
		works_id = intent.getStringExtra("works_id");

		// 缓存当前歌曲的id
		if (works_id != null) {
			// The id is also written to shared preferences under "pre_worksId"; every later change
			// of works_id rewrites this key.
			AbSharedUtil.putString(this, "pre_worksId", works_id);
		}

		mLyricLoadHelper = LyricLoadHelper.getInstance();
		// The listener is set before any lyric can load, so lyric callbacks from this screen's
		// request reach mLyricAdapter, which initHeadView has already created.
		mLyricLoadHelper.setLyricListener(mLyricListener);
		// 调取显示歌曲信息的方法
		request_works_info();
		// Independent POST that bumps the play count. It runs alongside the details request and
		// nothing waits for it.
		request_hits();
		System.out.println("!!!!width:" + getWidth());
	}

	@SuppressWarnings("deprecation")
	private void initviews() {
		// 头像
		avatar = (CircleImageView1) findViewById(R.id.avatar);
		rl_icon_all = (RelativeLayout) findViewById(R.id.rl_icon_all);
		// Margins are set in code over the layout values; the bottom margin goes on the whole icon
		// row and top margins on the two inner groups.
		AbViewUtil.setMargin(rl_icon_all, 0, 0, 0, 20);
		rl_icon2 = (RelativeLayout) findViewById(R.id.rl_icon2);
		rl_icon3 = (RelativeLayout) findViewById(R.id.rl_icon3);
		AbViewUtil.setMargin(rl_icon2, 0, 20, 0, 0);
		AbViewUtil.setMargin(rl_icon3, 0, 20, 0, 0);
		// 用户信息
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_createtime = (TextView) findViewById(R.id.tv_create_time);
		tv_hits = (TextView) findViewById(R.id.tv_hits);

		iv_love = (ImageView) findViewById(R.id.iv_love);
		tv_loves_count = (TextView) findViewById(R.id.tv_loves_count);
		iv_comments = (ImageView) findViewById(R.id.iv_comments);
		iv_favorite = (ImageView) findViewById(R.id.iv_favorite);
		iv_present = (ImageView) findViewById(R.id.iv_present);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_vinyl = (ImageView) findViewById(R.id.iv_vinyl);

		tv_comments_count = (TextView) findViewById(R.id.tv_comment_count);

		// 动画的使用
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.image_rotate);

		// A linear interpolator keeps the spin speed constant, so repeated rotation cycles do not
		// ease in and out at each turn.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		// 屏蔽滚动视图的触摸事件
		scroll = (ScrollView) findViewById(R.id.scroll_play);
		// Returning true consumes every touch, so the user can never scroll this ScrollView by
		// hand.
		scroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	private void initHeadView() {

		viewPager = (TagViewPager) findViewById(R.id.mTagViewPager);

		tv_work_title = (TextView) findViewById(R.id.tv_work_title);

		ll_play_title = (LinearLayout) findViewById(R.id.ll_play_title);
		// Drawable alpha runs from 0 to 255. With alpha at 30 the title background is about 12%
		// opaque (30 / 255). The field initializer has already run, so the value is set before
		// onCreate.
		ll_play_title.getBackground().setAlpha(alpha);
		// bringToFront on the title, the info panel and the lyric list raises them above the photo
		// pager that shares their parent.
		ll_play_title.bringToFront();

		ll_play_info = (LinearLayout) findViewById(R.id.ll_play_info);
		ll_play_info.bringToFront();

		ll_play = (LinearLayout) findViewById(R.id.ll_play);

		// 播放,下一首,上一首
		iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_previous = (ImageView) findViewById(R.id.iv_previous);
		// 时间
		duration_tv = (TextView) findViewById(R.id.duration_tv);
		position_tv = (TextView) findViewById(R.id.position_tv);
		// 返回
		tv_back = (TextView) findViewById(R.id.tv_back);
		// 滑动条
		musicProgress = (SeekBar) findViewById(R.id.music_progress);
		// 播放歌词
		mLrcListView = (ListView) findViewById(R.id.lyricshow);
		// The adapter exists before onCreate registers mLyricListener, so the listener never meets
		// a null adapter.
		mLyricAdapter = new LyricAdapter(this);
		mLrcListView.setAdapter(mLyricAdapter);
		mLrcListView.bringToFront();
		// 自动轮播的layoutparams
		initTagViewPager();

	}

	/**
	 * Every listener here routes to onClick, which picks the action by view id. btn_attention,
	 * btn_send_message and btn_download are wired only in getUserInfo.
	 */
	private void initListeners() {
		// 头像
		avatar.setOnClickListener(this);
		// 播放
		iv_play_pause.setOnClickListener(this);
		// 下一首
		iv_next.setOnClickListener(this);
		// 上一首
		iv_previous.setOnClickListener(this);
		// 返回键
		tv_back.setOnClickListener(this);
		// 滑动条
		musicProgress.setOnSeekBarChangeListener(this);
		// 点赞
		iv_love.setOnClickListener(this);
		// 评论
		iv_comments.setOnClickListener(this);
		// 分享
		iv_share.setOnClickListener(this);
		// 下载
		iv_download.setOnClickListener(this);
		// 送花送礼
		iv_present.setOnClickListener(this);
		// 收藏
		iv_favorite.setOnClickListener(this);

	}

	private void initTagViewPager() {
		viewPager.init(R.drawable.tagvewpager_point01,
				R.drawable.tagvewpager_point02, 14, 5, 2, 20);

		// The pager advances itself automatically with an interval of 5000.
		viewPager.setAutoNext(true, 5000);
		// The cast requires the pager's parent to be a RelativeLayout. The params are then made
		// square at screen width, so a 1080-wide screen gives a 1080 x 1080 pager.
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) viewPager
				.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth(this);
		layoutParams.height = layoutParams.width;
		viewPager.setLayoutParams(layoutParams);

	}

	/**
	 * Without a network it does nothing. On success the server's "work_id" replaces works_id and
	 * the normal details load plays the new work. onClick has already unbound from the service
	 * before calling this.
	 */
	private void request_next() {
		AbLogUtil.d("works", "开始请求下一首歌曲");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			String url = "http://203.0.113.10/music/app/works/next/" + works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayMusicActivity.this, content);

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						// A missing "result" or "work_id" key throws JSONException. The exception
						// is only printed, so the panels stay as they were and no new work loads.
						if (jsonObject.getString("result").equals("success")) {
							works_id = jsonObject.getString("work_id");
							
							if(works_id != null){
								AbSharedUtil.putString(PlayMusicActivity.this, "pre_worksId", works_id);
							}

							// 先隐藏LinearLayout 等获取到所以信息后再显示
							ll_play_info.setVisibility(View.INVISIBLE);
							ll_play.setVisibility(View.INVISIBLE);
							// 请求歌曲信息
							request_works_info();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayMusicActivity.this,
							error.getMessage());
				}

				@Override
				public void onFinish() {
				}
			});

		}
	}

	/**
	 * Same flow as request_next, but asks the server for the preceding work.
	 */
	private void request_previous() {
		AbLogUtil.d("works", "开始请求上一首歌曲");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			String url = "http://203.0.113.10/music/app/works/previous/" + works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayMusicActivity.this, content);

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {

							works_id = jsonObject.getString("work_id");
							
							if(works_id != null){
								AbSharedUtil.putString(PlayMusicActivity.this, "pre_worksId", works_id);
							}

							// 先隐藏LinearLayout 等获取到所以信息后再显示
							ll_play_info.setVisibility(View.INVISIBLE);
							ll_play.setVisibility(View.INVISIBLE);
							// 请求歌曲信息
							request_works_info();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayMusicActivity.this,
							error.getMessage());
				}

				@Override
				public void onFinish() {
				}
			});

		}
	}

	// 请求歌曲的信息
	private void request_works_info() {
		// Logged-out users send an empty user_id rather than leaving the field out. On success the
		// "pd" object becomes worksBean through Gson, the views are filled, and the service start
		// and the lyric load follow. They must come after worksBean is set, because both read
		// paths from it.
		if (HttpUtils_2.checkNetWork(this)) {

			AbRequestParams params = new AbRequestParams();
			if (isLogin()) {
				params.put("user_id", getLocalUserId());
			} else {
				params.put("user_id", "");
			}

			String url = "http://203.0.113.10/music/app/works/view/" + works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayMusicActivity.this, content);
					Gson gson = new Gson();

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {

							// "pd" holds the work object that Gson maps onto WorksBean.
							final JSONObject resultObject = jsonObject
									.getJSONObject("pd");

							// 将Json数据转化为Bean对象
							worksBean = gson.fromJson(resultObject.toString(),
									WorksBean.class);

							// 调取轮播view的方法
							getPhotos();
							// 歌曲题目
							tv_work_title.setText(worksBean.getWork_title());
							// 用户信息的显示
							ImageLoader.getInstance().displayImage(
									MyUtil.parseAvatar(worksBean.getImage()),
									avatar, MyDisplayImage.getHomeAdsImage()); // 头像
							tv_nick_name.setText(worksBean.getNick_name());
							// Only the exact value "男" picks the male icon; every other value
							// shows the female icon.
							if (worksBean.getSex().equals("男")) {
								iv_sex.setImageResource(R.drawable.male);
							} else {
								iv_sex.setImageResource(R.drawable.female);
							}
							tv_user_type.setText(worksBean.getType_name());
							tv_createtime.setText(DateUtil
									.formatDateStr2Desc(
											worksBean.getCreatetime(),
											"HH:mm"));
							// Appending "" turns the int into text. Passing a bare int to setText
							// would be read as a string resource id.
							tv_hits.setText(worksBean.getHits() + "");

							tv_comments_count.setText(worksBean
									.getCommentsCount() + "");
							tv_loves_count.setText(worksBean.getFlowerCount()
									+ "");
							// The love and favorite flags and icons are refreshed only for a
							// logged-in user. Otherwise they keep their earlier values.
							if (isLogin()) {

								if (worksBean.isLove()) {
									love = true;
									iv_love.setImageResource(R.drawable.loved);
								} else {
									love = false;
									iv_love.setImageResource(R.drawable.love);
								}
								if (worksBean.isFavorite()) {
									favorite = true;
									iv_favorite
											.setImageResource(R.drawable.add_favorite_red);
								} else {
									favorite = false;
									iv_favorite
											.setImageResource(R.drawable.add_favorite);
								}
							}
							// 调取播放音乐的方法
							startMusicService();
							// Lyrics that are null or empty clear the adapter, so the previous
							// work's lines do not stay on screen.
							if (!TextUtils.isEmpty(worksBean.getLyrics())) {
								// 加载歌词
								loadLyric();
							} else {
								// 没有歌词：清空上一首的歌词
								mLyricAdapter.setLyric(new ArrayList<LyricSentence>());
								mLyricAdapter.notifyDataSetChanged();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayMusicActivity.this,
							error.getMessage());
				}

				@Override
				public void onFinish() {
				}
			});

		}

	}

	// 收藏
	private void request_favorite() {
		// Sends one toggle request. The server's "favorite" flag in the reply decides the new
		// state, so the screen follows the server rather than flipping locally. The loading dialog
		// is shown in onStart and dismissed in onFinish.
		AbLogUtil.d("attention", "开始收藏或者取消收藏");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			params.put("user_id", getLocalUserId());
			params.put("works_id", worksBean.getWorks_id());

			String url = "http://203.0.113.10/music/app/favorite/save/";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(PlayMusicActivity.this);
					mLoading.show();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayMusicActivity.this, content);

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {
							// A true value shows the saved toast and the red icon; false restores
							// the plain icon without a toast.
							boolean fav = jsonObject.getBoolean("favorite");

							if (fav) {
								myToast("收藏成功");

								favorite = true;
								iv_favorite
										.setImageResource(R.drawable.add_favorite_red);
							} else {
								favorite = false;
								iv_favorite
										.setImageResource(R.drawable.add_favorite);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayMusicActivity.this,
							error.getMessage());
				}

				@Override
				public void onFinish() {
					mLoading.dismiss();
				}
			});

		}

	}

	// 播放次数
	private void request_hits() {
		// The response is ignored entirely: success, failure and a missing network all leave the
		// UI unchanged.
		AbLogUtil.d("hits", "开始更新播放次数");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			String url = "http://203.0.113.10/music/app/works/hits/edit/" + works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
				}

				@Override
				public void onFinish() {
				}
			});

		}
	}

	// 下载歌曲
	private void request_download() {
		// Unlike the other requests, this does not check the network first. onClick only calls it
		// once details are loaded and the user is logged in. The listener hands over the
		// downloaded file, which is then copied into MyApplication.musicPath.
		String url = "http://203.0.113.10/music" + File.separator
				+ worksBean.getPath();
		httpUtil.get(url, new AbFileHttpResponseListener(url) {

			@Override
			public void onSuccess(int statusCode, File file) {
				// 下载之后将歌曲文件保存在音乐路径下
				String fileName = file.getName();
				// The suffix is whatever follows the last dot, so "a.mp3" gives "mp3". With no
				// dot, lastIndexOf returns -1 and substring(0) keeps the whole name.
				String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);

				// The name is id-nick-title.suffix. For example, id "12", nick "A/B" and title
				// "Song" give "12-A_B-Song.mp3".
				String savePath = MyApplication.musicPath + File.separator
						+ toFileNamePart(worksBean.getWorks_id()) + "-"
						+ toFileNamePart(worksBean.getNick_name()) + "-"
						+ toFileNamePart(worksBean.getWork_title()) + "." + suffix;
				File sdFile = new File(savePath);
				FileInputStream fis;
				try {
					fis = new FileInputStream(file);

					FileOutputStream fos = new FileOutputStream(sdFile);
					// Copies in 2048-byte chunks until read returns -1. Only num bytes are written
					// each time, because the last read usually fills the buffer only partly.
					byte[] buf = new byte[2048];
					int num;
					while (true) {
						num = fis.read(buf);
						if (num == -1)
							break;
						fos.write(buf, 0, num);
					}
					fos.close();
					fis.close();
					// The finished toast appears only after both streams are closed. Any exception
					// before that is printed and no toast is shown.
					myToast("下载完成");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				myToast("已开始下载");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(PlayMusicActivity.this, error.getMessage());
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish() {
			}

		});
	}

	// 文件名中的一段不能包含路径分隔符
	private static String toFileNamePart(String part) {
		// A null part stays null, and string concatenation then writes it as "null" in the file
		// name.
		if (part == null) {
			return null;
		}
		// Replacing '/' and '\' with '_' stops a name part from creating subfolders or leading out
		// of the music folder.
		return part.replace('/', '_').replace('\\', '_');
	}

	// 处理送花
	private void request_flower() {
		// Toggles the like. The server's "love" flag sets the icon and the count. The count is
		// worksBean's loaded value, plus one when liked; for example, a loaded count of 5 shows 6
		// after liking and 5 after unliking. worksBean itself is never updated.
		AbLogUtil.d("flower", "开始送赞");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			params.put("work_id", worksBean.getWorks_id());
			params.put("user_id", getLocalUserId());

			String url = "http://203.0.113.10/music/app/works/flowers/save/";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(PlayMusicActivity.this);
					mLoading.show();
				}

				@Override
				public void onSuccess(int statusCode, String content) {

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {
							boolean loved = jsonObject.getBoolean("love");
							if (loved) {
								myToast("谢谢亲的赞");
								tv_loves_count.setText((worksBean
										.getFlowerCount() + 1) + "");
								iv_love.setImageResource(R.drawable.loved);
								love = true;
							} else {
								love = false;
								iv_love.setImageResource(R.drawable.love);
								tv_loves_count.setText((worksBean
										.getFlowerCount()) + "");

							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayMusicActivity.this,
							error.getMessage());
				}

				@Override
				public void onFinish() {
					mLoading.dismiss();
				}
			});

		}

	}

	/**
	 * The local file name is the part of the lyrics path after its last '/'; for example,
	 * "lrc/7/a.lrc" maps to lrcPath/a.lrc. An existing file is loaded directly; otherwise it is
	 * fetched in the background. Either way, results arrive through mLyricListener.
	 */
	public void loadLyric() {
		// 先查找是否本地存在歌词文件 不存在则下载歌词
		File lyricfile = new File(MyApplication.lrcPath
				+ "/"
				+ worksBean.getLyrics().substring(
						worksBean.getLyrics().lastIndexOf("/") + 1));
		System.out.println(lyricfile.exists());
		if (!lyricfile.exists()) {
			System.out.println("开始下载");
			// 初始化mLyricDownLoadManager
			mLyricDownloadManager = new LyricDownloadManager(this);
			// 歌词文件的网络地址
			new LyricDownloadAsyncTask()
					.execute("http://203.0.113.10/music" + File.separator
							+ worksBean.getLyrics());
		} else {
			System.out.println("歌词文件已存在");
			mLyricLoadHelper.loadLyric(MyApplication.lrcPath
					+ "/"
					+ worksBean.getLyrics().substring(
							worksBean.getLyrics().lastIndexOf("/") + 1));
		}
	}

	// 启动播放服务
	public void startMusicService() {
		// register runs before startService so the receiver is already listening when the service
		// sends its broadcast.
		register();
		AbLogUtil.d("haha", "&&&&" + worksBean.getPath());
		Intent intent_service = new Intent(this, MediaService.class);
		intent_service.setAction("com.dorvitra.yuewangmusic.PlayActivity");
		// Local works play the path handed in by the caller; all others stream the server path of
		// worksBean.
		if (is_local == 1) {
			// 本地歌曲
			System.out.println("-----------" + this.intent.getStringExtra("local_path"));
			intent_service.putExtra("url", this.intent.getStringExtra("local_path"));
		} else {
			intent_service.putExtra("url", "http://203.0.113.10/music/" + worksBean.getPath());
		}
		startService(intent_service);
	}

	// 轮播作品的照片
	public void getPhotos() {
		// The pager asks this factory for each page on demand. The factory adds its ImageView to
		// the container itself and returns it. The page count comes from the number of photos.
		viewPager.setOnGetView(new TagViewPager.OnGetView() {

			@Override
			public View getView(ViewGroup container, int position) {
				ImageView iv = new ImageView(PlayMusicActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);// 满屏
				// The image takes the pager's own params object, with the height set to width +
				// 100; for example, 1080 gives 1180.
				ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
				layoutParams.width = CommonUtil
						.getScreenWidth(PlayMusicActivity.this);
				layoutParams.height = layoutParams.width + 100;
				iv.setLayoutParams(layoutParams);
				// 设置透明度
				iv.setAlpha(180);

				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10/music/"
								+ worksBean.getPhotos().get(position)
										.getPath(), iv,
						MyDisplayImage.getHomeAdsImage());
				container.addView(iv);
				iv.setTag("users" + position);
				iv.setOnClickListener(PlayMusicActivity.this);
				return iv;
			}
		});
		// setAdapter comes after setOnGetView so the pager already has its page factory when it
		// builds the pages.
		viewPager.setAdapter(worksBean.getPhotos().size());
	}

	// 获取用户信息
	public void getUserInfo() {
		// Inflates a separate user card and points tv_nick_name and the other fields at the card's
		// views, so later updates to those fields change the card, not the main layout. The card
		// is appended to ll_mainhomehead_add.
		View itemView = mInflater.inflate(R.layout.layout_play_home_item2,
				null);
		// 获取控件
		CircleImageView1 image = (CircleImageView1) itemView
				.findViewById(R.id.avatar);
		tv_nick_name = (TextView) itemView.findViewById(R.id.tv_nick_name);
		tv_user_type = (TextView) itemView.findViewById(R.id.tv_user_type);
		tv_createtime = (TextView) itemView.findViewById(R.id.tv_create_time);
		tv_hits = (TextView) itemView.findViewById(R.id.tv_hits);
		iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);

		btn_attention = (Button) itemView.findViewById(R.id.btn_attention);
		btn_attention.setOnClickListener(this);

		btn_send_message = (Button) itemView
				.findViewById(R.id.btn_send_message);
		btn_send_message.setOnClickListener(this);

		btn_download = (Button) itemView.findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);

		// 赋值
		ImageLoader.getInstance().displayImage(
				MyUtil.parseAvatar(worksBean.getImage()), image,
				MyDisplayImage.getHomeAdsImage());
		tv_nick_name.setText(worksBean.getNick_name());
		tv_user_type.setText(worksBean.getType_name());
		tv_createtime.setText(DateUtil.formatDateStr2Desc(
				worksBean.getCreatetime(), "HH:mm"));
		tv_hits.setText(worksBean.getHits() + "");
		if (worksBean.getSex().equals("男")) {
			iv_sex.setImageResource(R.drawable.male);
		} else {
			iv_sex.setImageResource(R.drawable.female);
		}
		// The attention flag and the cancel label change only for a logged-in user whose attention
		// value is exactly the string "true". Nothing here sets the flag back to false.
		if (isLogin() && worksBean.getAttention().equals("true")) {
			btn_attention.setText(R.string.attention_cancel);
			attention = true;
		}
		ll_mainhomehead_add.addView(itemView);
	}

	// 获取送花人的列表
	public void getFlowerInfo() {
		// Inflates the flower-user grid and binds it directly to worksBean's list, then appends it
		// to the same container as the user card.
		View flowerView = mInflater.inflate(R.layout.layout_play_home_item3,
				null);
		GridView lv_flower_users = (GridView) flowerView
				.findViewById(R.id.lv_flower_users);

		System.out.println("送花人个数" + worksBean.getFlowerUsers().size());

		flowerUsersAdapter = new FlowerUsersAdapter(this,
				worksBean.getFlowerUsers());
		lv_flower_users.setAdapter(flowerUsersAdapter);

		ll_mainhomehead_add.addView(flowerView);
	}

	private int currentPage = 1;
	private int pageSize = 2;

	// 获取评论人的列表
	private ArrayList<CommentsUsers> commentUsers = new ArrayList<CommentsUsers>();
	/**
	 * The comments block now in ll_mainhomehead_add. getComments removes it before adding a fresh
	 * one, so the block never appears twice.
	 */
	private View commentsView = null;

	/**
	 * Rebuilds the comments block from commentsBean, which must already be set.
	 */
	public void getComments() {
		AbLogUtil.d("comments", "!!!!" + commentsView);
		if (commentsView != null) {
			ll_mainhomehead_add.removeView(commentsView);
		}
		commentsView = mInflater.inflate(R.layout.layout_play_home_item4, null);
		lv_comment = (ListView) commentsView.findViewById(R.id.lv_comment);
		// 评论人数
		tv_comments_count = (TextView) commentsView
				.findViewById(R.id.tv_comments_count);
		tv_comments_count.setText("总共" + commentsBean.getCommentCount()
				+ "条评论");

		List<CommentsUsers> newCommentUsers = commentsBean.getPd();
		if (newCommentUsers != null && newCommentUsers.size() > 0) {
			// New entries are appended to commentUsers, which keeps every earlier page. The bean's
			// list is then cleared, so a repeat call with the same bean adds nothing.
			commentUsers.addAll(newCommentUsers);
			newCommentUsers.clear();
		}
		CommentsAdapter commentsAdapter = new CommentsAdapter(this,
				commentUsers);

		lv_comment.setAdapter(commentsAdapter);

		// Sizes the list to fit all its rows, because it sits inside a container where the list
		// would not scroll on its own.
		ListViewUtil.setListViewHeightBasedOnChildren(lv_comment);

		ll_mainhomehead_add.addView(commentsView);
		commentsAdapter.notifyDataSetChanged();
	}

	// 底部留白的黑色view
	public View addBottomView() {
		// Height 60 and the separator's height 1 are pixel values, since ViewGroup.LayoutParams
		// takes pixels. This view is returned for the caller to place, while the separator adds
		// itself.
		View view = new View(PlayMusicActivity.this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
		view.setBackgroundColor(Color.BLACK);
		return view;
	}

	// 两个部分之间使用一条分割线
	public void addSeparatorView() {
		View view = new View(PlayMusicActivity.this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundColor(getResources().getColor(R.color.bg_gray));
		ll_mainhomehead_add.addView(view);

	}

	/**
	 * Read by initHeadView for the title bar background. The declaration below the methods still
	 * runs before onCreate.
	 */
	private int alpha = 30;

	private boolean attention = false;
	/**
	 * love and favorite mirror the server's answer for the current work and decide whether the
	 * next tap asks for confirmation first.
	 */
	private boolean love = false;
	private boolean favorite = false;
	/**
	 * is_bind and is_register let disconnect and onDestroy undo only a bind or a registration that
	 * actually happened.
	 */
	private boolean is_bind = false;
	private boolean is_register = false;

	private void register() {
		IntentFilter filter = new IntentFilter(MEDIA_BROADCAST_ACTION);
		registerReceiver(mServiceReceiver, filter);
		is_register = true;
	}

	private void unregister() {
		unregisterReceiver(mServiceReceiver);
		is_register = false;
	}

	/**
	 * One-shot: on the service's broadcast it unregisters itself, then binds. Each new work
	 * registers it again through startMusicService.
	 */
	BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			unregister();
			connect();

		}
	};

	private void connect() {
		Intent intent = new Intent(this, MediaService.class);
		// bindService returns false when no binding was made; is_bind then stays false and
		// disconnect skips the unbind.
		is_bind = bindService(intent, mConnection, BIND_AUTO_CREATE);
	}

	private void disconnect() {
		if (mConnection != null && is_bind) {
			unbindService(mConnection);
			is_bind = false;
		}
	}

	/**
	 * Binding is where playback starts: onServiceConnected calls play, paints the button and
	 * progress at once, and then starts the tick loop.
	 */
	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("haha", "<-----onServiceDisconnected---->");
			mMediaBinder.setCurrentPagePause(false);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("haha", "onServiceConnected---->");
			mMediaBinder = (MediaService.MediaBinder) service;
			mMediaBinder.addOnMediaChangeListener(PlayMusicActivity.this);
			// The current-page pause flag is cleared here. It is set true only when the user
			// pauses from this screen.
			mMediaBinder.setCurrentPagePause(false);
			mMediaBinder.play();
			changeInfo();
			startHandlerProgress();
		}
	};

	/**
	 * The loop starts only while playing. Message 0 calls handleMessage, which sends itself again
	 * after 1000, giving one refresh per second.
	 */
	private void startHandlerProgress() {
		if (mMediaBinder != null && mMediaBinder.isPlaying()) {
			mHandler.sendEmptyMessage(0);
		}
	}

	private void stopHandlerProgress() {
		// Dropping every pending message 0 ends the loop, because the next tick is what schedules
		// the one after it.
		mHandler.removeMessages(0);
	}

	private void changeInfo() {
		changeButton();
		changeProgress();
	}

	private void changeButton() {
		if (mMediaBinder != null) {
			if (mMediaBinder.isPlaying()) {
				iv_play_pause.setImageResource(R.drawable.pause2);
			} else {
				iv_play_pause.setImageResource(R.drawable.play_music);
			}
		}
	}

	/**
	 * The duration is always refreshed. The position and the lyric time are skipped while the user
	 * drags, so they resume from the binder's position once the drag ends.
	 */
	private void changeProgress() {
		if (mMediaBinder != null) {
			changeDuration(mMediaBinder.getDuration());

			if (!isTrackingTouch) {
				changeCurrent(mMediaBinder.getCurrentPosition());
				mLyricLoadHelper.notifyTime(mMediaBinder.getCurrentPosition());
			}
		}
	}

	private void changeDuration(int duration) {
		duration_tv.setText(getStrTime(duration));
		// The seek bar uses the player's own time units, so onStopTrackingTouch can pass its
		// progress straight to seek.
		musicProgress.setMax(duration);
	}

	private void changeCurrent(int current) {
		position_tv.setText(getStrTime(current));
		musicProgress.setProgress(current);
	}

	@Override
	public void onClick(View v) {
		// Actions that need work details return early while worksBean is still null.
		switch (v.getId()) {
		// 打开用户信息界面
		case R.id.avatar:
			// 作品详情还没加载
			if (worksBean == null) break;
			Bundle userBundle = new Bundle();
			userBundle.putString("user_id", worksBean.getUser_id());
			CommonUtil.gotoActivityWithDataForResult(this, UserInfoActivity.class,
					userBundle, REQUEST_CODE_ATTENTION, false);
			break;

		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_love:
			if (worksBean == null) break;
			// The action goes ahead only when isLoginAndToLogin returns true.
			if (isLoginAndToLogin()) {
				// Unliking asks for confirmation first, liking does not. request_flower toggles on
				// the server either way.
				if (love) {
					AbDialogUtil.showAlertDialog(this, "送赞", "确定取消赞？",
							new AbAlertDialogFragment.AbDialogOnClickListener() {

								@Override
								public void onPositiveClick() {
									request_flower();
								}

								@Override
								public void onNegativeClick() {

								}
							});

				} else {
					request_flower();
				}

			}

			break;
		case R.id.iv_comments:
			if (worksBean == null) break;
			Bundle comment_bundle = new Bundle();
			comment_bundle.putString("works_id", works_id);
			comment_bundle.putInt("comments_count",
					worksBean.getCommentsCount());
			CommonUtil.gotoActivityWithData(this, WorkCommentsActivity.class,
					comment_bundle, false);
			break;

		case R.id.iv_previous:
			// 删除录音转动动画 暂停播放
			iv_vinyl.clearAnimation();
			disconnect();
			request_previous();
			break;
		case R.id.iv_play_pause: {
			if (mMediaBinder != null) {
				if (mMediaBinder.isPlaying()) {
					// The current-page pause flag is set before pausing, marking this as a pause
					// made from this screen.
					mMediaBinder.setCurrentPagePause(true);
					mMediaBinder.pause();
					iv_vinyl.clearAnimation();
				} else {
					AbLogUtil.d("haha", "继续播放");
					mMediaBinder.play();
					iv_vinyl.startAnimation(operatingAnim);
				}
			}
			break;
		}
		case R.id.iv_next:
			// 删除录音转动动画 暂停播放
			iv_vinyl.clearAnimation();
			disconnect();
			request_next();
			break;
		case R.id.iv_favorite:
			if (worksBean == null) break;

			if (isLoginAndToLogin()) {

				if (favorite) {
					AbDialogUtil.showAlertDialog(this, "收藏", "确定不再收藏？",
							new AbAlertDialogFragment.AbDialogOnClickListener() {

								@Override
								public void onPositiveClick() {
									request_favorite();
								}

								@Override
								public void onNegativeClick() {

								}
							});

				} else {
					request_favorite();
				}

			}
			break;
		case R.id.iv_present:
			if (worksBean == null) break;
			if (isLoginAndToLogin()) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", worksBean.getUser_id());
				CommonUtil.gotoActivityWithData(this, GiftActivity.class,
						bundle, false);
			}
			break;
		case R.id.iv_download:
			if (worksBean == null) break;
			if (isLoginAndToLogin()) {
				request_download();
			}
			break;
		case R.id.iv_share:
			if (worksBean == null) break;
			share();
			break;
		// No worksBean check here: this button exists only in the card that getUserInfo builds
		// from loaded details.
		case R.id.btn_send_message:
			if (isLoginAndToLogin()) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", worksBean.getUser_id());
				CommonUtil
						.gotoActivityWithData(this, MessageActivity.class,
								bundle, false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the loop on return if music is playing. onPause stops it, so no views are
		// updated while the activity is hidden.
		startHandlerProgress();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopHandlerProgress();
	}

	@Override
	protected void onDestroy() {
		// The playing state is read before unbinding. The listener is removed so the service stops
		// calling into this destroyed activity. If no broadcast ever arrived, the receiver is
		// still registered and is removed here. The service is stopped only when it was not
		// playing, so music that is playing keeps going after the screen closes.
		boolean isplaying = false;
		if (mMediaBinder != null) {
			isplaying = mMediaBinder.isPlaying();
			// 不再接收播放回调
			mMediaBinder.removeOnMediaChangeListener(this);
		}
		disconnect();
		// 服务的广播还没到
		if (is_register) {
			unregister();
		}
		AbLogUtil.d("haha", "destory"+isplaying);
		if (!isplaying) {
			Intent intent = new Intent(this, MediaService.class);
			stopService(intent);
		}
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		changeProgress();

		// Each tick schedules the next one after 1000; returning true marks the message as
		// handled.
		mHandler.sendEmptyMessageDelayed(0, 1000);
		return true;
	}

	@Override
	public void onMediaPlay() {
		// Shows the panels that next, previous or onActivityResult hid while the new work was
		// loading.
		ll_play_info.setVisibility(LinearLayout.VISIBLE);
		ll_play.setVisibility(LinearLayout.VISIBLE);
		changeInfo();
		startHandlerProgress();
		if(operatingAnim != null){
			iv_vinyl.startAnimation(operatingAnim);
		}
		
	}

	@Override
	public void onMediaPause() {
		changeInfo();
		stopHandlerProgress();
	}

	@Override
	public void onMediaStop() {
		changeInfo();
		stopHandlerProgress();
	}

	@Override
	public void onMediaCompletion() {
		stopHandlerProgress();
		changeButton();
		// Resets the position label and the thumb to "00:00" and 0, and leaves the duration shown.
		changeCurrent(0);
		
		iv_vinyl.clearAnimation();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags update the label here; programmatic progress already set it in
		// changeCurrent.
		if (fromUser) {
			position_tv.setText(getStrTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d("Demo", "onStartTrackingTouch--->");
		isTrackingTouch = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d("Demo", "onStopTrackingTouch");
		isTrackingTouch = false;
		// Seeks to where the thumb was released and tells the lyric helper the same time, so the
		// highlighted line jumps at once instead of waiting for the next tick.
		mMediaBinder.seek(seekBar.getProgress());
		mLyricLoadHelper.notifyTime(seekBar.getProgress());
	}

	/**
	 * Converts milliseconds to "mm:ss". For example, 125000 gives sec 125, which splits into min 2
	 * and sec 5, so the result is "02:05"; 45500 gives "00:45". Minutes are never capped, so
	 * 6000000 gives "100:00".
	 */
	public String getStrTime(int time) {
		String strTime = "";
		int sec = time / 1000;
		int min = 0;
		if (sec < 60) {
			min = 0;
		} else {
			min = sec / 60;
			sec = sec % 60;
		}

		if (min < 10) {
			strTime += "0" + min + ":";
		} else {
			strTime += min + ":";
		}
		if (sec < 10) {
			strTime += "0" + sec;
		} else {
			strTime += sec;
		}
		return strTime;
	}

	private void share() {
		// The title link and the shared link are the same work share page.
		OnekeyShare oks = new OnekeyShare();
		// 标题
		oks.setTitle(getString(R.string.share));
		// 标题的网络链接
		String url = "http://203.0.113.10/music/app/share/work_share/"
				+ worksBean.getWorks_id();
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText("我分享了" + worksBean.getNick_name() + "的一首<<"
				+ worksBean.getWork_title() + ">>,快来听一听吧");
		// 图片的网络路径（没有图片的作品不带图片）
		if (worksBean.getPhotos() != null && worksBean.getPhotos().size() > 0) {
			oks.setImageUrl("http://203.0.113.10/music" + File.separator
					+ worksBean.getPhotos().get(0).getPath());
		}
		oks.setUrl(url);
		// 评论
		oks.setComment("我是测试评论文本");
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * doInBackground fetches off the main thread. onPostExecute runs on the main thread and passes
	 * whatever fetchLyricContent returned to mLyricLoadHelper.loadLyric, the same call that gets a
	 * local path in loadLyric.
	 */
	class LyricDownloadAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			System.out.println("歌词下载地址" + params[0]);
			return mLyricDownloadManager
					.fetchLyricContent(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println("下载歌词完毕");
			mLyricLoadHelper.loadLyric(result);

		}
	}

	// 歌词切换
	private LyricAdapter mLyricAdapter;

	/**
	 * Receives lyric loads and sentence changes from the shared LyricLoadHelper and mirrors them
	 * in mLyricAdapter and the lyric list.
	 */
	private LyricLoadHelper.LyricListener mLyricListener = new LyricLoadHelper.LyricListener() {
		@Override
		public void onLyricLoaded(List<LyricSentence> lyricSentences, int index) {
			// A null list is ignored, so whatever lyrics were showing stay in place.
			if (null != lyricSentences) {
				Log.i("PlayActivity", "onLyricLoaded--->歌词句子数目="
						+ lyricSentences.size() + ",当前句子索引=" + index);
				mLyricAdapter.setLyric(lyricSentences);
				mLyricAdapter.setCurrentSentenceIndex(index);
				mLyricAdapter.notifyDataSetChanged();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onLyricSentenceChanged(int indexOfCurSentence) {
			Log.i("PlayActivity", "onLyricSentenceChanged--->当前句子索引="
					+ indexOfCurSentence);
			mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
			mLyricAdapter.notifyDataSetChanged();
			mLrcListView.smoothScrollToPosition(indexOfCurSentence);
			// From sentence 4 onward, the selection is put three rows above the current sentence,
			// keeping it about fourth from the top; for example, index 10 puts row 7 at the top.
			// Earlier sentences only scroll smoothly.
			if (indexOfCurSentence >= 4) {
				mLrcListView.setSelection(indexOfCurSentence - 3);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 关注
		if (requestCode == REQUEST_CODE_ATTENTION && data != null) {
			disconnect();
			works_id = data.getStringExtra("work_id");
			AbSharedUtil.putString(this, "pre_worksId", works_id);
			
			// 先隐藏LinearLayout 等获取到所以信息后再显示
			ll_play_info.setVisibility(View.INVISIBLE);
			ll_play.setVisibility(View.INVISIBLE);
			request_hits();
			request_works_info();
		}

	}

}
