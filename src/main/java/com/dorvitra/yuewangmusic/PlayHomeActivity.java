/*
 * Plays one work streamed from a server, shows its details, photos and synced lyrics, and lets the
 * user seek, skip, like, favorite, download and share it. onCreate takes works_id from the
 * launching intent, counts a hit and requests the details, and a successful reply fills worksBean
 * and starts MediaService with the audio URL after registering mServiceReceiver. That receiver
 * unregisters itself on the first matching broadcast and binds, and onServiceConnected starts
 * playback and a one-second Handler loop that moves the seek bar, time labels and lyric helper.
 * Next, previous and a result from the user page all unbind first, change works_id and request the
 * details again, which restarts the whole chain. Lyrics come from the local lyric folder or are
 * downloaded by LyricDownloadAsyncTask, and reach the list through mLyricListener.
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

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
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
import com.dorvitra.yuewangmusic.util.ListViewUtil;
import com.dorvitra.yuewangmusic.util.LyricDownloadManager;
import com.dorvitra.yuewangmusic.util.LyricLoadHelper;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;
import com.dorvitra.yuewangmusic.view.PlayMusicMorePopWindow;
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
 * Description:播放页面
 */
public class PlayHomeActivity extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,OnMediaChangeListener,Handler.Callback{
	
