/*
 * Plays one musical work and shows its details, photos, lyrics, flowers and paged comments.
 * onCreate reads the "path" and "works_id" extras, registers the lyric listener and requests the
 * work details and a hit-count update. When the details arrive, the photo pager is filled, the
 * media service is started, lyrics are loaded, and the user card, flower grid, separators and
 * comment list are appended to the header container. The service is reached in two steps: a
 * receiver registered before startService waits for a broadcast with this activity's action, then
 * unregisters itself and binds. While playing, Handler message 0 re-posts itself every second to
 * move the time labels, seek bar and lyric highlight; pause, stop, completion and onPause remove
 * it.
 */
package com.dorvitra.yuewangmusic;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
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
import com.ab.view.pullview.AbPullToRefreshView;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, seek-bar drags, media events, handler messages and
 * pull-to-refresh. Only footer loading is wired up, because onCreate disables pull refresh, so
 * onHeaderRefresh is not expected to run.
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, OnMediaChangeListener, Handler.Callback,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private ListView lv_comment = null;
	private View headView = null;

	private TagViewPager viewPager = null;
	private SeekBar musicProgress;
	private TextView position_tv;
	private TextView duration_tv;
	/**
	 * True between the start and end of a seek-bar drag. While it is set, changeProgress leaves
	 * the bar and lyric alone so the periodic tick does not snap the thumb back under the user's
	 * finger.
	 */
	boolean isTrackingTouch = false;
	/**
	 * The receiver filter uses this action, and startMusicService sets the same literal on the
	 * service intent.
	 */
	final String MEDIA_BROADCAST_ACTION = "com.dorvitra.yuewangmusic.PlayActivity";
	private ImageView iv_play_pause;
	private String path;
	private TextView tv_back;
	private LinearLayout ll_gift;
	private LinearLayout ll_comment;
	private LinearLayout ll_share;
	private LinearLayout ll_flower;
	private TextView tv_nick_name;
	private TextView tv_user_type;
	private TextView tv_createtime;
	private TextView tv_hits;
	private TextView tv_work_title;
	private ImageView iv_sex;
	private Button btn_attention;
	private Button btn_send_message;
	private Button btn_download;
	private WorksBean worksBean;
	private FlowerUsersAdapter flowerUsersAdapter;
	private LinearLayout ll_mainhomehead_add;
	private View ll_nonetwork;
	MediaService.MediaBinder mMediaBinder;
	private LinearLayout ll_play_title;
	private LinearLayout ll_play_info;
	/**
	 * Alpha out of 255 applied to the title bar background in initHeadView, so the photos show
	 * through it.
	 */
	private int alpha = 30;
	/**
	 * Next comment page to request. It starts at 1, goes up only after a successful response, and
	 * is reset to 1 when the comment screen returns.
	 */
	private int currentPage=1;
	/**
	 * Number of comments asked for per request.
	 */
	private int pageSize=2;
	/**
	 * Comments collected across all pages loaded so far. onFooterLoad compares its size with the
	 * server's total to decide whether more pages remain.
	 */
	private ArrayList<CommentsUsers> commentUsers=new ArrayList<CommentsUsers>();
	private View loading_big;
	private View commentsView=null;
	private TextView tv_comments_count;
	private CommentsBean commentsBean;
	private String works_id;
	/**
	 * Whether the local user follows the work's author. It is set from the work details and from
	 * each attention response, and it decides whether a click asks for confirmation first.
	 */
	private boolean attention=false;
	/**
	 * Set from bindService's return value, so disconnect only unbinds a connection that was made.
	 */
	private boolean is_bind=false;
	/**
	 * True while mServiceReceiver is registered, so onDestroy does not unregister a receiver that
	 * already removed itself.
	 */
	private boolean is_register=false;
	private ListView mLrcListView;
	private LyricAdapter mLyricAdapter;
	/**
	 * Holds the shared lyric helper instance. onCreate sets this activity's listener on it each
	 * time.
	 */
	private static LyricLoadHelper mLyricLoadHelper;
	private LyricDownloadManager mLyricDownloadManager;
	/**
	 * Handler that calls back into handleMessage. Message what 0 is the only one used, as the
	 * one-second progress tick.
	 */
	Handler mHandler;
	private static final int REQUEST_CODE_COMMENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_play_home);
		initviews();
		// Only the footer (load more comments) gesture is used. The footer view gets a negative
		// top margin of 70 and header pull refresh is turned off.
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		AbViewUtil.setMargin(mAbPullToRefreshView.getFooterView(), 0, -70, 0,
				0);
		mAbPullToRefreshView.setPullRefreshEnable(false);
		initHeadView();
		// All page content lives in this header view. The list is given a null adapter, so it has
		// no rows of its own.
		mListView.addHeaderView(headView);
		mListView.setAdapter(null);
		mHandler =new Handler(this);
		
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		works_id =intent.getStringExtra("works_id");
		// The works id is stored in shared preferences only when the extra was supplied.
		if (works_id!=null) {
			AbSharedUtil.putString(this, "pre_worksId", works_id);
		}
		mLyricLoadHelper=LyricLoadHelper.getInstance();
		mLyricLoadHelper.setLyricListener(mLyricListener);
		// The work details request drives the rest of the page; the hit-count request runs
		// alongside it and ignores its result.
		request_works_info();
		request_hits();
	}

	/**
	 * Looks up the list, the no-network and loading views, and the four bottom action bars, which
	 * all report clicks to onClick.
	 */
	private void initviews() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setVisibility(View.VISIBLE);
		ll_nonetwork = findViewById(R.id.ll_nonetwork);
		loading_big = findViewById(R.id.loading_big);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_share.setOnClickListener(this);
		ll_flower = (LinearLayout) findViewById(R.id.ll_flower);
		ll_flower.setOnClickListener(this);
		ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
		ll_gift.setOnClickListener(this);
	}

	/**
	 * Inflates the header that holds the photo pager, title, playback controls, lyric list and the
	 * container that receives the user, flower and comment sections.
	 */
	private void initHeadView() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.layout_play_home_gridview_head, null);
		viewPager = (TagViewPager) headView.findViewById(R.id.mTagViewPager);
		ll_mainhomehead_add = (LinearLayout) headView
				.findViewById(R.id.ll_mainhomehead_add);
		tv_work_title = (TextView) headView.findViewById(R.id.tv_work_title);
		ll_play_title = (LinearLayout) headView.findViewById(R.id.ll_play_title);
		// Makes the title bar background mostly transparent, using the alpha field.
		ll_play_title.getBackground().setAlpha(alpha);
		// The title, info panel and lyric list are raised in their parent's drawing order so they
		// draw over the photo pager.
		ll_play_title.bringToFront();
		ll_play_info = (LinearLayout) headView
				.findViewById(R.id.ll_play_info);
		ll_play_info.bringToFront();
		iv_play_pause = (ImageView) headView.findViewById(R.id.iv_play_pause);
		iv_play_pause.setOnClickListener(this);
		duration_tv = (TextView) headView.findViewById(R.id.duration_tv);
		position_tv = (TextView) headView.findViewById(R.id.position_tv);
		tv_back = (TextView) headView.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		musicProgress = (SeekBar) headView.findViewById(R.id.music_progress);
		musicProgress.setOnSeekBarChangeListener(this);
		mLrcListView=(ListView) headView.findViewById(R.id.lyricshow);
		mLyricAdapter=new LyricAdapter(this);
		mLrcListView.setAdapter(mLyricAdapter);
		mLrcListView.bringToFront();
		initTagViewPager();
	}

	/**
	 * The pager pages automatically every 5000 ms. It is sized to a square whose side is the
	 * screen width, so a 1080 px wide screen gives a 1080 x 1080 pager.
	 */
	private void initTagViewPager() {
		viewPager.init(R.drawable.tagvewpager_point01,
				R.drawable.tagvewpager_point02, 14, 5, 2, 20);
		viewPager.setAutoNext(true, 5000);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager
				.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth(this);
		layoutParams.height = layoutParams.width;
		viewPager.setLayoutParams(layoutParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the request code is checked; the result code is ignored, so comments reload
		// whenever the comment screen returns.
		switch (requestCode) {
		case REQUEST_CODE_COMMENT: {
			//用户评论之后，重新加载评论
			currentPage=1;
			commentUsers.clear();
			request_comments_info();
			break;

		}
		}	
	}
	
	/**
	 * Posts the current page number and page size for this work. On a "success" result it moves to
	 * the next page, parses the whole response into commentsBean and rebuilds the comment section.
	 * Nothing is sent when there is no network.
	 */
	private void request_comments_info() {
		AbLogUtil.d("Comments", "开始请求作品评论");
		if (HttpUtils_2.checkNetWork(this)) {

			AbRequestParams params = new AbRequestParams();
			params.put("currentPage", String.valueOf(currentPage));
			params.put("pageSize", String.valueOf(pageSize));
			String url = "http://203.0.113.1/musicserver/app/works/comments/"+works_id;
			AbLogUtil.d("Comments", url);
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");
						if (result.equals("success")) {
							AbLogUtil.d("Comments", content);
							// The page is advanced before parsing, so the next footer load asks
							// for the following page.
							currentPage++;
							commentsBean=gson.fromJson(
									jsonObject.toString(), CommentsBean.class);
							getComments();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayActivity.this, error.getMessage());
					// On failure the list is replaced by the no-network view.
					mListView.setVisibility(View.GONE);
					ll_nonetwork.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFinish() {
					// Both refresh indicators are closed whatever the outcome.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			});
		}
	}

	/**
	 * Loads the work's details; user_id is sent empty when nobody is logged in. The success path
	 * builds the whole page in the order shown.
	 */
	private void request_works_info() {
		if (HttpUtils_2.checkNetWork(this)) {

			AbRequestParams params = new AbRequestParams();
			if (isLogin()) {
				params.put("user_id", getLocalUserId());
			}else {
				params.put("user_id", "");
			}
			
			String url = "http://203.0.113.1/musicserver/app/works/view/"+works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");
						if (result.equals("success")) {
							// Previous sections are removed first, so a repeated response does not
							// stack duplicate cards.
							ll_mainhomehead_add.removeAllViews();
							JSONObject resultObject =jsonObject.getJSONObject("pd");
							worksBean=gson.fromJson(
									resultObject.toString(), WorksBean.class);
							getPhotos();
							tv_work_title.setText(worksBean.getWork_title());
							// The service is started only after the work details arrive, because
							// its stream URL comes from the work's path.
							startMusicService();
							loadLyric();
							getUserInfo();
							addSeparatorView();
							getFlowerInfo();
							addSeparatorView();
							// The comments request runs last and its response arrives later, so
							// the comment section is appended after the user card, the flower grid
							// and the two separators.
							request_comments_info();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayActivity.this, error.getMessage());
					mListView.setVisibility(View.GONE);
					ll_nonetwork.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFinish() {
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}
			});
		}
	}

	/**
	 * Sends the local and the author's user ids without any desired state. The "attention" flag in
	 * the response decides the button text and the attention field.
	 */
	private void request_attention() {
		AbLogUtil.d("attention", "开始关注或者取消关注");
		if (HttpUtils_2.checkNetWork(this)) {

			AbRequestParams params = new AbRequestParams();
			params.put("user_id", getLocalUserId());
			params.put("user2_id", worksBean.getUser_id());
			String url = "http://203.0.113.1/musicserver/app/users/attentions/save/";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayActivity.this, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");
						if (result.equals("success")) {
							AbLogUtil.d("attention", content);
							boolean att=jsonObject.getBoolean("attention");
							if (att) {
								btn_attention.setText(R.string.attention_cancel);
								myToast("关注成功");
								attention=true;
							}else {
								attention=false;
								btn_attention.setText(R.string.attention);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayActivity.this, error.getMessage());
				}

				@Override
				public void onFinish() {
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			});
		}
	}

	/**
	 * Reports one more play of this work and ignores every outcome.
	 */
	private void request_hits() {
		AbLogUtil.d("hits", "开始更新播放次数");
		if (HttpUtils_2.checkNetWork(this)) {

			AbRequestParams params = new AbRequestParams();
			String url = "http://203.0.113.1/musicserver/app/works/hits/edit/"+works_id;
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
	
	/**
	 * Downloads the work's audio file from the server path, then copies it into the music folder
	 * under the work title.
	 */
	private void request_download() {
		String url = "http://203.0.113.1/musicserver" +File.separator+worksBean.getPath();
		httpUtil.get(url, new AbFileHttpResponseListener(url) {
			@Override
			public void onStart() {
				myToast("已开始下载");
			}

			@Override
			public void onSuccess(int statusCode, File file) {
				// The target is the work title under musicPath. A title containing separators or
				// ".." segments could resolve outside that folder, so such a target is skipped
				// without a message.
				String savePath = MyApplication.musicPath+File.separator+worksBean.getWork_title();
				File sdFile =  new File(savePath);
				if (!isInsideFolder(new File(MyApplication.musicPath), sdFile)) {
					return;
				}
				try {
					FileInputStream fin = new FileInputStream(file);
					FileOutputStream fout =new FileOutputStream(sdFile);
					// Copies in 2048-byte chunks. Both streams are closed when read returns -1,
					// and then the completion toast is shown.
					byte[] b = new byte[2048];
					while (true) {
						int len =fin.read(b);
						if (len==-1)
						{
							fout.close();
							fin.close();
							break;
						}
						fout.write(b, 0, len);
					}
					myToast("下载完成");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(PlayActivity.this, error.getMessage());
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish() {

			}
		});
	}
	
	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links. A separator is
	 * appended to the base so that a sibling folder with the same prefix does not match. Example:
	 * base /sdcard/music gives the prefix "/sdcard/music/"; /sdcard/music/a.mp3 is inside,
	 * /sdcard/musicx/a.mp3 is not, and the base folder itself is not. An IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends the work id and the local user id. Success only shows a toast; the flower grid is not
	 * reloaded.
	 */
	private void request_flower() {
		AbLogUtil.d("flower", "开始送花");
		if (HttpUtils_2.checkNetWork(this)) {

			AbRequestParams params = new AbRequestParams();
			params.put("work_id", worksBean.getWorks_id());
			params.put("user_id", getLocalUserId());
			String url = "http://203.0.113.1/musicserver/app/works/flowers/save/";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");
						if (result.equals("success")) {
							myToast("送花成功");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayActivity.this, error.getMessage());
				}

				@Override
				public void onFinish() {
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			});
		}
	}
	 public void loadLyric()
	    {	
	    	// The local file name is the part of the lyrics path after its last "/". For example,
	    	// "lrc/x/song.lrc" becomes lrcPath/song.lrc, and a path with no "/" is used whole,
	    	// since lastIndexOf returns -1 and the substring starts at 0.
	    	File lyricfile=new File(MyApplication.lrcPath+"/"+worksBean.getLyrics().substring(worksBean.getLyrics().lastIndexOf("/")+1));
	    	System.out.println(lyricfile.exists());
	    	if (!lyricfile.exists()) {
	    		System.out.println("开始下载");
	    		// When the file is missing, the lyrics are fetched off the main thread from the
	    		// server root plus the lyrics path. Otherwise the local file is handed to the
	    		// helper.
	    		mLyricDownloadManager=new LyricDownloadManager(PlayActivity.this);
	    		new LyricDownloadAsyncTask().execute(new String[]{"http://203.0.113.1/musicserver"+File.separator+worksBean.getLyrics()});
			}else {
				System.out.println("歌词文件已存在");
				mLyricLoadHelper.loadLyric(MyApplication.lrcPath+"/"+worksBean.getLyrics().substring(worksBean.getLyrics().lastIndexOf("/")+1));
			}
	    	
	    }
		/**
		 * 启动服务.
		 */
		public void startMusicService() {
			// The receiver is registered before the service starts, so the service's broadcast
			// cannot arrive while nobody is listening.
			register();
			AbLogUtil.d("haha","&&&&"+worksBean.getPath());
			Intent intent_service = new Intent(this, MediaService.class);
			// This action string is the same literal as MEDIA_BROADCAST_ACTION, so a change to one
			// must be made to the other.
			intent_service.setAction("com.dorvitra.yuewangmusic.PlayActivity");
			// The service streams from the server root plus the work's relative path.
			intent_service.putExtra("url",
					"http://203.0.113.1/musicserver/"+worksBean.getPath());
			startService(intent_service);
		}

		public void getPhotos() {
			// The pager asks this factory for each page. Each page is a square, screen-width image
			// of the photo at that index, added to the container and tagged "users" plus the
			// index.
			viewPager.setOnGetView(new TagViewPager.OnGetView() {

				@Override
				public View getView(ViewGroup container, final int position) {
					ImageView iv = new ImageView(PlayActivity.this);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					ViewGroup.LayoutParams layoutParams = viewPager
 							.getLayoutParams();
					layoutParams.width = CommonUtil
							.getScreenWidth(PlayActivity.this);
					layoutParams.height = layoutParams.width;
					iv.setLayoutParams(layoutParams);
					ImageLoader.getInstance().displayImage(
							"http://203.0.113.1/musicserver/"
									+ worksBean.getPhotos().get(position)
											.getPath(), iv,
							MyDisplayImage.getHomeAdsImage());
					container.addView(iv);

					iv.setTag("users" + position);
					iv.setOnClickListener(PlayActivity.this);
					return iv;
				}
			});
			// The page count is the number of photos, so the factory is only asked for valid
			// indexes.
			viewPager.setAdapter(worksBean.getPhotos().size());
		}

		public void getUserInfo() {
			// Builds the author card. The text views and buttons are looked up again each time
			// this runs, and all three buttons report clicks to onClick.
			View itemView = mInflater.inflate(R.layout.layout_play_home_item2, null);
			CircleImageView1 image = (CircleImageView1) itemView
					.findViewById(R.id.avatar);
			tv_nick_name = (TextView) itemView.findViewById(R.id.tv_nick_name);
			tv_user_type = (TextView) itemView.findViewById(R.id.tv_user_type);
			tv_createtime = (TextView) itemView.findViewById(R.id.tv_create_time);
			tv_hits = (TextView) itemView.findViewById(R.id.tv_hits);
			iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);
			btn_attention = (Button) itemView.findViewById(R.id.btn_attention);
			btn_attention.setOnClickListener(this);
			btn_send_message = (Button) itemView.findViewById(R.id.btn_send_message);
			btn_send_message.setOnClickListener(this);
			btn_download = (Button) itemView.findViewById(R.id.btn_download);
			btn_download.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(
					MyUtil.parseAvatar(worksBean.getImage()), image,
					MyDisplayImage.getHomeAdsImage());
			tv_nick_name.setText(worksBean.getNick_name());
			tv_user_type.setText(worksBean.getType_name());
			tv_createtime.setText(DateUtil.formatDateStr2Desc(
					worksBean.getCreatetime(), "HH:mm"));
			tv_hits.setText(String.valueOf(worksBean.getHits()));
			// Only the exact string "男" shows the male icon; any other value shows the female
			// icon.
			if (worksBean.getSex().equals("男")) {
				iv_sex.setImageResource(R.drawable.male);
			} else {
				iv_sex.setImageResource(R.drawable.female);
			}
			// The button switches to "cancel attention" only for a logged-in user whose work
			// details carry attention "true". Otherwise the layout's default text and the current
			// attention value are kept.
			if (isLogin()) {
				if (worksBean.getAttention().equals("true")) {
					btn_attention.setText(R.string.attention_cancel);
					attention=true;
				}
			}
			ll_mainhomehead_add.addView(itemView);
		}

		/**
		 * Appends a grid of the users who sent flowers, backed by the list from the work details.
		 */
		public void getFlowerInfo() {
			View flowerView = mInflater.inflate(R.layout.layout_play_home_item3, null);
			GridView lv_flower_users = (GridView) flowerView
					.findViewById(R.id.lv_flower_users);
			System.out.println("送花人个数"+worksBean.getFlowerUsers().size());
			flowerUsersAdapter = new FlowerUsersAdapter(this,
					worksBean.getFlowerUsers());
			lv_flower_users.setAdapter(flowerUsersAdapter);
			ll_mainhomehead_add.addView(flowerView);
		}

		/**
		 * Replaces the comment section on every page. The old view is removed, a new one is
		 * inflated, the new page is added to commentUsers, and a fresh adapter shows the whole
		 * collected list.
		 */
		public void getComments() {
			AbLogUtil.d("comments", "!!!!"+commentsView);
			if (commentsView!=null) {
				ll_mainhomehead_add.removeView(commentsView);
			}
			commentsView = mInflater.inflate(R.layout.layout_play_home_item4,
					null);
			lv_comment = (ListView) commentsView.findViewById(R.id.lv_comment);
			tv_comments_count = (TextView) commentsView
					.findViewById(R.id.tv_comments_count);
			tv_comments_count.setText("总共" + commentsBean.getCommentCount() + "条评论");
			List<CommentsUsers> newCommentUsers=commentsBean.getPd();
			if (newCommentUsers!=null&&newCommentUsers.size()>0) {
				commentUsers.addAll(newCommentUsers);
				// The page list is emptied after copying, so the bean keeps no second reference to
				// rows that are already in commentUsers.
				newCommentUsers.clear();
			}
			CommentsAdapter commentsAdapter=new CommentsAdapter(this, commentUsers);
			lv_comment.setAdapter(commentsAdapter);
			ListViewUtil.setListViewHeightBasedOnChildren(lv_comment);
			ll_mainhomehead_add.addView(commentsView);
			commentsAdapter.notifyDataSetChanged();
		}
	
	/**
	 * Returns a new black filler 60 px tall and the width of its parent; the caller is responsible
	 * for adding it.
	 */
	public View addBottomView() {
		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
		view.setBackgroundColor(Color.BLACK);
		return view;
	}

	/**
	 * Appends a 1 px gray line between sections of the header container.
	 */
	public void addSeparatorView() {
		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundColor(getResources().getColor(R.color.bg_gray));
		ll_mainhomehead_add.addView(view);
	}
	/**
	 * 注册广播
	 */
	private void register() {
		// Listens only for MEDIA_BROADCAST_ACTION, and marks the receiver as registered.
		IntentFilter filter = new IntentFilter(MEDIA_BROADCAST_ACTION);
		registerReceiver(mServiceReceiver, filter);
		is_register=true;
	}

	/**
	 * 注销广播
	 */
	private void unregister() {
		unregisterReceiver(mServiceReceiver);
		is_register=false;
	}

	/**
	 * 绑定服务.
	 */
	private void connect() {
		Intent intent = new Intent(this, MediaService.class);
		// BIND_AUTO_CREATE creates the service if it is not running. The return value records
		// whether the bind took effect.
		is_bind=bindService(intent, mConnection, BIND_AUTO_CREATE);
	}

	/**
	 * 解绑.
	 */
	private void disconnect() {
		// Unbinds only when a bind succeeded, then clears the flag so a second call does nothing.
		if (mConnection != null && is_bind) {
			unbindService(mConnection);
			is_bind=false;
		}
	}

	/**
	 * 接受从后台服务发来的广播，然后绑定服务
	 */
	BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
		// The first broadcast unregisters the receiver and binds, so later broadcasts are ignored
		// until startMusicService registers it again.
		@Override
		public void onReceive(Context context, Intent intent) {
			unregister();
			connect();
		}
	};

	/**
	 * 服务连接.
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
			// The binder is cast to the service's own type. This activity is added as its media
			// listener before playback starts, so the play event reaches onMediaPlay.
			mMediaBinder = (MediaService.MediaBinder) service;
			mMediaBinder.addOnMediaChangeListener(PlayActivity.this);
			mMediaBinder.setCurrentPagePause(false);
			mMediaBinder.play();

			// The button and labels are brought up to date at once. The tick starts only if the
			// binder already reports playing.
			changeInfo();
			startHandlerProgress();
		}
	};

	/**
	 * handler 控制进度条 每隔1000毫秒更新一次进度条
	 */
	private void startHandlerProgress() {
		// Posts the first tick only when connected and playing. handleMessage then re-posts it
		// every 1000 ms.
		if (mMediaBinder != null && mMediaBinder.isPlaying()) {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 停止进度条更新.
	 */
	private void stopHandlerProgress() {
		// Removes any pending tick, which ends the re-posting chain.
		mHandler.removeMessages(0);
	}

	/**
	 * 修改信息，按钮和进度条.
	 */
	private void changeInfo() {
		changeButton();
		changeProgress();
	}

	/**
	 * 改变按钮状态.
	 */
	private void changeButton() {
		if (mMediaBinder != null) {
			if (mMediaBinder.isPlaying()) {
				iv_play_pause.setImageResource(R.drawable.pause);
			} else {
				iv_play_pause.setImageResource(R.drawable.run);
			}
		}
	}

	/**
	 * 改变进度条内容.
	 */
	private void changeProgress() {
		// The duration and the bar maximum are always refreshed. The position and the lyric time
		// are left alone during a drag.
		if (mMediaBinder != null) {
			changeDuration(mMediaBinder.getDuration());
			if (!isTrackingTouch) {
				changeCurrent(mMediaBinder.getCurrentPosition());
				mLyricLoadHelper.notifyTime(mMediaBinder.getCurrentPosition());
			}
		}
	}

	/**
	 * 改变时间文本
	 * 
	 * @param duration
	 */
	private void changeDuration(int duration) {
		duration_tv.setText(getStrTime(duration));
		musicProgress.setMax(duration);
	}

	/**
	 * A "/" is appended because this label sits before the duration label, giving for example
	 * "01:05/" followed by "03:20".
	 */
	private void changeCurrent(int current) {
		position_tv.setText(getStrTime(current) + "/");
		musicProgress.setProgress(current);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_gift:
			// Gift and comment do nothing until the work details have loaded, because both need
			// the author's id.
			if (worksBean == null) break;
			if (isLoginAndToLogin()) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", worksBean.getUser_id());
				CommonUtil.gotoActivityWithData(this,
						GiftActivity.class, bundle, false);
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_play_pause:
			if (mMediaBinder != null) {
				if (mMediaBinder.isPlaying()) {
					// The page pause flag is set before pausing. Resume goes through play, and the
					// media callbacks update the button.
					mMediaBinder.setCurrentPagePause(true);
					mMediaBinder.pause();
				} else {
					AbLogUtil.d("haha","继续播放");
					mMediaBinder.play();
				}
			}
			break;
		case R.id.ll_comment:
			if (worksBean == null) break;
			if (isLoginAndToLogin()) {
				Bundle bundle = new Bundle();
				bundle.putString("work_id", works_id);
				bundle.putString("user_id", worksBean.getUser_id());
				// The comment screen is opened for a result, so onActivityResult can reload the
				// comments when it returns.
				CommonUtil.gotoActivityWithDataForResult(this,
						CommentsActivity.class, bundle,REQUEST_CODE_COMMENT, false);
			}
			break;
		case R.id.ll_share:
			share();
			break;
		case R.id.ll_flower:
			if (isLoginAndToLogin()) {
				request_flower();
			}
			break;
		case R.id.btn_attention:
			if (isLoginAndToLogin()) {
				// Unfollowing asks for confirmation first; following is sent at once.
				if (attention) {
					AbDialogUtil.showAlertDialog(this, "关注", "确定不再关注？", new AbAlertDialogFragment.AbDialogOnClickListener() {
						
						@Override
						public void onPositiveClick() {
							request_attention();
						}
						
						@Override
						public void onNegativeClick() {
							
						}
					});
				}else {
					request_attention();
				}
			}
			break;
		case R.id.btn_send_message:
			if (isLoginAndToLogin()) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", worksBean.getUser_id());
				CommonUtil.gotoActivityWithData(this,
						MessageActivity.class, bundle, false);
			}
			break;
		case R.id.btn_download:
			if (isLoginAndToLogin()) {
				request_download();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The progress tick is restarted when the screen returns and stopped when it leaves, so no
		// updates run while it is hidden.
		startHandlerProgress();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopHandlerProgress();
	}

	/**
	 * The service is stopped only when nothing is playing, so playback that is running continues
	 * after this screen closes. The screen unbinds and stops listening to the service either way.
	 */
	@Override
	protected void onDestroy() {
		// The playing state is read and the listener removed before unbinding, so the service no
		// longer calls back into a destroyed screen.
		boolean isplaying = false;
		if (mMediaBinder != null) {
			isplaying = mMediaBinder.isPlaying();
			mMediaBinder.removeOnMediaChangeListener(this);
		}
		disconnect();
		if (is_register) {
			unregister();
		}
		AbLogUtil.d("haha","destory"+isplaying);
		if (!isplaying) {
			Intent intent = new Intent(this, MediaService.class);
			stopService(intent);
		}
		super.onDestroy();
	};

	@Override
	public boolean handleMessage(Message msg) {
		// Refreshes the progress views, then schedules the next tick 1000 ms later.
		changeProgress();
		mHandler.sendEmptyMessageDelayed(0, 1000);
		return true;
	}

	@Override
	public void onMediaPlay() {
		// The info panel is shown once playback has started.
		ll_play_info.setVisibility(View.VISIBLE);
		changeInfo();
		startHandlerProgress();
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
		// On completion, the bar and position label go back to 0 while the duration label stays as
		// it was.
		stopHandlerProgress();
		changeButton();
		changeCurrent(0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user change the label. The actual seek waits for onStopTrackingTouch.
		if (fromUser) {
			position_tv.setText(getStrTime(seekBar.getProgress()) + "/");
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
		// Seeks playback and moves the lyric highlight to the released position, then lets the
		// tick move the bar again.
		mMediaBinder.seek(seekBar.getProgress());
		mLyricLoadHelper.notifyTime(seekBar.getProgress());
	}


	/**
	 * Turns milliseconds into mm:ss with zero padding. Example: 65000 gives sec 65, then min 1 and
	 * sec 5, so "01:05"; 45000 gives "00:45". Minutes are not wrapped into hours, so 3725000 gives
	 * "62:05".
	 */
	public String getStrTime(int time) {
		String strTime = "";
		int sec = time / 1000;
		int min = sec;
		if (sec < 60) {
			min = 0;
		} else {
			min = min / 60;
			sec = sec % 60;
		}
		if (min < 10) {
			strTime += "0" + min;
			strTime += ":";
		} else {
			strTime += min;
			strTime += ":";
		}
		if (sec < 10) {
			strTime += "0" + sec;
		} else {
			strTime += sec;
		}
		return strTime;
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		
		// Pull refresh is disabled, so this only closes the indicator without reloading.
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
		// Does nothing until the first comment page has arrived. After that, once the collected
		// count reaches the server's total, it reports that everything is loaded; otherwise it
		// asks for the next page.
		if (commentsBean!=null) {
			if (commentUsers.size()>=commentsBean.getCommentCount()) {
				AbToastUtil.showToast(this, "亲，已经加载完了");
				mAbPullToRefreshView.onFooterLoadFinish();
			}else {
				request_comments_info();
			}
		}
	}

	private void share() {
		// Sharing needs the work details, so the click is ignored until they load.
		if (worksBean == null) return;
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 标题
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://sharesdk.cn");
		// 分享文本
		oks.setText("我分享了"+worksBean.getNick_name()+"的一首<<"+worksBean.getWork_title()+">>,快来听一听吧");
		// 分享图片：作品的第一张图片（作品没有图片时不带图片）
		if (worksBean.getPhotos() != null && worksBean.getPhotos().size() > 0) {
			// The first photo is used as the share image; a work without photos is shared without
			// one.
			oks.setImageUrl("http://203.0.113.1/musicserver"+File.separator+worksBean.getPhotos().get(0).getPath());
		}
		oks.setUrl("http://sharesdk.cn");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(this);
		}
	
	/**
	 * Fetches lyric content on a background thread and hands the result to the lyric helper on the
	 * main thread.
	 */
	class LyricDownloadAsyncTask extends AsyncTask<String, Void, String>
    {

		@Override
		protected String doInBackground(String... params) {
			System.out.println("歌词下载地址"+params[0]);
			return mLyricDownloadManager.fetchLyricContent(params[0]);
			
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("下载歌词完毕");
			//加载
			mLyricLoadHelper.loadLyric(result);
		}
    	
		
    }
	
	/**
	 * Receives callbacks from the lyric helper. A loaded lyric replaces the adapter's sentences,
	 * and each sentence change moves the highlight and scrolls the list.
	 */
	LyricLoadHelper.LyricListener mLyricListener = new LyricLoadHelper.LyricListener() {
		@Override
		public void onLyricLoaded(List<LyricSentence> sentences,int index) {
			// A null sentence list is ignored, so the previous lyric stays on screen.
			if (sentences != null) {
				Log.i("PlayActivity", "onLyricLoaded--->歌词句子数目=" + sentences.size()+",当前句子索引="+index);
				//刷新列表
				mLyricAdapter.setLyric(sentences);
				mLyricAdapter.setCurrentSentenceIndex(index);
				//通知刷新
				mLyricAdapter.notifyDataSetChanged();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onLyricSentenceChanged(int indexOfCurSentence) {
			Log.i("PlayActivity", "onLyricSentenceChanged--->当前句子索引="+indexOfCurSentence);
			mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
			mLyricAdapter.notifyDataSetChanged();		
			// The smooth scroll puts the current sentence at the top over 500 ms, and setSelection
			// then makes sure that row ends up selected.
			mLrcListView.smoothScrollToPositionFromTop(indexOfCurSentence, 0, 500);
			mLrcListView.setSelection(indexOfCurSentence);
		}
	};
	
}
