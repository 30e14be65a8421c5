/*
 * Shows the details of one work as a pull-to-refresh list whose only content is a header holding a
 * square photo pager, a title bar and an info panel. onCreate builds the header, then posts a
 * request for the work's details if the network check passes. A successful reply is parsed into
 * worksBean, and only then does getPhotos give the pager one image page per photo and the title
 * get set. getPhotos reads worksBean, so it must run after that assignment. Refresh and click
 * handlers have empty bodies.
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.WorksBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.TagViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayMusicTestActivity extends BaseActivity
implements AbPullToRefreshView.OnHeaderRefreshListener,View.OnClickListener
{
	

	
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	
	private View headView = null;
	
	private TagViewPager viewPager = null;
	
	private LinearLayout ll_mainhomehead_add;
	private LinearLayout ll_play;
	
	
	private TextView tv_work_title;
	private LinearLayout ll_play_title;
	private LinearLayout ll_play_info;
	
	/**
	 * Drawable alpha runs 0–255, so 30 makes the title background about 12% opaque (30/255 ≈
	 * 0.118).
	 */
	private int alpha = 30;
	
	/** 显示网络出错的布局 */
	private View ll_nonetwork;
	/** 加载进度,全屏 */
	private View loading_big;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.layout_play_home );
		initviews();
		mAbPullToRefreshView.setOnHeaderRefreshListener( this );
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable( getResources().getDrawable( R.drawable.progress_circular ) );
		// Load-more is off, so the only gesture handled is pull-down refresh.
		mAbPullToRefreshView.setLoadMoreEnable( false );
		
		/** 初始化列表头部 */
		initHeadView();
		// The header is added before setAdapter, as older Android versions require. With a null
		// adapter the list shows only the header.
		mListView.addHeaderView( headView );
		mListView.setAdapter( null );
		
		/** 取作品详情*/
		request_works_info();
	}
	
	/** 初始化界面控件 */
	private void initviews()
	{
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById( R.id.mPullRefreshView );
		mListView = (ListView) findViewById( R.id.mListView );
		mListView.setVisibility( View.VISIBLE );
		ll_nonetwork = findViewById( R.id.ll_nonetwork );
		loading_big = findViewById( R.id.loading_big );
	}
	
	private void initHeadView()
	{
		headView = LayoutInflater.from( this ).inflate( R.layout.layout_play_home_gridview_head, null );
		viewPager = (TagViewPager) headView.findViewById( R.id.mTagViewPager );
		ll_mainhomehead_add = (LinearLayout) headView.findViewById( R.id.ll_mainhomehead_add );
		ll_play = (LinearLayout) headView.findViewById( R.id.llplay );
		
		tv_work_title = (TextView) headView.findViewById( R.id.tv_work_title );
		ll_play_title = (LinearLayout) headView.findViewById( R.id.ll_play_title );
		ll_play_title.getBackground().setAlpha(alpha);
		// bringToFront reorders the title and info panels within their parent so they draw above
		// the photo pager.
		ll_play_title.bringToFront();
		
		ll_play_info = (LinearLayout) headView.findViewById( R.id.ll_play_info );
		ll_play_info.bringToFront();
		
		initTagViewPager();
	}
	
	/**
	 * 初始化TagViewPager
	 */
	private void initTagViewPager()
	{
		viewPager.init( R.drawable.tagvewpager_point01, R.drawable.tagvewpager_point02, 14, 5, 2, 20 );
		viewPager.setAutoNext( true, 5000 );
		
		// The cast assumes the pager's parent in the header layout is a RelativeLayout. Height
		// equals width, so a 1080-pixel-wide screen gives a 1080×1080 pager.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth( this );
		layoutParams.height = layoutParams.width;
		viewPager.setLayoutParams( layoutParams );
	}

	
	
	
	/** 取作品详情 */
	private void request_works_info()
	{
		// When the check fails, no request is made and the screen keeps the bare header.
		if ( HttpUtils_2.checkNetWork( this ) )
		{
			AbRequestParams params = new AbRequestParams();
			params.put( "user_id", "" );
			String works_id="888179f235f64cad93eb8b4c683852f7";
			String url = "http://203.0.113.10/Site/app/works/view/" + works_id;
			
			httpUtil.post( url, params, new AbStringHttpResponseListener()
			{
				
				@Override
				public void onStart()
				{
				}
				
				@Override
				public void onSuccess( int statusCode, String content )
				{
					AbLogUtil.i( PlayMusicTestActivity.this, content );
					Gson gson = new Gson();
					try
					{
						JSONObject jsonObject = new JSONObject( content );
						// A missing "result" key throws JSONException, which is caught below. Any
						// value other than "success" leaves the screen unchanged.
						if ( jsonObject.getString( "result" ).equals( "success" ) )
						{
							JSONObject resultObject = jsonObject.getJSONObject( "pd" );
							 // worksBean must be set before getPhotos, because the pager callback
							 // reads its photo list.
							 worksBean = gson
									.fromJson( resultObject.toString(), WorksBean.class );
							getPhotos();
							tv_work_title.setText(worksBean.getWork_title());
						}
					}
					catch ( JSONException e )
					{
						// Parse errors are only printed; nothing is shown to the user.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFinish()
				{
				}
				
				@Override
				public void onFailure( int statusCode, String content, Throwable error )
				{
				}
			} );
		}
	}
	
	
	/** 作品详情 */
	private WorksBean worksBean;
	
	public void getPhotos()
	{
		
		// Called once per page. The position indexes worksBean's photo list, and that photo's path
		// is appended to the site base to form the image URL.
		viewPager.setOnGetView( new TagViewPager.OnGetView()
		{
			@Override
			public View getView( ViewGroup container, int position )
			{
				ImageView iv = new ImageView( PlayMusicTestActivity.this );
				iv.setScaleType( ImageView.ScaleType.FIT_XY );
				// The image reuses the pager's layout params object and sizes it to the same
				// screen-width square.
				ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
				layoutParams.width = CommonUtil.getScreenWidth( PlayMusicTestActivity.this );
				layoutParams.height = layoutParams.width;
				iv.setLayoutParams( layoutParams );
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10/Site/" + worksBean.getPhotos().get( position ).getPath(),
						iv, MyDisplayImage.getHomeAdsImage() );
				container.addView( iv );
				// The tag encodes the page, e.g. "users2" for the third photo. Clicks go to
				// onClick below, whose body is empty.
				iv.setTag( "users" + position );
				iv.setOnClickListener( PlayMusicTestActivity.this );
				return iv;
			}
		} );
		// The page count equals the number of photos, so an empty list gives no pages.
		viewPager.setAdapter( worksBean.getPhotos().size() );
	}
	
	@Override
	public void onHeaderRefresh( AbPullToRefreshView view )
	{
		
	}
	
	@Override
	public void onClick( View arg0 )
	{
		
	}
}
