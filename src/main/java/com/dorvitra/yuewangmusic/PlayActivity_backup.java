/*
 * Plays one track and keeps the screen in step with the service through a once-per-second Handler
 * loop. Once bound, the activity registers itself as the service's media listener. The service's
 * play, pause, stop and completion callbacks then start or stop the loop. Each tick calls
 * changeProgress, which refreshes the duration, position label and seek bar. The seek bar pauses
 * position updates while it is dragged and seeks when it is released. All work, including the
 * Handler messages, runs on the main thread.
 */
package com.dorvitra.yuewangmusic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.yuewangmusic.service.MediaService;
import com.dorvitra.yuewangmusic.service.OnMediaChangeListener;

/**
 * Screen that plays one track through MediaService. It starts the service with the track path,
 * waits for a broadcast on MEDIA_BROADCAST_ACTION, and only then binds to it.
 */
public class PlayActivity_backup extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,OnMediaChangeListener,Handler.Callback{

	
    /**
     * Set while the user drags the seek bar, so changeProgress stops writing the position and the
     * timer does not pull the thumb back under the finger.
     */
    boolean isTrackingTouch=false;
    
	private Button playBtn;
	private Button pauseBtn;
	private String path;
	
	/**
	 * The same action goes on the service start intent and on the receiver filter, so any
	 * broadcast with this action counts as the service being ready.
	 */
	final String MEDIA_BROADCAST_ACTION="com.dorvitra.yuewangmusic.PlayActivity";
    	
    public SeekBar musicProgress;
    
