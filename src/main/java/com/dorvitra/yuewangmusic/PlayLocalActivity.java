/*
 * Plays a work from the app's music download folder and shows its details, photos, lyrics and like
 * and favorite state fetched from the server. onCreate lists the downloaded file names, reads the
 * starting path and work id from the launch intent, and calls request_works_info, which starts
 * playback at once and fills the screen when the details response arrives. Playback through
 * MediaService follows a fixed order: a broadcast receiver is registered, the service is started
 * with the path, the service's broadcast triggers bindService, and onServiceConnected plays and
 * starts a one-second Handler loop that refreshes the progress bar and lyric line. Next and
 * previous walk the file-name list by the id before the first dash and wrap at either end.
 */
package com.dorvitra.yuewangmusic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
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
import android.os.Handler.Callback;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;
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
import com.dorvitra.yuewangmusic.util.FileUtil;
import com.dorvitra.yuewangmusic.util.ListViewUtil;
import com.dorvitra.yuewangmusic.util.LyricDownloadManager;
import com.dorvitra.yuewangmusic.util.LyricLoadHelper;
import com.dorvitra.yuewangmusic.util.LyricLoadHelper.LyricListener;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;
import com.dorvitra.yuewangmusic.view.PlayMusicMorePopWindow;
import com.dorvitra.yuewangmusic.view.TagViewPager;
import com.dorvitra.yuewangmusic.view.TagViewPager.OnGetView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 描述:播放本地音乐的界面. 
 */
public class PlayLocalActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener,OnMediaChangeListener,Callback {
	/**
	 * Request code for opening the author's profile from the avatar; onActivityResult reacts only
	 * to this code with non-null data and reads the chosen work's "work_id".
	 */
	private static final int REQUEST_CODE_ATTENTION = 1;

	private ListView lv_comment = null;
	private View headView = null;
	

	private TagViewPager viewPager = null;// 作品图片的ViewPager
    
	/**
	 * True from onStartTrackingTouch until onStopTrackingTouch; while set, changeProgress leaves
	 * the bar, time text and lyric position alone so the timer does not pull the thumb away from
	 * the user's finger.
	 */
	boolean isTrackingTouch = false;//是否正在拖动
	private TextView duration_tv;//总时间
	private TextView position_tv;//当前播放时间
	
	private SeekBar musicProgress;//播放进度条
	
	/**
	 * Filter action for the receiver that waits for the service to be ready; the start intents in
	 * both startMusicService methods carry the same string as their action.
	 */
	final String MEDIA_BROADCAST_ACTION = "com.dorvitra.yuewangmusic.PlayActivity";
	private  ListView mLrcListView;//歌词列表
	private  ImageView iv_play_pause,iv_next,iv_previous;
	private  LinearLayout ll_play_info,ll_play_title,ll_mainhomehead_add,ll_gift,ll_flower,ll_comment,ll_share;
    private  RelativeLayout rl_icon_all,rl_icon2,rl_icon3;
	private TextView tv_more,tv_back,tv_work_title;
	/**
	 * Background alpha of the title bar on the 0 to 255 scale, applied once in initHeadView, so
	 * the bar stays mostly see-through over the photos.
	 */
	private int alpha = 30;
	Handler mHandler;
	/**
	 * Id of the work now shown; it is matched against the part of each downloaded file name before
	 * the first dash and appended to the details and hits URLs.
	 */
	private String works_id; 
	Intent intent;
	private Button btn_attention,btn_send_message,btn_download;
	private ImageView iv_love,iv_comments,iv_present,iv_download,iv_share,iv_favorite;
	private CircleImageView1  avatar;
	private TextView tv_user_type,tv_nick_name,tv_loves_count,tv_comments_count;
	private ImageView iv_sex;
	/**
	 * Stays null until a details request succeeds, for example while offline, which is why the
	 * avatar, like, comments, favorite and share handlers test it first.
	 */
	private WorksBean worksBean;
	private FlowerUsersAdapter flowerUsersAdapter;
	private LyricAdapter mLyricAdapter;
	private CommentsBean commentsBean;
	/**
	 * Collects comment rows across calls to getComments; each call appends the bean's current page
	 * and the adapter is rebuilt over the whole list.
	 */
	private ArrayList<CommentsUsers> commentUsers = new ArrayList<CommentsUsers>();
	private View commentsView = null;
	private Dialog mLoading;
	/**
	 * Local mirrors of the server's attention, like and favorite flags; love and favorite are set
	 * from the details response only when logged in and then from each toggle response, and they
	 * decide whether a tap asks for confirmation first.
	 */
	private boolean attention = false;
	private boolean love = false;
	private boolean favorite = false;
	private String path;
	PlayMusicMorePopWindow popWindow;
	