	/**
	 * Request code used when the avatar opens UserInfoActivity; onActivityResult acts only on this
	 * code with a non-null result intent, switching to the work id it returns.
	 */
	private static final int REQUEST_CODE_ATTENTION = 1;//用户信息页请求标志
	private ListView lv_comment = null;
	private View headView = null;
	private TagViewPager viewPager = null;
	private ImageView iv_favorite;
	private ImageView iv_share;
	private ImageView iv_love;
	private ListView mLrcListView;//歌词Listview
	private ImageView iv_comments;
	private ImageView iv_download;
	private LyricAdapter mLyricAdapter;//歌词列表适配器
	private LinearLayout ll_play_info;
	private TextView tv_back;
	private ImageView iv_play_pause;
	private ImageView iv_next;
	private ImageView iv_previous;
	private SeekBar musicProgress;
	private TextView duration_tv;
	private TextView position_tv;
	private TextView tv_work_title;
	private LinearLayout ll_play_title;
	/**
	 * True while the user drags the seek bar, so the periodic tick in changeProgress leaves the
	 * thumb, the position label and the lyric time alone until the drag ends.
	 */
	boolean isTrackingTouch = false;
	private CircleImageView1 avatar;
	private TextView tv_nick_name;
	private ImageView iv_sex;
	private TextView tv_user_type;
	private Button btn_attention;
	private ImageView iv_present;
	private Button btn_send_message;
	private Button btn_download;
	private TextView tv_comments_count;
	private TextView tv_loves_count;
	private LinearLayout ll_gift;
	private LinearLayout ll_mainhomehead_add;
	private LinearLayout ll_share;
	private LinearLayout ll_flower;
	private LinearLayout ll_comment;
	private TextView tv_more;
	private CommentsBean commentsBean;
	private FlowerUsersAdapter flowerUsersAdapter;
	Intent intent;
	private String path;
	private int is_local;
	/**
	 * Id of the work on screen; it is appended to the view, hits, next and previous URLs and
	 * written to the "pre_worksId" shared value each time it changes.
	 */
	private String works_id;
	/**
	 * Set as the action of the service start intent and used as the filter of mServiceReceiver, so
	 * this one string links starting the service to binding it.
	 */
	final String MEDIA_BROADCAST_ACTION= "com.dorvitra.yuewangmusic.PlayActivity";
	private RelativeLayout rl_icon_all;
	private RelativeLayout rl_icon2;
	private RelativeLayout rl_icon3;
	/**
	 * Created in onCreate with this activity as its callback; message 0 is the only message used
	 * and drives the progress loop in handleMessage.
	 */
	Handler mHandler;//更新进度
	/**
	 * Null until onServiceConnected, so every use outside the connection callbacks checks it
	 * first.
	 */
	MediaService.MediaBinder mMediaBinder;//绑定服务
	/**
	 * Alpha on the 0 to 255 scale of Drawable.setAlpha, so 30 leaves the title bar background
	 * mostly see-through.
	 */
	private int alpha=30;
	private WorksBean worksBean;
	private Dialog mLoading;
	PlayMusicMorePopWindow popWindow;
	private LyricDownloadManager mLyricDownloadManager;//歌词下载管理
	/**
	 * Static singleton from LyricLoadHelper.getInstance; each onCreate replaces its listener with
	 * this activity's mLyricListener.
	 */
	private static LyricLoadHelper mLyricLoadHelper;//歌词列表加载帮助类
	/**
	 * Grows across getComments calls; each call appends the new page instead of replacing the
	 * list.
	 */
	private ArrayList<CommentsUsers> commentUsers = new ArrayList<CommentsUsers>();//评论用户
	private View commentsView = null;
	/**
	 * This flag and the two below mirror server state: they are set from the details reply and
	 * from the toggle replies, and choose whether a click first asks for confirmation.
	 */
	private boolean attention = false;//默认没关注
	private boolean love = false;//默认没送赞
	private boolean favorite = false;//默认没收藏
	/**
	 * Holds the bindService result; disconnect unbinds only while it is true, so calling it twice
	 * or before binding does nothing.
	 */
	private boolean is_bind = false;
	/**
	 * True from register until unregister; onDestroy uses it to drop the receiver when the service
	 * broadcast never arrived.
	 */
	private boolean is_register = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view setup must run before initListeners, because the listeners attach to the views
		// those methods look up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		initviews();
		initHeadView();//初始化首页的头部视图
		initListeners();
		// The handler must exist before any play callback calls startHandlerProgress.
		mHandler = new Handler(this);
		intent = getIntent();
		path = intent.getStringExtra("path");
		is_local = intent.getIntExtra("is_local", 0);
		works_id = intent.getStringExtra("works_id");
		if(works_id != null){
			//缓存当前作品id
			AbSharedUtil.putString(this, "pre_worksId",works_id);
		}
		// The lyric listener is set before the details request, so lyrics loaded for this work
		// reach this activity's adapter.
		mLyricLoadHelper = LyricLoadHelper.getInstance();
		mLyricLoadHelper.setLyricListener(mLyricListener);
		request_works_info();
		request_hits();
		System.out.println("!!!!width:"+getWidth());
	}

	@SuppressLint("NewApi")
	private void initviews(){
		// Created first because request_works_info later writes the favorite label into this
		// pop-up.
		popWindow = new PlayMusicMorePopWindow(this);
		avatar = (CircleImageView1) findViewById(R.id.avatar);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);//作品类型
		iv_love = (ImageView) findViewById(R.id.iv_love);
		tv_loves_count = (TextView) findViewById(R.id.tv_loves_count);
		iv_comments = (ImageView) findViewById(R.id.iv_comments);
		tv_comments_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_more = (TextView) findViewById(R.id.tv_more);
	}

	private void initHeadView()
	{
		viewPager=(TagViewPager) findViewById(R.id.tagViewPager);
		tv_work_title = (TextView) findViewById(R.id.tv_work_title);
		ll_play_title = (LinearLayout) findViewById(R.id.ll_play_title);
		// Changes the alpha of the title bar's background drawable only; its text and icons stay
		// fully opaque.
		ll_play_title.getBackground().setAlpha(alpha);
		// The title bar, the play info bar and the lyric list are raised so they draw over the
		// photo pager that shares their parent.
		ll_play_title.bringToFront();
		ll_play_info = (LinearLayout) findViewById(R.id.ll_play_info);
		ll_play_info.bringToFront();
		iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_previous = (ImageView) findViewById(R.id.iv_previous);
		duration_tv = (TextView) findViewById(R.id.duration_tv);
		position_tv = (TextView) findViewById(R.id.position_tv);
		tv_back = (TextView) findViewById(R.id.tv_back);
		musicProgress = (SeekBar) findViewById(R.id.music_progress);
		mLrcListView = (ListView)findViewById(R.id.lyricshow);
		mLyricAdapter = new LyricAdapter(this);
		mLrcListView.setAdapter(mLyricAdapter);
		mLrcListView.bringToFront();
		initTagViewPager();
	}

	private void initListeners(){
		avatar.setOnClickListener(this);
		iv_play_pause.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		iv_previous.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		musicProgress.setOnSeekBarChangeListener(this);
		iv_love.setOnClickListener(this);
		iv_comments.setOnClickListener(this);
		tv_more.setOnClickListener(this);
	}

	private void initTagViewPager() {
		// Dot drawables and layout numbers are passed to the pager as they are; auto-advance flips
		// pages every 5000 ms.
		viewPager.init(R.drawable.tagvewpager_point01, R.drawable.tagvewpager_point02, 14, 5, 2, 20);
		viewPager.setAutoNext(true, 5000);
		//获取当前控件的LayoutParams对象
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth(this);
		// The pager keeps a 4:3 shape with integer division, e.g. a 1080 px wide screen gives a
		// height of 1080 * 3 / 4 = 810.
		layoutParams.height = layoutParams.width * 3 / 4;
		//设置控件的LayoutParams
		viewPager.setLayoutParams(layoutParams);
	}

	/**
	 * Description:请求下一首
	 */
	private void request_next(){
		AbLogUtil.d("works", "开始请求下一首歌曲");
		// Without a network nothing is sent; iv_next has already unbound the service by the time
		// this runs.
		if(HttpUtils_2.checkNetWork(this)){
			AbRequestParams params = new AbRequestParams();
			String url = "http://203.0.113.10/music/app/works/next/"+works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayHomeActivity.this, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Only a "success" reply switches works; the new id is cached, the info
						// bar is hidden until onMediaPlay shows it again, and the details reload
						// restarts the service for the new work.
						if(jsonObject.getString("result").equals("success")){
							works_id = jsonObject.getString("work_id");
							if(works_id != null){
								//缓存当前作品id
								AbSharedUtil.putString(PlayHomeActivity.this, "pre_worksId",works_id);
							}
							ll_play_info.setVisibility(View.INVISIBLE);
							request_works_info();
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
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// Failures only show the error message; works_id and the player keep their
					// current values.
					AbToastUtil.showToast(PlayHomeActivity.this,error.getMessage());
				}
			});			
		}
	}

	/**
	 * Description:请求上一首
	 */
	private void request_previous(){
		AbLogUtil.d("works", "开始请求上一首歌曲");
		// Same flow as request_next but against the previous endpoint; a success swaps works_id,
		// hides the info bar and reloads the details.
		if(HttpUtils_2.checkNetWork(this)){
			AbRequestParams params = new AbRequestParams();
			String url = "http://203.0.113.10/music/app/works/previous/"+works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayHomeActivity.this, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject.getString("result").equals("success")){
							works_id = jsonObject.getString("work_id");
							if(works_id != null){
								//缓存当前作品id
								AbSharedUtil.putString(PlayHomeActivity.this, "pre_worksId",works_id);
							}
							ll_play_info.setVisibility(View.INVISIBLE);
							request_works_info();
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
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayHomeActivity.this,error.getMessage());
				}
			});			
		}
	}

	/**
	 * Description:获取作品详情
	 */
	private void request_works_info(){
		if(HttpUtils_2.checkNetWork(this)){
			AbRequestParams params = new AbRequestParams();
			// Logged-out users send an empty user_id rather than leaving the parameter out.
			if(isLogin()){
				params.put("user_id",getLocalUserId());
			}else{
				params.put("user_id","");
			}
			String url = "http://203.0.113.10/music/app/works/view/"+works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayHomeActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// On "success" the "pd" object is parsed with Gson into worksBean, and the
						// service starts before the UI is filled so streaming can begin early.
						if(jsonObject.getString("result").equals("success")){
							JSONObject resultObject = jsonObject.getJSONObject("pd");
							worksBean = gson.fromJson(resultObject.toString(), WorksBean.class);
							startMusicService();
							getPhotos();//显示多张图片
							tv_work_title.setText(worksBean.getWork_title());
							if(TextUtils.isEmpty(worksBean.getImage())){
								avatar.setImageResource(R.drawable.default_head);
							}else{
								ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(worksBean.getImage()), avatar,MyDisplayImage.getHomeAdsImage());	
							}
							tv_nick_name.setText(worksBean.getNick_name());
							// Only the value "男" selects the male icon; any other sex value shows
							// the female icon.
							if(worksBean.getSex().equals("男")){
								iv_sex.setImageResource(R.drawable.male);
							}else{
								iv_sex.setImageResource(R.drawable.female);
							}
							tv_user_type.setText(worksBean.getType_name());
							tv_comments_count.setText(worksBean.getCommentsCount()+"");
							tv_loves_count.setText(worksBean.getFlowerCount()+"");
							// The like and favorite flags and the favorite label are refreshed
							// only for logged-in users; otherwise they keep their earlier values.
							if(isLogin()){
								if(worksBean.isLove()){
									//送过赞作为判断条件，不看送赞人数
									love = true;
									iv_love.setImageResource(R.drawable.loved);
								}else{
									love = false;
									iv_love.setImageResource(R.drawable.love);
								}
								if(worksBean.isFavorite()){
									//已收藏
									favorite = true;
									popWindow.tv_favorite.setText("取消收藏");
								}else{
									favorite = false;
									popWindow.tv_favorite.setText("收藏");
								}
							}
							// A non-empty lyric path loads lyrics; an empty one clears the adapter
							// so the previous work's lyrics do not stay on screen.
							if(!TextUtils.isEmpty(worksBean.getLyrics())){
								loadLyric();
							}else{//没有歌词：清空上一首的歌词
								mLyricAdapter.setLyric(new ArrayList<LyricSentence>());
								mLyricAdapter.notifyDataSetChanged();
							}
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
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayHomeActivity.this,error.getMessage());
				}
			});			
		}
	}

	/**
	 * Description:请求收藏或者取消收藏
	 */
	private void request_favorite(){
		AbLogUtil.d("attention", "开始收藏或者取消收藏");
		if(HttpUtils_2.checkNetWork(this)){
			AbRequestParams params = new AbRequestParams();
			// Reads worksBean directly, so callers check that the details have loaded before
			// calling this.
			params.put("user_id",getLocalUserId());
			params.put("works_id", worksBean.getWorks_id());
			String url = "http://203.0.113.10/music/app/favorite/save/";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayHomeActivity.this, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject.getString("result").equals("success")){
							// The "favorite" value in the reply is the new state after the toggle;
							// a toast is shown only when it becomes true.
							boolean fav = jsonObject.getBoolean("favorite");
							if(fav){
								myToast("收藏成功");
								favorite = true;
							}else{
								favorite = false;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onStart() {
					// A new loading dialog is created for each request and onFinish dismisses the
					// one held in mLoading.
					mLoading = RefreshDialog.createLoadingDialog(PlayHomeActivity.this);
					mLoading.show();
				}
				@Override
				public void onFinish() {
					mLoading.dismiss();
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayHomeActivity.this,error.getMessage());
				}
			});			
		}
	}

	/**
	 * Description:更新播放次数
	 */
	private void request_hits(){
		AbLogUtil.d("hits", "开始更新播放次数");
		if(HttpUtils_2.checkNetWork(this)){
			AbRequestParams params = new AbRequestParams();
			// Fire-and-forget hit count: every callback is empty, so neither the reply nor a
			// failure changes anything here.
			String url = "http://203.0.113.10/music/app/works/hits/edit/"+works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {

				}
				@Override
				public void onStart() {
				}
				@Override
				public void onFinish() {
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
				}
			});			
		}
	}

	/**
	 * Description:下载歌曲
	 */
	private void request_download(){
		// The work's relative path is joined to the server base with File.separator.
		String url = "http://203.0.113.10/music"+File.separator+worksBean.getPath();
		httpUtil.get(url, new AbFileHttpResponseListener(url) {
			@Override
			public void onSuccess(int statusCode, File file) {
				String fileName = file.getName();
				// Keeps the text after the last dot, e.g. "song.mp3" gives "mp3"; with no dot
				// lastIndexOf returns -1 and the whole name is kept.
				String suffix = fileName.substring(fileName.lastIndexOf(".")+1);
				// The target name is built from the work id, nick name and title, all from the
				// server reply.
				String savePath = MyApplication.musicPath+File.separator+worksBean.getWorks_id()+"-"+worksBean.getNick_name()+"-"+worksBean.getWork_title()+"."+suffix;
				File sdFile = new File(savePath);
				try {
					// Because nick name and title are server text, the canonical target must stay
					// inside the music folder; otherwise the IOException goes to the catch below
					// and nothing is copied.
					if(!isInsideFolder(new File(MyApplication.musicPath+File.separator), sdFile)){
						throw new IOException("invalid file name: "+savePath);
					}
					FileInputStream fis = new FileInputStream(file);
					FileOutputStream fos = new FileOutputStream(sdFile);
					// Copies in 2048-byte chunks until read returns -1 at end of file.
					byte[]buf = new byte[2048];
					while(true){
						int num = fis.read(buf);
						if(num == -1){
							break;
						}
						fos.write(buf,0,num);
					}
					fos.close();
					fis.close();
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
				AbToastUtil.showToast(PlayHomeActivity.this,error.getMessage());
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
	 * Compares canonical paths, which resolve ".." parts and links. The trailing separator stops a
	 * sibling such as "/sd/music2/a" from passing as inside "/sd/music".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if(!folderPath.endsWith(File.separator)){
			folderPath += File.separator;
		}
		return filePath.startsWith(folderPath);
	}

	/**
	 * Description:请求送赞
	 */
	private void request_flower(){
		AbLogUtil.d("flower","开始送赞");
		if(HttpUtils_2.checkNetWork(this)){
			AbRequestParams params = new AbRequestParams();
			// Sends the work id and the logged-in user id; the server reply says whether the like
			// now stands.
			params.put("work_id",worksBean.getWorks_id());//作品id
			params.put("user_id",getLocalUserId());//登录人id
			String url = "http://203.0.113.10/music/app/works/flowers/save/";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject.getString("result").equals("success")){
							boolean loved = jsonObject.getBoolean("love");
							if(loved){
								myToast("谢谢亲的赞");
								// The count shown comes from the count loaded with the details
								// plus one when liked, e.g. a loaded count of 5 shows 6 after
								// liking and 5 after unliking; worksBean itself is not changed.
								tv_loves_count.setText(worksBean.getFlowerCount()+1+"");
								iv_love.setImageResource(R.drawable.loved);
								love = true;
							}else{
								love = false;
								iv_love.setImageResource(R.drawable.love);
								tv_loves_count.setText(worksBean.getFlowerCount()+"");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onStart() {
					// Same per-request loading dialog pattern as request_favorite, dismissed in
					// onFinish.
					mLoading = RefreshDialog.createLoadingDialog(PlayHomeActivity.this);//创建自定义的Loading对话框
					mLoading.show();
				}
				@Override
				public void onFinish() {
					mLoading.dismiss();
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayHomeActivity.this,error.getMessage());
				}
			});			
		}
	}

	/**
	 * Description:加载歌词，本地不存在时开线程下载歌词文件
	 */
	public void loadLyric()
	{
		// The local file name is the part of the lyric path after its last "/", e.g.
		// "lrc/x/song.lrc" becomes lrcPath/song.lrc.
		File lyricfile = new File(MyApplication.lrcPath+"/"+worksBean.getLyrics().substring(worksBean.getLyrics().lastIndexOf("/")+1));
		System.out.println(lyricfile.exists());
		if(!lyricfile.exists()){
			System.out.println("开始下载");
			// The manager is created just before the task because doInBackground reads it from
			// this field.
			mLyricDownloadManager = new LyricDownloadManager(this);
			new LyricDownloadAsyncTask().execute("http://203.0.113.10/music"+File.separator+worksBean.getLyrics());
		}else{
			System.out.println("歌词文件已存在");
			mLyricLoadHelper.loadLyric(MyApplication.lrcPath+"/"+worksBean.getLyrics().substring(worksBean.getLyrics().lastIndexOf("/")+1));
		}
	}

	/**
	 * Description:开启动态运行的后台服务
	 */
	public void startMusicService(){
		// The receiver is registered before startService so the service's broadcast cannot arrive
		// before anyone listens for it.
		register();
		AbLogUtil.d("haha", "&&&&"+worksBean.getPath());
		Intent intent_service = new Intent(this,MediaService.class);
		intent_service.setAction(MEDIA_BROADCAST_ACTION);
		// The stream URL reaches the service as the "url" extra of the start intent.
		intent_service.putExtra("url", "http://203.0.113.10/music/"+worksBean.getPath());
		startService(intent_service);
	}

	/* 
	* 设置轮播图（加载轮播图片）
	*/
	public void getPhotos(){
		// The pager calls this back for each page; every page gets a new full-width ImageView with
		// a 4:3 height.
		viewPager.setOnGetView(new TagViewPager.OnGetView() {
			@Override
			public View getView(ViewGroup container, int position) {
				ImageView iv = new ImageView(PlayHomeActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);//填充满ImageView
				ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
				layoutParams.width = CommonUtil.getScreenWidth(PlayHomeActivity.this);
				layoutParams.height = layoutParams.width*3/4;
				iv.setLayoutParams(layoutParams);//ImageView设置控件大小
				// With no photos the single page shows the default cover, matching the page count
				// of 1 set below.
				if(worksBean.getPhotos() != null && worksBean.getPhotos().size()>0){
					ImageLoader.getInstance().displayImage("http://203.0.113.10/music/"+worksBean.getPhotos().get(position).getPath(), iv,MyDisplayImage.getHomeAdsImage());
				}else{
					iv.setImageResource(R.drawable.default_cover);
				}
				container.addView(iv);
				// Each page is tagged "users" plus its index and clicks go to onClick.
				iv.setTag("users"+position);
				iv.setOnClickListener(PlayHomeActivity.this);//轮播图设置监听
				return iv;
			}
		});
		if(worksBean.getPhotos() == null || worksBean.getPhotos().size() == 0){
			// At least one page is always requested so the pager is never empty.
			viewPager.setAdapter(1);
		}else{
			viewPager.setAdapter(worksBean.getPhotos().size());
		}
	}

	/**Description:初始化用户信息*
	 */
	public void getUserInfo(){
		@SuppressLint("InflateParams") View itemView = mInflater.inflate(R.layout.layout_play_home_item2, null);
		CircleImageView1 image = (CircleImageView1) itemView.findViewById(R.id.avatar);
		// Points the shared name, type and sex fields at the inflated item, so later writes to
		// them update this item instead of the main layout.
		tv_nick_name = (TextView) itemView.findViewById(R.id.tv_nick_name);
		tv_user_type = (TextView) itemView.findViewById(R.id.tv_user_type);
		iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);
		btn_attention = (Button) itemView.findViewById(R.id.btn_attention);
		btn_attention.setOnClickListener(this);
		btn_send_message = (Button) itemView.findViewById(R.id.btn_send_message);
		btn_send_message.setOnClickListener(this);
		btn_download = (Button) itemView.findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(worksBean.getImage()), image,MyDisplayImage.getHomeAdsImage());	
		tv_nick_name.setText(worksBean.getNick_name());
		tv_user_type.setText(worksBean.getType_name());
		if(worksBean.getSex().equals("男")){
			iv_sex.setImageResource(R.drawable.male);
		}else{
			iv_sex.setImageResource(R.drawable.female);
		}
		// Attention is a string field compared with "true", and it is checked only for logged-in
		// users; otherwise the button keeps its default text.
		if(isLogin() && worksBean.getAttention().equals("true")){//需要登录之后才进行判断是否关注了作品用户
			/**
			 * 登录后进行判断，
			 * true表示已关注，false表示未关注
			 */
			btn_attention.setText(R.string.attention_cancel);
			attention = true;
		}
		ll_mainhomehead_add.addView(itemView);
	}

	/**
	 * Description:初始化送花人数
	 */
	public void getFlowerInfo(){
		@SuppressLint("InflateParams") View flowerView = mInflater.inflate(R.layout.layout_play_home_item3, null);
		GridView lv_flower_users = (GridView) flowerView.findViewById(R.id.lv_flower_users);
		System.out.println("送花人个数"+worksBean.getFlowerUsers().size());
		// The flower users from worksBean fill a grid that is appended to the header container.
		flowerUsersAdapter = new FlowerUsersAdapter(this,worksBean.getFlowerUsers());
		lv_flower_users.setAdapter(flowerUsersAdapter);
		ll_mainhomehead_add.addView(flowerView);
	}

	/**
	 * Description:根据作品ID设置评论
	 */
	public void getComments(){
		AbLogUtil.d("comments","!!!!"+commentsView);
		//移除原来的评论布局
		if(commentsView != null){
			ll_mainhomehead_add.removeView(commentsView);
		}
		commentsView = mInflater.inflate(R.layout.layout_play_home_item4, null);
		lv_comment = (ListView) commentsView.findViewById(R.id.lv_comment);
		tv_comments_count = (TextView) commentsView.findViewById(R.id.tv_comments_count);
		tv_comments_count.setText("总共"+commentsBean.getCommentCount()+"条评论");
		//新数据加入后清空，避免重复添加
		List<CommentsUsers> newCommentUsers = commentsBean.getPd();
		// The new page is appended to the running list and then cleared from the bean, so calling
		// again with the same bean does not add it twice.
		if(newCommentUsers != null && newCommentUsers.size() > 0){
			commentUsers.addAll(newCommentUsers);
			newCommentUsers.clear();
		}
		CommentsAdapter commentsAdapter = new CommentsAdapter(this,commentUsers);
		lv_comment.setAdapter(commentsAdapter);
		ListViewUtil.setListViewHeightBasedOnChildren(lv_comment);
		ll_mainhomehead_add.addView(commentsView);
		commentsAdapter.notifyDataSetChanged();
	}

	public View addBottomView()
	{
		View view = new View(this);
		// A 60 px black spacer that spans the parent's width; it is returned and not added here.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60);
		view.setLayoutParams(layoutParams);
		view.setBackgroundColor(Color.BLACK);
		return view;
	}

	public void addSeparatorView()
	{
		View view = new View(this);
		// A 1 px full-width gray line appended straight to the header container.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(layoutParams);
		view.setBackgroundColor(getResources().getColor(R.color.bg_gray));
		ll_mainhomehead_add.addView(view);
	}

	//注册Service的广播接收器
	BroadcastReceiver mServiceReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// One-shot receiver: it unregisters itself before binding, so later broadcasts with
			// the same action do not bind again.
			unregister();//取消接收消息
			connect();
		}
	};

	//注册广播接收者（检测Service是否已经开启了）
	private void register(){
		IntentFilter filter = new IntentFilter(MEDIA_BROADCAST_ACTION);
		// 注册广播
		registerReceiver(mServiceReceiver, filter);
		is_register = true;
	    }

	//取消注册广播接受者
	private void unregister(){
		unregisterReceiver(mServiceReceiver);
		is_register = false;
	}

	//绑定Service
	private void connect(){
		Intent intent = new Intent(this,MediaService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the returned flag drives
		// disconnect.
		is_bind = bindService(intent, mConnection, BIND_AUTO_CREATE);
	}

	//取消绑定Service
	private void disconnect(){
		if(mConnection != null && is_bind){
			unbindService(mConnection);
			is_bind = false;
		}
	}

	//连接绑定Service
	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("haha", "<-----onServiceDisconnected---->");
			// Clears the page-pause flag on the binder that was connected.
			mMediaBinder.setCurrentPagePause(false);
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("haha", "onServiceConnected---->");
			// Once connected the activity listens for media events, clears the page-pause flag,
			// starts playback, and then syncs the button and progress and starts the tick loop.
			mMediaBinder = (MediaService.MediaBinder) service;
			mMediaBinder.addOnMediaChangeListener(PlayHomeActivity.this);
			mMediaBinder.setCurrentPagePause(false);//设置当前页面可播放
			mMediaBinder.play();//播放
			changeInfo();
			startHandlerProgress();
		}

	};

	private void startHandlerProgress(){
		// Posts one message 0 only while audio is playing; handleMessage then keeps rescheduling
		// itself every second.
		if(mMediaBinder!=null && mMediaBinder.isPlaying()){
			mHandler.sendEmptyMessage(0);
		}
	}

	private void stopHandlerProgress()
	{
		// Removing the pending message 0 ends the self-rescheduling loop.
		mHandler.removeMessages(0);
	}

	private void changeInfo()
	{
		changeButton();
		changeProgress();
	}

	private void changeButton()
	{
		if(mMediaBinder!=null){
			if(mMediaBinder.isPlaying())
			{
				iv_play_pause.setImageResource(R.drawable.pause2);
			}
			else
			{
				iv_play_pause.setImageResource(R.drawable.play_music);
			}
		}
	}

	private void changeProgress()
	{
		if(mMediaBinder!=null)
		{
			// The duration also becomes the seek bar maximum, so progress and max are both in the
			// service's millisecond units.
			changeDuration(mMediaBinder.getDuration());
			// While the user drags, only the duration is refreshed; the position and the lyric
			// time wait for onStopTrackingTouch.
			if(!isTrackingTouch)
			{
				changeCurrent(mMediaBinder.getCurrentPosition());
				mLyricLoadHelper.notifyTime(mMediaBinder.getCurrentPosition());
			}
		}
	}

	private void changeDuration(int duration)
	{
		duration_tv.setText(getStrTime(duration));
		musicProgress.setMax(duration);
	}

	private void changeCurrent(int current)
	{
		position_tv.setText(getStrTime(current));
		musicProgress.setProgress(current);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar://设置用户头像
			// Cases that read worksBean return early until the details reply has arrived.
			if(worksBean == null) break;//作品详情还没加载
			Bundle userBundle = new Bundle();
			userBundle.putString("user_id",worksBean.getUser_id());
			CommonUtil.gotoActivityWithDataForResult(this,UserInfoActivity.class,userBundle,REQUEST_CODE_ATTENTION,false);
			break;
		case R.id.tv_back://返回按钮
			finish();
			break;
		case R.id.tv_more:
			popWindow.showPopupWindow(tv_more);
			break;
		case R.id.iv_love:
			if(worksBean == null) break;//作品详情还没加载
			//判断是否登录
			if(isLoginAndToLogin()){
				//判断是否赞过
				if(love){
					AbDialogUtil.showAlertDialog(PlayHomeActivity.this, "送赞", "确定取消赞？",
							new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							request_flower();
						}
						@Override
						public void onNegativeClick() {
						}
					});
				}else{
					request_flower();
				}
			}
			break;
		case R.id.iv_comments:
			if(worksBean == null) break;//作品详情还没加载
			Bundle comment_bundle = new Bundle();
			comment_bundle.putString("works_id",works_id);
			comment_bundle.putInt("comments_count",worksBean.getCommentsCount());
			CommonUtil.gotoActivityWithData(this, WorkCommentsActivity.class,comment_bundle,false);
			break;
		case R.id.iv_previous:
			// Skipping unbinds first; the service is bound again only after the new details reply
			// restarts it and its broadcast arrives.
			disconnect();//取消绑定
			request_previous();
			break;
		case R.id.iv_play_pause:
			if(mMediaBinder!=null){
				if(mMediaBinder.isPlaying())
				{
					// The page-pause flag is set before pausing, which separates a user pause from
					// other stops; play clears nothing here, while onServiceConnected resets it.
					mMediaBinder.setCurrentPagePause(true);	
					mMediaBinder.pause();
				}
				else
				{
					AbLogUtil.d("haha", "继续播放");
					mMediaBinder.play();
				}
			}
			break;
		case R.id.iv_next:
			disconnect();//取消绑定
			request_next();
			break;
		case R.id.iv_favorite:
			if(worksBean == null) break;//作品详情还没加载
			//判断是否登录
			if(isLoginAndToLogin()){
				//已收藏，确认后取消收藏
				if(favorite){
					AbDialogUtil.showAlertDialog(PlayHomeActivity.this, "收藏", "确定不再收藏？",
							new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							request_favorite();
						}
						@Override
						public void onNegativeClick() {
						}
					});
				}else{
					//没有收藏，做收藏作品请求
					request_favorite();
				}
			}
			break;
		case R.id.iv_present:
			if(isLoginAndToLogin()){
				Bundle bundle = new Bundle();
				bundle.putString("user_id",worksBean.getUser_id());
				CommonUtil.gotoActivityWithData(this, GiftActivity.class,bundle,false);
			}
			break;
		case R.id.iv_download:
			if(isLoginAndToLogin()){
				request_download();
			}
			break;
		case R.id.iv_share:
			share();
			break;
		case R.id.btn_send_message:
			if(isLoginAndToLogin()){
				Bundle bundle = new Bundle();
				bundle.putString("user_id",worksBean.getUser_id());
				CommonUtil.gotoActivityWithData(this, MessageActivity.class,bundle,false);
			}
			break;
		default:
			break;
		}
	}

	