    public TextView duration_tv;
    public TextView position_tv;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		// The activity itself is the Handler's callback, so every message sent to mHandler ends up
		// in handleMessage.
		mHandler=new Handler(PlayActivity_backup.this);
		path = getIntent().getStringExtra("path");
		System.out.println("!!!!!!!!!!!!!"+path);
		duration_tv=(TextView) findViewById(R.id.duration);
		position_tv=(TextView) findViewById(R.id.position);
		playBtn=(Button) findViewById(R.id.btn_online_play);
		playBtn.setOnClickListener(this);
		pauseBtn=(Button) findViewById(R.id.btn_online_pause);
		pauseBtn.setOnClickListener(this);
		musicProgress = (SeekBar) findViewById(R.id.music_progress);
        musicProgress.setOnSeekBarChangeListener(this);
        // The receiver is registered before startService, so a broadcast sent as soon as the
        // service starts is not missed.
        register();
        Intent intent_service=new Intent(this,MediaService.class);
		intent_service.setAction(MEDIA_BROADCAST_ACTION);
		intent_service.putExtra("url", path);
		startService(intent_service);
	}
	
	BroadcastReceiver mServiceReceiver = new BroadcastReceiver(){
			     @Override
			     public void onReceive(Context context, Intent intent) {
			    	 // Unregistering first means a second broadcast with the same action cannot
			    	 // trigger another bindService.
			    	 unregister();
			    	 connect();
			     }
	};
	/**
	 * These flags let onDestroy undo only what was done, since unregistering a receiver that is
	 * not registered throws IllegalArgumentException.
	 */
	private boolean is_register=false;
	private boolean is_bind=false;
	private void register(){
		IntentFilter filter=new IntentFilter(MEDIA_BROADCAST_ACTION);
		registerReceiver(mServiceReceiver, filter);
		is_register=true;
	}
	 private void unregister(){
			unregisterReceiver(mServiceReceiver);
			is_register=false;
	 }

	MediaService.MediaBinder mMediaBinder;
	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("Demo", "<-----onServiceDisconnected---->");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("Demo", "onServiceConnected---->");
			// The cast holds only if the service returns its MediaBinder from onBind in this same
			// process.
			mMediaBinder=(MediaService.MediaBinder) service;
			mMediaBinder.addOnMediaChangeListener(PlayActivity_backup.this);
			// Playback is started on every new connection, not only on the first one.
			mMediaBinder.play();
			changeInfo();
			startHandlerProgress();
		}
	};
	private void connect(){
		 Intent intent = new Intent(PlayActivity_backup.this, MediaService.class);
		 // A false result means no connection was made, and disconnect then skips unbindService.
		 is_bind=bindService(intent, mConnection,Context.BIND_AUTO_CREATE);
	}

	private void disconnect(){
		// Only a connection that was bound is unbound; the screen may close before the broadcast.
		if(is_bind){
			unbindService(mConnection);
			is_bind=false;
		}
	}
	
	private void startHandlerProgress()
	{
		// Sending message 0 runs handleMessage at once, and that method reschedules itself every
		// 1000 ms until removeMessages(0) breaks the chain.
		if(mMediaBinder!=null&&mMediaBinder.isPlaying())
		  mHandler.sendEmptyMessage(0);
	}
	private void stopHandlerProgress()
	{
		mHandler.removeMessages(0);
	}
	private void changeInfo()
	{
		changeButton();
		changeProgress();
	}
	private void changeButton()
	{
		if(mMediaBinder!=null)
		{
			if(mMediaBinder.isPlaying()){
				playBtn.setText("暂停");
			}else{
				playBtn.setText("播放");
			}
		}
	}
	private void changeProgress()
	{
		if(mMediaBinder!=null)
		{
			changeDuration(mMediaBinder.getDuration());
			// The duration is always refreshed, but the position only when the user is not
			// dragging.
			if(!isTrackingTouch)
		        changeCurrent(mMediaBinder.getCurrentPosition());
		}
	}
	private void changeDuration(int duration)
	{
		duration_tv.setText(getStrTime(duration));
		// The seek bar's maximum is the duration in milliseconds, so its progress values and seek
		// use milliseconds too.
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
		case R.id.btn_online_play:
			if(mMediaBinder!=null)
			{
				// One button toggles play and pause, and its label is updated by the onMediaPlay
				// and onMediaPause callbacks, not here.
				if(mMediaBinder.isPlaying())
				   mMediaBinder.pause();
				else
				   mMediaBinder.play();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume()
    {
    	super.onResume();
    	// Before the service connects, mMediaBinder is null, so resuming does not start the loop.
    	startHandlerProgress();
    }
    @Override
    public void onPause()
    {
    	super.onPause();
    	stopHandlerProgress();
     }
     @Override
 	protected void onDestroy() {
 		// If the track is still playing, the service is only unbound and keeps playing after the
 		// screen closes. Otherwise it is stopped. Either way the service no longer calls back
 		// into this screen, and a receiver still waiting for the broadcast is removed.
 		boolean isplaying=false;
 		if(mMediaBinder!=null)
 		{
 			isplaying = mMediaBinder.isPlaying();
 			mMediaBinder.removeOnMediaChangeListener(this);
 		}
 		disconnect();
 		if(is_register)
 		{
 			unregister();
 		}
 		if(!isplaying)
 		{
 			Intent intent=new Intent(this,MediaService.class);
 			stopService(intent);
 		}
 		super.onDestroy();
 	}
     
    Handler mHandler;
	@Override
	public boolean handleMessage(Message msg) {
		 changeProgress();
	     mHandler.sendEmptyMessageDelayed(0,1000);
		return true;
	}
	@Override
	public void onMediaPlay() {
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
		// Completion resets only the position to 0 and leaves the duration and seek maximum as
		// they were.
		changeCurrent(0);
		Toast.makeText(PlayActivity_backup.this,"播放完毕",Toast.LENGTH_LONG).show();
	}
	////////////////////////////OnSeekBarChangeListener////////////////////////////
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		if(fromUser)
		{
			// During a drag only the label follows the thumb, and the player seeks once in
			// onStopTrackingTouch.
			position_tv.setText(getStrTime(seekBar.getProgress()));
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d("Demo", "onStartTrackingTouch--->");
		isTrackingTouch=true;
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d("Demo", "onStopTrackingTouch");
		isTrackingTouch=false;
		if(mMediaBinder!=null)
			mMediaBinder.seek(seekBar.getProgress());
	}
	/**
	 * Converts milliseconds to "mm:ss": 185000 gives sec 185, then min 3 and sec 5, so "03:05".
	 * Minutes are not capped, so 6000000 gives "100:00".
	 */
	public String getStrTime(int time) {
		String strTime = "";
		int sec = time / 1000;
		int min = 0;
		if (sec < 60) {} 
		else {
			min = sec / 60;
			sec = sec % 60;
		}
		if (min < 10)
			strTime += "0" + min + ":";
		else
			strTime += min + ":";
		if (sec < 10)
			strTime += "0" + sec;
		else
			strTime += sec;
		return strTime;
	}
	
	
}