	/**
	 * Singleton helper from getInstance; onCreate hands it mLyricListener, and the progress loop
	 * and the seek bar push playback times into it so it can report the current sentence.
	 */
	private static LyricLoadHelper mLyricLoadHelper;
	private  LyricDownloadManager mLyricDownloadManager;
	/**
	 * Names of the files in the music folder, read once in onCreate; each is expected in the
	 * id-nick-title.suffix form that request_download writes, and only the part before the first
	 * dash is compared.
	 */
	private ArrayList<String> mList= new ArrayList<String>();
	/**
	 * Checked by the next and previous branches of onClick: with both false the current binding is
	 * released before switching, and with the matching flag true the switch is refused with a
	 * toast.
	 */
	private boolean is_next_end = false;
	private boolean is_previous_end = false;
	/**
	 * Result of the last bindService call; disconnect unbinds only while it is true, so a second
	 * unbind is not attempted.
	 */
	private boolean is_bind = false;
	/**
	 * True between register and unregister; onDestroy uses it to drop the receiver when the
	 * service's broadcast has not arrived yet, since unregistering a receiver that is not
	 * registered throws.
	 */
	private boolean is_register = false;
	/**
	 * Source handed to the service as its "url" extra: a file in the music folder, or the server
	 * path of the work when no downloaded file matches the id.
	 */
	private String localPath;
	private int is_local;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		
		// The file list must be filled before request_works_info or a next or previous tap looks
		// up the current id in it.
		get_download_song();
		initviews();
		initHeadView();
		initListeners();
		// The handler runs handleMessage on the main thread; it must exist before the service
		// connects, because onServiceConnected and onResume start the progress loop through it.
		mHandler = new Handler(this);
		intent = getIntent();
		localPath = intent.getStringExtra("local_path");
		works_id = intent.getStringExtra("works_id");
		// Saved only when the launch intent carries an id; the same key is rewritten when a work
		// is picked on the profile screen.
		if(works_id!=null){
			AbSharedUtil.putString(PlayLocalActivity.this, "pre_worksId", works_id);  
		}
		