/**
 * Description:跳转到礼物页面
 */	
	public void gotoGift(){
		if(worksBean == null) return;//作品详情还没加载
		//判断是否登录
		if(isLoginAndToLogin()){
			Bundle bundle = new Bundle();
			bundle.putString("user_id",worksBean.getUser_id());
			CommonUtil.gotoActivityWithData(this, GiftActivity.class,bundle,false);
		}
	}

	public void gotoDownload(){
		if(worksBean == null) return;//作品详情还没加载
		//判断是否登录
		if(isLoginAndToLogin()){
			request_download();
		}
	}

	public void gotoFavorite(){
		if(worksBean == null) return;//作品详情还没加载
		//判断是否登录
		if(isLoginAndToLogin()){
			//已收藏，确认后取消收藏
			if(favorite){
				AbDialogUtil.showAlertDialog(PlayHomeActivity.this, "收藏", "确定不再收藏？",
						new AbAlertDialogFragment.AbDialogOnClickListener() {
					@Override
					public void onPositiveClick() {
						request_favorite();
						popWindow.tv_favorite.setText("收藏");
					}
					@Override
					public void onNegativeClick() {
					}
				});
			}else{
				//没有收藏，做收藏作品请求
				request_favorite();
			}	
			popWindow.tv_favorite.setText("取消收藏");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Ticks run only while the page is in the foreground; onPause stops them and onResume
		// restarts them if audio is playing.
		startHandlerProgress();
	}
	@Override
	public void onPause() {
		super.onPause();
		stopHandlerProgress();
	}
	@Override
	protected void onDestroy() {
		// Whether audio is playing is read before the listener is removed and the service unbound.
		boolean isplaying = false;
		if(mMediaBinder != null){
			isplaying = mMediaBinder.isPlaying();
			mMediaBinder.removeOnMediaChangeListener(this);//不再接收播放回调
		}
		disconnect();
		// Covers the case where the activity closes before the service broadcast arrived, so the
		// receiver does not outlive the activity.
		if(is_register){//服务的广播还没到
			unregister();
		}
		AbLogUtil.d("haha","destory"+isplaying);
		// The service is stopped only when nothing is playing, so running playback continues after
		// this page closes.
		if(!isplaying){
			Intent intent = new Intent(this,MediaService.class);
			stopService(intent);
		}
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) 
	{
		// Refreshes the progress, then schedules the next tick in 1000 ms; only
		// stopHandlerProgress breaks the loop.
		changeProgress();
		mHandler.sendEmptyMessageDelayed(0, 1000);
		return true;
	}

	//实现接口的函数
	@Override
	public void onMediaPlay() {
		// Shows the info bar that next, previous and onActivityResult hid while the new work
		// loaded.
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
		stopHandlerProgress();
		changeButton();
		// On completion the position label and the seek bar go back to 0 while the duration stays
		// shown.
		changeCurrent(0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags update the label here; ticks already set it through changeCurrent.
		if(fromUser){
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
		// The thumb value is sent as the seek position in the same units as the maximum set from
		// getDuration, and the lyrics jump to the same time.
		mMediaBinder.seek(seekBar.getProgress());
		mLyricLoadHelper.notifyTime(seekBar.getProgress());
	}

	/**
	 * Formats milliseconds as mm:ss, e.g. 125000 gives 125 s, then 2 min 5 s and "02:05", and
	 * 59999 gives "00:59". Minutes are not capped, so 6000000 gives "100:00".
	 */
	public String getStrTime(int time){
		String strTime = "";
		int min,sec;
		sec = time/1000;
		if(sec < 60){
			min = 0;
		}else{
			min = sec/60;
			sec = sec%60;
		}
		if(min < 10){
			strTime += "0"+min+":";
		}else{
			strTime += min+":";
		}
		if(sec < 10){
			strTime += "0"+sec;
		}else{
			strTime += sec;
		}
		return strTime;
	}

	/**
	 * Description:分享
	 */
	public void share() {
		if(worksBean == null) return;//作品详情还没加载
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(getString(R.string.share));
		
		// The same share page URL is used both as the title link and as the shared link.
		String url = "http://203.0.113.10/music/app/share/work_share/"+worksBean.getWorks_id();
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText("我分享了"+worksBean.getNick_name()+"的一首<<"+worksBean.getWork_title()+">>,快来听一听吧");
		// The first photo becomes the share image; works without photos are shared with no image.
		if(worksBean.getPhotos() != null && worksBean.getPhotos().size()>0){//没有图片的作品不带图片
			oks.setImageUrl("http://203.0.113.10/music"+File.separator+worksBean.getPhotos().get(0).getPath());
		}
		oks.setUrl(url);
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(this);
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent, as when the user page closes with no data, leaves the current work
		// playing.
		if(requestCode == REQUEST_CODE_ATTENTION && data != null){
			// Switching works here follows the next and previous pattern: unbind, replace and
			// cache the id, hide the info bar, count a hit and reload the details.
			disconnect();
			works_id = data.getStringExtra("work_id");
			AbSharedUtil.putString(this, "pre_worksId",works_id);
			ll_play_info.setVisibility(View.INVISIBLE);//重新加载数据之前先隐藏播放信息栏
			request_hits();
			request_works_info();
		}
	}

	/**
	 * Description:歌词下载异步任务，用于下载歌词
	 */
	class LyricDownloadAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			System.out.println("歌词下载地址"+params[0]);
			// Runs off the main thread; the returned string is passed on in onPostExecute.
			return mLyricDownloadManager.fetchLyricContent(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			System.out.println("下载歌词完毕");
			// Runs on the main thread and hands the download result to the same helper method that
			// loadLyric uses for a file already on disk.
			mLyricLoadHelper.loadLyric(result);//加载下载好的本地歌词文件
		}
	}

	/**
	 * Description:歌词监听事件
	 */
	private LyricLoadHelper.LyricListener mLyricListener = new LyricLoadHelper.LyricListener() {
		@Override
		public void onLyricLoaded(List<LyricSentence> lyricSentences,int index) {
			//把加载好的歌词集合交给适配器处理
			if(lyricSentences != null){
				Log.i("PlayActivity", "onLyricLoaded--->歌词句子数目="+lyricSentences.size()+",当前句子索引="+index);
				mLyricAdapter.setLyric(lyricSentences);
				mLyricAdapter.setCurrentSentenceIndex(index);
				mLyricAdapter.notifyDataSetChanged();
			}
		}
		@SuppressLint("NewApi") 
		@Override
		public void onLyricSentenceChanged(int indexOfCurSentence) {
			Log.i("PlayActivity", "onLyricSentenceChanged--->当前句子索引="+indexOfCurSentence);
			mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
			mLyricAdapter.notifyDataSetChanged();
			mLrcListView.smoothScrollToPosition(indexOfCurSentence);
			// From index 2 on, the line before the current one is scrolled to the top, e.g. index
			// 5 selects 4, so one line of context stays above the current line.
			if(indexOfCurSentence>=2){
				mLrcListView.setSelection(indexOfCurSentence-1);
			}
		}
	};
}
