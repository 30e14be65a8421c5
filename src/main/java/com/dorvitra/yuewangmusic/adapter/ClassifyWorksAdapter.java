/*
 * Shows each work as a square cover with its title and, on a tap, plays it through MediaService
 * while a rotating overlay marks the playing row. A tap on the plain cover starts the service with
 * the work's path, registers a broadcast receiver and marks that row Play in statusList, a list
 * kept parallel to the works. The service's broadcast makes the receiver unregister itself and
 * bind, and onServiceConnected then plays if a row is still Play. A tap on the second cover stops
 * the binder, unbinds and marks the row Stop, and onMediaCompletion, reached through
 * OnMediaChangeListener, resets every row. The context must be a ClassifyMusicActivity, whose
 * startAnim and stopAnim calls go with these changes.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.ClassifyMusicActivity;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.bean.WorksBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.service.MediaService;
import com.dorvitra.yuewangmusic.service.OnMediaChangeListener;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassifyWorksAdapter extends BaseAdapter implements OnMediaChangeListener{
	private Context mContext;
	private ClassifyMusicActivity activity;
	private List<WorksBean> list;
	/**
	 * Opacity passed to ImageView.setAlpha(int) on both covers, on the 0 to 255 scale, so 100
	 * leaves them about 39 percent opaque.
	 */
	private int alpha = 100;
	/**
	 * One rotation animation shared by every row; getView gives it only to the playing row's
	 * iv_play.
	 */
	private Animation operatingAnim;
	MediaService.MediaBinder mMediaBinder;
	final String MEDIA_BROADCAST_ACTION = "com.dorvitra.yuewangmusic.PlayActivity";
	/**
	 * Id of the last work whose cover was tapped, read through getWorksId; null until the first
	 * tap.
	 */
	private String works_id;
	/**
	 * Holds what bindService returned, so disconnect unbinds only a connection that was made, and
	 * a repeated call does nothing.
	 */
	private boolean is_bind = false;
	/**
	 * One entry per work, filled with Stop by initData in the constructor; getView reads it by
	 * position, so it must keep the same length as list.
	 */
	private List<Status> statusList = new ArrayList<Status>();

	public ClassifyWorksAdapter(Context mContext, List<WorksBean> list) {
		this.mContext = mContext;
		// The cast makes this adapter usable only with a ClassifyMusicActivity context; any other
		// context throws ClassCastException here.
		this.activity = (ClassifyMusicActivity) mContext;
		this.list = list;
		initData();
		operatingAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.image_rotate);
		LinearInterpolator lin = new LinearInterpolator();// 设置动画匀速运动
		operatingAnim.setInterpolator(lin);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getWorksId() {
		return works_id;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_classify_works, parent,false);
		}
		final ImageView iv=BaseViewHolder.get(convertView, R.id.iv_cover);
		final ImageView iv2=BaseViewHolder.get(convertView, R.id.iv_cover2);
		ImageView iv_play=BaseViewHolder.get(convertView, R.id.iv_play);
		// Rows are recycled, so the spin and the shown cover must be set on every bind. Otherwise
		// a reused view keeps the old row's animation and cover.
		if (statusList.get(position)==Status.Play) {
			iv_play.startAnimation(operatingAnim);
			iv.setVisibility(View.GONE);
			iv2.setVisibility(View.VISIBLE);
		} else {
			iv_play.clearAnimation();
			iv.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
		}
		iv.setAlpha(alpha);
		iv2.setAlpha(alpha);
		TextView tv_title=BaseViewHolder.get(convertView, R.id.tv_work_title);
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		// Three covers fit across the screen width less dip2px of 10 dp: if that is 30 px on a
		// 1080 px screen, (1080 - 30) * 1 / 3 = 350 px, and the height is set equal for a square;
		// both covers share these params.
		layoutParams.width = (CommonUtil.getScreenWidth(mContext)-CommonUtil.dip2px(mContext, 10))*1/3;
		layoutParams.height = layoutParams.width;
		iv.setLayoutParams(layoutParams);
		iv2.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(
				MyUtil.parseAvatar(list.get(position).getCover()), iv,
				MyDisplayImage.getHomeAdsImage());
		ImageLoader.getInstance().displayImage(
				MyUtil.parseAvatar(list.get(position).getCover()), iv2,
				MyDisplayImage.getHomeAdsImage());
		tv_title.setText(list.get(position).getWork_title());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are set again on every bind with the final position, so a recycled
				// view acts on the row it now shows.
				works_id=list.get(position).getWorks_id();
				iv.setVisibility(View.GONE);
				iv2.setVisibility(View.VISIBLE);
				// A binding to a service that is playing is dropped first, so the binding made
				// after the next broadcast is the one that calls play.
				if (null!=mMediaBinder&&mMediaBinder.isPlaying()) {
					disconnect();
				}
				// The receiver is registered before startService so the service's broadcast on
				// MEDIA_BROADCAST_ACTION is not missed.
				register();
				Intent intent_service = new Intent(mContext, MediaService.class);
				intent_service.setAction(MEDIA_BROADCAST_ACTION);
				intent_service.putExtra("url","http://203.0.113.10/Dorvitra/"+list.get(position).getPath());
				mContext.startService(intent_service);
				// At most one row is Play: an earlier one is set back to Stop before this position
				// is set, and notifyDataSetChanged redraws both.
				for (int i = 0; i < statusList.size(); i++) {
					if (statusList.get(i)==Status.Play) {
						statusList.set(i, Status.Stop);
					}
				}
				statusList.set(position, Status.Play);
				activity.startAnim();
				notifyDataSetChanged();
			}
		});
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv2.setVisibility(View.GONE);
				iv.setVisibility(View.VISIBLE);
				activity.stopAnim();
				// The binder is there only once the service's broadcast has led to binding.
				if (mMediaBinder != null) {
					mMediaBinder.stop();
				}
				// Unbinding after stop means the next cover tap binds again through the broadcast.
				disconnect();
				statusList.set(position, Status.Stop);
				activity.stopAnim();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public void startMusicService(){
		
	}
	
	public enum Status{Play,Stop}
	
	private void register() {
		// 注册广播接收者
		IntentFilter filter = new IntentFilter(MEDIA_BROADCAST_ACTION);
		mContext.registerReceiver(mServiceReceiver, filter);
	}

	private void unregister() {
		// 取消注册
		mContext.unregisterReceiver(mServiceReceiver);
	}

	private BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver removes itself first, so the registration made by a tap ends with the
			// first broadcast, and then it binds.
			unregister();
			connect();
		}
	};
	
	/** 绑定MediaService**/
	private void connect() {
		Intent intent = new Intent(mContext, MediaService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the result goes to is_bind
		// for disconnect.
		is_bind = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE); 
	}
	
	
	/** 解绑MediaService**/
	private void disconnect() {
		if (mConnection != null && is_bind) {
			mContext.unbindService(mConnection);
			is_bind = false;
		}
	}

	// 连接Service对象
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
			// Registering this adapter as listener lets onMediaCompletion reset the rows when the
			// track ends.
			mMediaBinder.addOnMediaChangeListener(ClassifyWorksAdapter.this);
			mMediaBinder.setCurrentPagePause(false);
			// A cover stopped before the binding came keeps its track from starting.
			if (statusList.contains(Status.Play)) {
				mMediaBinder.play();
			}
		}
	};

	@Override
	public void onMediaPlay() {
	}

	@Override
	public void onMediaPause() {
	}

	@Override
	public void onMediaStop() {
	}

	@Override
	public void onMediaCompletion() {
		// Every row goes back to Stop, and the redraw clears the spin and shows the plain covers.
		for (int i = 0; i < statusList.size(); i++) {
			statusList.set(i, Status.Stop);
		}
		notifyDataSetChanged();
	}
	
	public void initData(){
		// Adds one Stop per work, so index i in statusList matches index i in list; a second call
		// would append another run.
		for (WorksBean bean : list) {
			statusList.add(Status.Stop);
		}
	}

}