		// The listener is set before the first request so lyrics loaded from that response reach
		// mLyricAdapter.
		mLyricLoadHelper = LyricLoadHelper.getInstance();
        mLyricLoadHelper.setLyricListener(mLyricListener);
		request_works_info();
	}
	/**
	 * Binds the author row and the more button, and creates the pop-up menu whose favorite label
	 * the details and favorite code update later.
	 */
	@SuppressLint("NewApi")
	private void initviews(){
		popWindow = new PlayMusicMorePopWindow(this);
		avatar = (CircleImageView1) findViewById(R.id.avatar);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		iv_love = (ImageView) findViewById(R.id.iv_love);
		tv_loves_count = (TextView) findViewById(R.id.tv_loves_count);
		iv_comments = (ImageView) findViewById(R.id.iv_comments);
		tv_comments_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_more = (TextView) findViewById(R.id.tv_more);
	}
	
	private void initHeadView(){
		viewPager = (TagViewPager) findViewById(R.id.tagViewPager);
		tv_work_title = (TextView) findViewById(R.id.tv_work_title);
		
		ll_play_title = (LinearLayout) findViewById(R.id.ll_play_title);
		
		ll_play_title.getBackground().setAlpha(alpha);
		// Title, info bar and lyric list are brought in front of the photo pager so they stay
		// visible over the auto-advancing pages.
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
		
		mLrcListView = (ListView) findViewById(R.id.lyricshow);
		// The lyric adapter starts empty; mLyricListener fills it and moves its highlighted
		// sentence.
		mLyricAdapter = new LyricAdapter(this);
		mLrcListView.setAdapter(mLyricAdapter);
		mLrcListView.bringToFront();

		initTagViewPager();
	}
	
	/**
	 * 添加监听器
	 */
	private void initListeners() {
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
	
	/**
	 * 初始化TagViewPager
	 */
	private void initTagViewPager(){
		viewPager.init(R.drawable.tagvewpager_point01, R.drawable.tagvewpager_point02,
				14, 5, 2, 20);
		// Pages advance by themselves every 5000 ms.
		viewPager.setAutoNext(true, 5000);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth(this);
		// The pager fills the screen width with a 4:3 shape; a 1080-pixel-wide screen gives 1080 *
		// 3 / 4 = 810 pixels of height.
		layoutParams.height = layoutParams.width * 3 / 4;
		viewPager.setLayoutParams(layoutParams);
	}



	/**
	 * 请求下一首歌曲的信息
	 */
	private void request_next(){
		
		// Finds the entry whose id part equals works_id and moves to the next entry, or back to
		// the first when the match is the last; with names [7-a, 9-b, 12-c] and works_id "12" the
		// match is at index 2, so index 0 gives id "7". When nothing matches, or the list is
		// empty, works_id and localPath keep their values and the same source is started again.
		for(int i = 0;i<mList.size();i++){
			String [] fileName = mList.get(i).split("-");
			if(fileName[0].equals(works_id)){
				if(i<mList.size()-1){
					i++;
					works_id = mList.get(i).split("-")[0];
					localPath = MyApplication.musicPath+File.separator+mList.get(i);
					break;
				}
				if(i==mList.size()-1){
					i=0;
					works_id = mList.get(i).split("-")[0];
					localPath = MyApplication.musicPath+File.separator+mList.get(i);
					break;
				}
			}
		}

		request_works_info_local();
	}
	
	
	
	/**
	 * 请求上一首歌曲的信息
	 */
	private void request_previous(){
		// Mirror of request_next: a match moves one entry back and the first entry wraps to the
		// last; from [7-a, 9-b, 12-c] with id "7", index 0 becomes 2 and the id "12". The wrap
		// branch has no break, but setting i to the last index ends the loop at its next
		// increment, so no further entry is checked.
		for(int i = 0;i<mList.size();i++){
			String [] fileName = mList.get(i).split("-");
			if(fileName[0].equals(works_id)){
				if(i>0){
					i--;
					works_id = mList.get(i).split("-")[0];
					localPath = MyApplication.musicPath+File.separator+mList.get(i);
					break;
				}
				if(i==0){
					i=mList.size()-1;
					works_id = mList.get(i).split("-")[0];
					localPath = MyApplication.musicPath+File.separator+mList.get(i);
				}
			}
		}

		request_works_info_local();
	}
	
	
	
	private void get_download_song(){
		// A null result, such as a missing folder, leaves mList empty, which makes next and
		// previous replay the current source.
		File[] files = FileUtil.getListFile(MyApplication.musicPath);
		if(files!=null){
			for(int i = 0;i< files.length;i++){
				mList.add(files[i].getName());
			}
		}
	}
	private void request_works_info() {
		// The service is started before any network check, so the local file plays even offline;
		// only the work details depend on the request. A work without a downloaded file (picked
		// on the user info screen) plays from the server once its details have come.
		if(localPath!=null){
			startMusicService_local();
		}
		// Offline, the request is skipped entirely, so worksBean stays null and the header keeps
		// its layout defaults while a local file still plays.
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			// Logged-out users send an empty user_id, and their love and favorite flags are not
			// read from the response below.
			if(isLogin()){
				params.put("user_id",getLocalUserId());
			}else{
				params.put("user_id","");
			}
			
			String url = "http://203.0.113.10/site/app/works/view/"+works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayLocalActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Any result other than "success" is ignored without a message and
						// malformed JSON is only printed; the screen then keeps its previous
						// details.
						if (jsonObject.getString("result").equals("success")) {
							 JSONObject resultObject = jsonObject.getJSONObject("pd");
							// The "pd" object is mapped onto WorksBean by Gson, after which
							// getPhotos rebuilds the pager for this work.
							worksBean = gson.fromJson(resultObject.toString(), WorksBean.class);
							getPhotos();
							tv_work_title.setText(worksBean.getWork_title());
							ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(worksBean.getImage()),
									avatar,MyDisplayImage.getHomeAdsImage());
							tv_nick_name.setText(worksBean.getNick_name());
							// The sex field is compared with a fixed string; any other value,
							// including an empty one, shows the female icon.
							if(worksBean.getSex().equals("男")){
								iv_sex.setImageResource(R.drawable.male);
							}else{
								iv_sex.setImageResource(R.drawable.female);
							}
							tv_user_type.setText(worksBean.getType_name());
							tv_comments_count.setText(worksBean.getCommentsCount()+"");
							tv_loves_count.setText(worksBean.getFlowerCount()+"");
							if(isLogin()){
								boolean love = worksBean.isLove();
								if(love){
									PlayLocalActivity.this.love = true;
									iv_love.setImageResource(R.drawable.loved);
								}else{
									PlayLocalActivity.this.love= false;
									iv_love.setImageResource(R.drawable.love);
								}
								
								boolean favorite = worksBean.isFavorite();
								if(favorite){
									PlayLocalActivity.this.favorite = true;
									popWindow.tv_favorite.setText("取消收藏");
								}else{
									PlayLocalActivity.this.favorite = false;
									popWindow.tv_favorite.setText("收藏");
								}
							}
							// Reached only when no downloaded file matched the id; the server path
							// from the response becomes the source, so this playback waits for the
							// network.
							if(localPath==null){
								localPath = "http://203.0.113.10/site/"+worksBean.getPath();
								startMusicService_local();
							}
							// Lyrics are loaded only when the work names a lyric path; otherwise
							// the list keeps the lines already shown.
							if (!TextUtils.isEmpty(worksBean.getLyrics())) {
								loadLyric();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayLocalActivity.this, error.getMessage());
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFinish() {
		
				}
			});
		}
	}
	
	private void request_works_info_local() {
		// The chosen file starts before any network check, as in request_works_info, so next and
		// previous also play offline; only the work details depend on the request.
		startMusicService_local();
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			if(isLogin()){
				params.put("user_id",getLocalUserId());
			}else{
				params.put("user_id","");
			}
			
			String url = "http://203.0.113.10/site/app/works/view/"+works_id;
			// Same request and parsing as request_works_info, except that the source is already a
			// file from mList, so no server fallback follows.
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayLocalActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {
							 JSONObject resultObject = jsonObject.getJSONObject("pd");
							worksBean = gson.fromJson(resultObject.toString(), WorksBean.class);
							getPhotos();
							tv_work_title.setText(worksBean.getWork_title());
							ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(worksBean.getImage()),
									avatar,MyDisplayImage.getHomeAdsImage());
							tv_nick_name.setText(worksBean.getNick_name());
							if(worksBean.getSex().equals("男")){
								iv_sex.setImageResource(R.drawable.male);
							}else{
								iv_sex.setImageResource(R.drawable.female);
							}
							tv_user_type.setText(worksBean.getType_name());
							tv_comments_count.setText(worksBean.getCommentsCount()+"");
							tv_loves_count.setText(worksBean.getFlowerCount()+"");
							if(isLogin()){
								boolean love = worksBean.isLove();
								if(love){
									PlayLocalActivity.this.love = true;
									iv_love.setImageResource(R.drawable.loved);
								}else{
									PlayLocalActivity.this.love= false;
									iv_love.setImageResource(R.drawable.love);
								}
								
								boolean favorite = worksBean.isFavorite();
								if(favorite){
									PlayLocalActivity.this.favorite = true;
									popWindow.tv_favorite.setText("取消收藏");
								}else{
									PlayLocalActivity.this.favorite = false;
									popWindow.tv_favorite.setText("收藏");
								}
							}
							if (!TextUtils.isEmpty(worksBean.getLyrics())) {
								loadLyric();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayLocalActivity.this, error.getMessage());
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFinish() {
		
				}
			});
		}
	}
	
	
	/**
	 * 收藏或者取消收藏
	 */
	private void request_favorite() {
		AbLogUtil.d("attention", "开始收藏或者取消收藏");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			params.put("user_id",getLocalUserId());
			// The work id comes from worksBean, which is why every caller checks that the details
			// are loaded before getting here.
			params.put("works_id",worksBean.getWorks_id());
			String url = "http://203.0.113.10/site/app/favorite/save/";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(PlayLocalActivity.this, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {
							
							// The response's "favorite" flag is the state after the toggle; only
							// adding shows a toast, and the menu label is left to the caller.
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
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayLocalActivity.this, error.getMessage());
				}
				
				@Override
				public void onStart() {
					// The dialog created at start is the one dismissed in onFinish through the
					// mLoading field, which request_flower also uses.
					mLoading = RefreshDialog.createLoadingDialog(PlayLocalActivity.this);
					mLoading.show();
				}
				
				@Override
				public void onFinish() {
					mLoading.dismiss();
				}

			});
		}
	}

	/**
	 * 更新歌曲播放次数
	 */
	private void request_hits() {
		// Reports one play of works_id; every callback is empty, so failures are neither shown nor
		// retried. It is called only when a work is picked on the profile screen.
		AbLogUtil.d("hits", "开始更新播放次数");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			
			String url = "http://203.0.113.10/site/app/works/hits/edit/"+works_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
				
				}

				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFinish() {
				}

			});
		}
	}
	
	private void request_download() {
		// The file is fetched by the HTTP helper and, on success, copied into the music folder
		// under a name built from id, nick name and title.
		String url = "http://203.0.113.10/site"+File.separator+worksBean.getPath();
		httpUtil.get(url, new AbFileHttpResponseListener(url) {
				@Override
				public void onStart() {
					myToast("已开始下载");
				}

				@Override
				public void onSuccess(int statusCode, File file) {
					String fileName = file.getName();
					// The suffix is everything after the last dot of the downloaded name: "x.mp3"
					// gives "mp3", and a name with no dot gives the whole name since lastIndexOf
					// returns -1.
					String suffix = fileName.substring(fileName.lastIndexOf(".")+1); // 后缀名
					// A saved name such as "12-Lin-Rain.mp3" starts with the id and a dash, which
					// is what next, previous and onActivityResult split on to find a work's file.
					String savePath = MyApplication.musicPath + File.separator + worksBean.getWorks_id()
							+ "-" + worksBean.getNick_name() + "-" + worksBean.getWork_title() + "." + suffix; // 文件保存路径
					File sdFile = new File(savePath);
					try {
						// Nick names and titles come from the server and may contain separators or
						// "..", so the resolved target must sit under the music folder; otherwise
						// the copy is refused and the exception only printed.
						if (!isInsideFolder(new File(MyApplication.musicPath), sdFile)) {
							throw new IOException("invalid file name: " + savePath);
						}
						FileInputStream fis = new FileInputStream(file);// 读入原文件
						FileOutputStream fos = new FileOutputStream(sdFile);
						// Copies in 2048-byte chunks until read returns -1 at the end of the file.
						byte[] buf = new byte[2048];
						int num;
						
						while((num=fis.read(buf))!=-1)
						{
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
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayLocalActivity.this, error.getMessage());
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onProgress(long bytesWritten, long totalSize) {

				}
			});

	}
	
	
	/**
	 * Resolves both paths canonically, which removes "." and ".." parts, and tests the target
	 * against the folder path plus a trailing separator. With folder /sd/music,
	 * "/sd/music/../x.mp3" becomes "/sd/x.mp3" and fails; the separator keeps "/sd/music2/a.mp3"
	 * from passing, and the folder itself fails too.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * 送赞接口
	 */
	private void request_flower() {
		AbLogUtil.d("flower", "开始送赞");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			params.put("work_id",worksBean.getWorks_id());
			params.put("user_id", getLocalUserId());
			String url = "http://203.0.113.10/site/app/works/flowers/save/";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {
							// The "love" flag is the state after the toggle. The shown count is
							// the loaded flower count plus one when liked and the loaded count
							// otherwise, with worksBean left unchanged; loaded with 7 and not
							// liked, a like shows 8 and a later unlike shows 7 again.
							boolean loved = jsonObject.getBoolean("love");
							if(loved){		
								myToast("谢谢亲的赞");
								tv_loves_count.setText(worksBean.getFlowerCount()+1+"");
								iv_love.setImageResource(R.drawable.loved);
								love=true;
							}else{
								love=false;
								iv_love.setImageResource(R.drawable.love);
								tv_loves_count.setText(worksBean.getFlowerCount()+"");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayLocalActivity.this, error.getMessage());
				}
				
				@Override
				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(PlayLocalActivity.this);
					mLoading.show();
				}
				
				@Override
				public void onFinish() {
					mLoading.dismiss();
				}

			});
		}
	}

	/**
	 * 加载歌词，本地不存在时先下载
	 */
    public void loadLyric(){
    	// The local lyric file keeps only the part of the lyric path after its last slash, so
    	// "upload/lrc/song.lrc" is looked up as "song.lrc" in the lyric folder; an existing file
    	// is loaded directly, otherwise it is fetched in the background.
    	File lyricfile = new File(MyApplication.lrcPath+"/"+worksBean.getLyrics().substring(worksBean.getLyrics().lastIndexOf("/")+1));
    	System.out.println(lyricfile.exists());
    	if(!lyricfile.exists()){
    		System.out.println("开始下载");
    		// A new download manager is made for each download and read by the task's background
    		// step.
    		mLyricDownloadManager = new LyricDownloadManager(PlayLocalActivity.this);
    		new LyricDownloadAsyncTask().execute("http://203.0.113.10/site"+File.separator+worksBean.getLyrics());
    	}else{
    		System.out.println("歌词文件已存在");
    		 mLyricLoadHelper.loadLyric(MyApplication.lrcPath+"/"+worksBean.getLyrics().substring(worksBean.getLyrics().lastIndexOf("/")+1));
    	}
    }
    /**
     * Runs the fetch off the main thread and hands its result to the lyric helper on the main
     * thread, where mLyricListener updates the list.
     */
    class LyricDownloadAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			System.out.println("歌词下载地址"+params[0]);
			return mLyricDownloadManager.fetchLyricContent(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			System.out.println("下载歌词完毕");
			 // Whatever fetchLyricContent returns is passed to the same loadLyric call that takes
			 // the local path above.
			 mLyricLoadHelper.loadLyric(result);
		}
    	
    }
    
	/**
	 * 启动MusicService服务
	 */
	public   void startMusicService(){
		register();
		AbLogUtil.d("haha", "&&&&"+ worksBean.getPath());
		Intent intent_service = new Intent(this,MediaService.class);
		intent_service.setAction("com.dorvitra.yuewangmusic.PlayActivity");
		System.out.println("-----------"+intent.getStringExtra("local_path"));
		intent_service.putExtra("url", intent.getStringExtra("local_path"));
		startService(intent_service);	
	}
	
	/**
	 * 启动MusicService服务
	 */
	public   void startMusicService_local(){
		// Registering comes before startService so that the service's ready broadcast finds a
		// receiver waiting.
		register();
		Intent intent_service = new Intent(this,MediaService.class);
		intent_service.setAction("com.dorvitra.yuewangmusic.PlayActivity");
		System.out.println("-----------"+intent.getStringExtra("local_path"));
		// localPath starts as the intent's path and is replaced by request_next,
		// request_previous and a work picked on the user info screen, so this plays the currently
		// selected file.
		intent_service.putExtra("url", localPath);
		startService(intent_service);	
	}
	
	/**
	 * 获取图片
	 */
	public void getPhotos() {
		// Pages are built on demand: each ImageView shows the photo at its position, or the
		// default cover when the work has no photos. The page count is the number of photos, or 1
		// so that a single cover page appears.
		viewPager.setOnGetView(new OnGetView() {

			@Override
			public View getView(ViewGroup container, int position) {
				ImageView iv = new ImageView(PlayLocalActivity.this);
				iv.setScaleType(ScaleType.FIT_XY);
				//设置控件大小
				ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
				layoutParams.width = CommonUtil.getScreenWidth(PlayLocalActivity.this);
				layoutParams.height = layoutParams.width * 3 / 4;
				iv.setLayoutParams(layoutParams);

				if(worksBean.getPhotos()!=null&&worksBean.getPhotos().size()>0){
					ImageLoader.getInstance().displayImage("http://203.0.113.10/site/"
							+ worksBean.getPhotos().get(position).getPath(), iv, MyDisplayImage.getHomeAdsImage());
				}else{
					iv.setImageResource(R.drawable.default_cover);
				}
				

				container.addView(iv);
				iv.setTag("users" + position);
				iv.setOnClickListener(PlayLocalActivity.this);
				return iv;
			}
		});
		if(worksBean.getPhotos()!=null&&worksBean.getPhotos().size()!=0){
			viewPager.setAdapter(worksBean.getPhotos().size());
		}else{
			viewPager.setAdapter(1);
		}
		
	}

	/**
	 * 显示作品作者的信息
	 */
	public void getUserInfo() {
		// Points tv_nick_name, tv_user_type and iv_sex at the inflated row's views, so later text
		// updates go to this row instead of the header ones.
		View itemView = mInflater.inflate(R.layout.layout_play_home_item2, null);
		CircleImageView1 image = (CircleImageView1)itemView.findViewById(R.id.avatar);
		tv_nick_name = (TextView) itemView.findViewById(R.id.tv_nick_name);
		tv_user_type = (TextView) itemView.findViewById(R.id.tv_user_type);
		iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);
		btn_attention = (Button) itemView.findViewById(R.id.btn_attention);
		btn_attention.setOnClickListener(this);
	    btn_send_message = (Button) itemView.findViewById(R.id.btn_send_message);
		btn_send_message.setOnClickListener(this);
		btn_download = (Button) itemView.findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);

		// 显示用户网络图片
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(worksBean.getImage()),
				image,MyDisplayImage.getHomeAdsImage());
		tv_nick_name.setText(worksBean.getNick_name());
		tv_user_type.setText(worksBean.getType_name());

		//性别
		if(worksBean.getSex().equals("男")){
			iv_sex.setImageResource(R.drawable.male);
		}else{
			iv_sex.setImageResource(R.drawable.female);
		}
		// Attention arrives as the string "true"; the cancel label and the flag are set only when
		// logged in, and neither is reset for other values.
		if(isLogin()&&worksBean.getAttention().equals("true")){
			btn_attention.setText(R.string.attention_cancel);
			attention = true;
		}
		ll_mainhomehead_add.addView(itemView);

	}

	/**
	 * 获取鲜花信息
	 */
	public void getFlowerInfo() {
		View flowerView = mInflater.inflate(R.layout.layout_play_home_item3, null);
		// Fills a grid with the users from the loaded work's flower list and appends it to the
		// same container as the author and comments blocks.
		GridView lv_flower_users = (GridView) flowerView.findViewById(R.id.lv_flower_users);
		System.out.println("送花人个数" + worksBean.getFlowerUsers().size());
		flowerUsersAdapter = new FlowerUsersAdapter(this, worksBean.getFlowerUsers());
		lv_flower_users.setAdapter(flowerUsersAdapter);
		ll_mainhomehead_add.addView(flowerView);
	}
	
	/**
	 * 获取评论信息
	 */
	public void getComments(){
		AbLogUtil.d("comments", "!!!!"+commentsView);
		// A previous comments view is removed first so repeated calls show a single block.
		if(commentsView!=null){
			ll_mainhomehead_add.removeView(commentsView);
		}
		commentsView = mInflater.inflate(R.layout.layout_play_home_item4, null);
		lv_comment = (ListView) commentsView.findViewById(R.id.lv_comment);
		tv_comments_count = (TextView) commentsView.findViewById(R.id.tv_comments_count);
		tv_comments_count.setText("总共"+commentsBean.getCommentCount()+"条评论");
		List<CommentsUsers> newCommentUsers = commentsBean.getPd();
		// The bean's page is moved into commentUsers and then cleared, so calling again with the
		// same bean adds nothing twice.
		if(newCommentUsers!=null&&newCommentUsers.size()>0){
			commentUsers.addAll(newCommentUsers);
			newCommentUsers.clear();
		}
		
		CommentsAdapter commentsAdapter = new CommentsAdapter(this, commentUsers);
        lv_comment.setAdapter(commentsAdapter);
        // The list is sized to fit all its rows, since it sits inside another layout.
        ListViewUtil.setListViewHeightBasedOnChildren(lv_comment);
		ll_mainhomehead_add.addView(commentsView);
		commentsAdapter.notifyDataSetChanged();
	}
	

	/**
	 * 添加尾部的View
	 * 
	 * @return
	 */
	public View addBottomView() {
		View view = new View(this);
		// A 60-pixel-high black spacer for the bottom of a list.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
		view.setBackgroundColor(Color.BLACK);
		return view;
	}

	/**
	 * 添加分割线
	 */
	public void addSeparatorView(){
		View view = new View(this);
		// A 1-pixel-high gray line appended to the same container as the author, flower and
		// comments blocks.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundColor(getResources().getColor(R.color.bg_gray));
		ll_mainhomehead_add.addView(view);
	}

	
	
	 
    
    /**
     * Called on every service start. The receiver waits for the service's broadcast on
     * MEDIA_BROADCAST_ACTION before binding, so the binder is only used once the service is ready.
     */
    private void register() {
        // 绑定Service的广播接收器
        IntentFilter filter = new IntentFilter(MEDIA_BROADCAST_ACTION);
        registerReceiver(mServiceReceiver, filter);
        is_register = true;
    }
    private void unregister() {
        // 解绑广播接收器
        unregisterReceiver(mServiceReceiver);
        // Callers keep this from running twice: the receiver calls it once on the broadcast, and
        // onDestroy only when is_register is still true.
        is_register = false;
    }
       BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver removes itself before binding, so each service start needs its own
            // register call, which startMusicService_local makes.
            unregister();
            // 进行连接后续操作，比如：信息的显示
            connect();
        }
    };
    
    
    private void connect() {
        // 绑定Service
        Intent intent = new Intent(this, MediaService.class);
         // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected follows
         // asynchronously.
         is_bind = bindService(intent, mConnection, Service.BIND_AUTO_CREATE);

    }
    private void disconnect() {
        // 解绑Service
        if (mConnection != null&&is_bind) {
        	// Unbinding before a track switch means the next ready broadcast binds again and
        	// onServiceConnected plays the new source.
        	unbindService(mConnection);
            is_bind = false;
        }
    }
    
    /**
     * Set in onServiceConnected and kept after unbinding; null only before the first connection,
     * which is why its uses test for null.
     */
    MediaService.MediaBinder mMediaBinder;
    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	// Runs when the service's process goes away, using the binder last received.
        	Log.d("haha", "<-----onServiceDisconnected---->");
            mMediaBinder.setCurrentPagePause(false);
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
    		Log.d("haha", "onServiceConnected---->");
            mMediaBinder = (MediaService.MediaBinder) service;
            
            // In order, this screen is registered as the media listener, the pause flag is
            // cleared, playback starts, the button and times are refreshed, and the one-second
            // loop starts if playing.
            mMediaBinder.addOnMediaChangeListener(PlayLocalActivity.this);
            
            mMediaBinder.setCurrentPagePause(false);
            mMediaBinder.play();
            changeInfo();
            startHandlerProgress();
        }
    };
    
	
	// 启动进度条更新
	private void startHandlerProgress() {
		// The loop starts only while playing; sending what 0 runs handleMessage, which then
		// reschedules itself.
		if (mMediaBinder != null&&mMediaBinder.isPlaying()) {
			mHandler.sendEmptyMessage(0);
		};
	}

	// 停止进度条更新
	private void stopHandlerProgress() {
		// Removing every pending what 0 message ends the loop, because handleMessage only runs
		// from a queued message.
		mHandler.removeMessages(0);
	}

	private void changeInfo() {
		changeButton();
		changeProgress();
	}
	
	// 改变播放和暂停图标
	private void changeButton() {
		if(mMediaBinder!=null){
			if (mMediaBinder.isPlaying()) {
				iv_play_pause.setImageResource(R.drawable.pause2);
	        }else {
	        	iv_play_pause.setImageResource(R.drawable.play_music);
	        }
		}
	}
	// 改变进度条信息
	private void changeProgress() {
		if(mMediaBinder!=null){
			changeDuration(mMediaBinder.getDuration());
			// The duration is always refreshed, but the position and the lyric time only when the
			// user is not dragging.
			if (!isTrackingTouch){
				changeCurrent(mMediaBinder.getCurrentPosition());
				mLyricLoadHelper.notifyTime(mMediaBinder.getCurrentPosition());
			}
		}
	}
	// 改变总时长显示及进度条最大值
	private void changeDuration(int duration) {
		duration_tv.setText(getStrTime(duration));
		musicProgress.setMax(duration);
	}
	// 改变当前进度条位置及播放时间显示
	private void changeCurrent(int current) {
		position_tv.setText(getStrTime(current));
		musicProgress.setProgress(current);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			if(worksBean==null) break;//作品详情还没加载（如离线时）
			Bundle userBundle = new Bundle();
			userBundle.putString("user_id", worksBean.getUser_id());
			// The profile screen is opened for a result so that a work chosen there comes back
			// through onActivityResult and replaces the one playing.
			CommonUtil.gotoActivityWithDataForResult(this, UserInfoActivity.class, userBundle, REQUEST_CODE_ATTENTION, false);
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_more:
			popWindow.showPopupWindow(tv_more);
			break;
		case R.id.iv_love://点赞
			if(worksBean==null) break;
			// 是否跳到登录界面
			if(isLoginAndToLogin()){
				
				// Taking back an existing like asks for confirmation first; a new like is sent at
				// once.
				if(love){
					AbDialogUtil.showAlertDialog(PlayLocalActivity.this, "送赞", "确定取消赞？", new AbDialogOnClickListener() {
						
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
			//点击评论按钮，显示评论界面
			if(worksBean==null) break;
			Bundle comment_bundle = new Bundle();
			comment_bundle.putString("works_id", works_id);
			comment_bundle.putInt("comments_count", worksBean.getCommentsCount());
			CommonUtil.gotoActivityWithData(PlayLocalActivity.this, WorkCommentsActivity.class,comment_bundle, false);
		
			break;
		case R.id.iv_previous:
			// With neither end flag set, the current binding is dropped before the previous source
			// is started, so the fresh ready broadcast binds again.
			if(is_previous_end==false&&is_next_end==false){
				disconnect();
				request_previous();
			}else if(is_previous_end==false&&is_next_end==true){
				request_previous();
			}else if(is_previous_end==true){
				myToast("没有上一首了");
			}
			
			break;
		case R.id.iv_play_pause:
			if(mMediaBinder!=null){
				if(mMediaBinder.isPlaying()){
					// The pause is marked on the binder with setCurrentPagePause(true) before
					// pausing, while resuming calls play only; taps before the first connection do
					// nothing.
					mMediaBinder.setCurrentPagePause(true);
					mMediaBinder.pause();
				}else{
					AbLogUtil.d("haha", "继续播放");
					mMediaBinder.play();
					
				}
			}
			break;
		case R.id.iv_next:
			if(is_next_end==false&&is_previous_end==false){
				disconnect();
				request_next();
			}else if(is_next_end==false&&is_previous_end==true){
				request_next();
			}else if(is_next_end==true){
				myToast("没有下一首了");
			}
			
			break;
		case R.id.iv_favorite:
			if(worksBean==null) break;
			if(isLoginAndToLogin()){
				
				if(favorite){
					AbDialogUtil.showAlertDialog(PlayLocalActivity.this, "收藏", "确定不再收藏？", new AbDialogOnClickListener() {
						
						@Override
						public void onPositiveClick() {
							request_favorite();
						}
						
						@Override
						public void onNegativeClick() {
							
						}
					});
				}else{
					request_favorite();
				}
				
			}
			break;
		case R.id.iv_present:
			if(isLoginAndToLogin()){
				Bundle bundle  = new Bundle();
				bundle.putString("user_id", worksBean.getUser_id());
				CommonUtil.gotoActivityWithData(PlayLocalActivity.this, GiftActivity.class, bundle, false);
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
				Bundle bundle  = new Bundle();
				bundle.putString("user_id", worksBean.getUser_id());
				CommonUtil.gotoActivityWithData(PlayLocalActivity.this, MessageActivity.class, bundle, false);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 跳转到送礼界面
	 */
	public void gotoGift(){
		if(worksBean==null) return;
		if(isLoginAndToLogin()){
			// The gift screen receives the author's user id from the loaded work.
			Bundle bundle  = new Bundle();
			bundle.putString("user_id", worksBean.getUser_id());
			CommonUtil.gotoActivityWithData(PlayLocalActivity.this, GiftActivity.class, bundle, false);
		}
	}
	
	/**
	 * 下载当前作品
	 */
	public void gotoDownload(){
		if(worksBean==null) return;
		if(isLoginAndToLogin()){
			request_download();
		}
	}
	
	/**
	 * 收藏或取消收藏当前作品
	 */
	public void gotoFavorite(){
		if(worksBean==null) return;
		if(isLoginAndToLogin()){
			if(favorite){
				AbDialogUtil.showAlertDialog(PlayLocalActivity.this, "收藏", "确定不再收藏？", new AbDialogOnClickListener() {
					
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
				request_favorite();
			}
			// The un-favorite label is set right after either branch, that is, while a
			// confirmation dialog may still be open; confirming there sets it back to the plain
			// favorite label.
			popWindow.tv_favorite.setText("取消收藏");
		}	
	}
	
	/**
	 * 歌词加载及句子切换的监听
	 */
	private LyricListener mLyricListener = new LyricListener() {

        @Override
        public void onLyricLoaded(List<LyricSentence> lyricSentences, int indexOfCurSentence) {
            // A null list is ignored, keeping the lines already shown.
            if (null != lyricSentences) {
                Log.i("PlayActivity", "onLyricLoaded--->歌词句子数目=" + lyricSentences.size() + ",当前句子索引="
                        + indexOfCurSentence);
                mLyricAdapter.setLyric(lyricSentences);
                mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
                mLyricAdapter.notifyDataSetChanged();
            }
        }
        
        @SuppressLint("NewApi")
		@Override
        public void onLyricSentenceChanged(int indexOfCurSentence) {
            Log.i("PlayActivity", "onLyricSentenceChanged--->当前句子索引=" + indexOfCurSentence);

            mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
            mLyricAdapter.notifyDataSetChanged();
            mLrcListView.smoothScrollToPosition(indexOfCurSentence);
            // From sentence 2 on, the list also jumps to select the sentence before the current
            // one, keeping one line of context above it; at index 5, row 4 is selected.
            if(indexOfCurSentence>=2){
            	mLrcListView.setSelection(indexOfCurSentence - 1);
            }
        }

    };
	
	@Override
	public void onResume() {
		super.onResume();
		// The progress loop runs only while the screen is visible: onPause removes it and this
		// restarts it if the binder reports playing.
		startHandlerProgress();
	}
	@Override
	public void onPause() {
		super.onPause();
		stopHandlerProgress();
	}
	@Override
	protected void onDestroy() {
		// The playing state is read before the listener is removed; the service is stopped only
		// when nothing is playing, so music started here keeps going after the screen closes.
		boolean isplaying = false;
		if(mMediaBinder!=null){
			isplaying = mMediaBinder.isPlaying();
			mMediaBinder.removeOnMediaChangeListener(this);//不再接收播放回调
		}
		disconnect();
		if(is_register){//服务的广播还没到
			unregister();
		}
		AbLogUtil.d("haha", "destory"+isplaying );
		if(!isplaying){
			Intent intent = new Intent(this, MediaService.class);
			stopService(intent);
		}
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
			// Every message refreshes the display and queues the next one 1000 ms later, so the
			// loop runs until stopHandlerProgress removes it; returning true marks the message
			// handled.
			changeProgress();
		// 继续定时器
		mHandler.sendEmptyMessageDelayed(0, 1000);
		return true;
	}

	@Override
	public void onMediaPlay() {
		// The info bar hidden while switching works in onActivityResult is shown again once
		// playback starts.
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
		// At completion the bar and the time return to zero.
		changeCurrent(0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the time text follows a drag; the seek itself waits for onStopTrackingTouch so the
		// audio is not moved on every step.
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
		if (mMediaBinder != null) {
			// Seeks to the released position; the lyric helper is told the new time even when no
			// binder is connected.
			mMediaBinder.seek(seekBar.getProgress());
		}
	
		mLyricLoadHelper.notifyTime(seekBar.getProgress());
	}

	/**
	 * 转化毫秒时间为分秒时间
	 * 
	 * @param time
	 * @return
	 */
	public String getStrTime(int time) {
		// Converts milliseconds to "mm:ss": 75000 gives sec 75, then min 1 and sec 15, so "01:15",
		// and 5000 gives "00:05". Minutes are not capped at two digits, so 6000000 ms gives
		// "100:00".
		String strTime = "";
		int sec = time / 1000;
		int min = 0;
		if(sec<60){
			min = 0;
		}else{
			min = sec/ 60;
			sec = sec % 60;
		}
		
		if (min < 10) {
			strTime += "0" + min + ":";
		} else {
			strTime = strTime + min + ":";
		}
		if (sec < 10) {
			strTime = strTime + "0" + sec;
		} else {
			strTime += sec;
		}
		return strTime;
	}

	/**
	 * 分享当前作品
	 */
	public void share() {
		// Nothing is shared before the details load; the link is built from the work id, and an
		// image is added only for works with photos.
		if(worksBean==null) return;
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		String url = "http://203.0.113.10/site/app/share/work_share/"+worksBean.getWorks_id();
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText("我分享了"+worksBean.getNick_name()+"的一首<<"+worksBean.getWork_title()+">>,快来听一听吧");
		if(worksBean.getPhotos()!=null&&worksBean.getPhotos().size()>0){//没有图片的作品不带图片
			oks.setImageUrl("http://203.0.113.10/site"+File.separator+worksBean.getPhotos().get(0).getPath());
		}
		oks.setUrl(url);
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(PlayLocalActivity.this);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data leaves the current work playing.
		if(requestCode == REQUEST_CODE_ATTENTION&&data!=null){

			// The binding is dropped first so the service's next ready broadcast binds anew for
			// the chosen work.
			disconnect();
			works_id = data.getStringExtra("work_id");
			// The picked work plays from its downloaded file when there is one, else from the server.
			localPath = null;
			// The loop does not stop at a match, so if several files share the id the last one
			// listed is used; with none, localPath stays null and request_works_info streams from
			// the server.
			for(String name : mList){
				if(name.split("-")[0].equals(works_id)){
					localPath = MyApplication.musicPath+File.separator+name;
				}
			}
			AbSharedUtil.putString(PlayLocalActivity.this, "pre_worksId", works_id);  
			// The info bar stays hidden until onMediaPlay shows it for the new work.
			ll_play_info.setVisibility(View.INVISIBLE);
			request_hits();
			request_works_info();
		}
	}
}
