/*
 * Hosts a sleep-monitoring session as a bound service and turns its result broadcasts into calls
 * on a client-supplied ResultCallback. onCreate builds the LocalBinder, the SleepController and a
 * receiver registered for every result action. A client binds, then sets the callback and the
 * notification style before calling startSleep. startSleep may refuse through the callback when
 * notifications are not allowed; otherwise it starts monitoring, goes foreground and may loop a
 * sound. stopSleep and onDestroy undo these steps, and the sleeping flag keeps the stop from
 * running twice.
 */
package com.lanralix.qsleeplib.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanralix.qsleeplib.R;
import com.lanralix.qsleeplib.SleepManager;
import com.lanralix.qsleeplib.callback.ResultCallback;
import com.lanralix.qsleeplib.facade.SleepController;

import java.io.File;
import java.io.IOException;

import static com.lanralix.qsleeplib.analysis.SleepConstants.*;

/**
 * 睡眠监测服务。
 */

public class SleepService extends Service {

	/**
	 * Handed out from onBind so a client in the same process can call the service's public methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public SleepService getService(){
			return SleepService.this;
		}
	}

	//通知相关信息
	private int iconResId;
	private String notificationTitle;
	private String notificationText;

	//睡眠监测API
	private SleepController facade;
	private ResultCallback listener;
	private BroadcastReceiver actionReceiver;
	private IBinder binder;

	/**
	 * Created lazily by playSleepSound, then released and nulled by stopSleepSound, so each
	 * session after a stop gets a fresh player.
	 */
	private MediaPlayer player = null;

	//睡眠监测状态
	private boolean sleeping = false;

	/**
	 * 启动通知栏，通知栏随图片名与内容改变。
	 */

	private void showForegroundNotification(Class<?> clazz){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		if(iconResId!=0){
			builder.setSmallIcon(iconResId);
		}
		if(!TextUtils.isEmpty(notificationTitle)){
			builder.setContentTitle(notificationTitle);
		}
		if(!TextUtils.isEmpty(notificationText)){
			builder.setContentText(notificationText);
		}
		if(clazz!=null){
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching pending
			// intent, so tapping the notification broadcasts to clazz.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,new Intent(this,clazz), PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pendingIntent);
		}
		// Id 2 names this notification; stopForeground(true) later removes it.
		startForeground(2,builder.build());
	}

	/**
	 * 停止通知栏。
	 */
	private void removeForegroundNotification(){
		stopForeground(true);
	}

	/**
	 * 创建广播过滤器。
	 */
	private IntentFilter createActionFilter(){
		// Lists the same twelve actions that ActionReceiver dispatches on; an action added here
		// without a branch there is received but ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_START_SLEEP_TIME);
		filter.addAction(ACTION_SLEEP_TIME_WARN);
		filter.addAction(ACTION_SLEEP_DURATION);
		filter.addAction(ACTION_STOP_SLEEP_TIME);
		filter.addAction(ACTION_WAKE_DREAM);
		filter.addAction(ACTION_DEEP_SLEEP);
		filter.addAction(ACTION_LIGHT_SLEEP);
		filter.addAction(ACTION_START_SLEEP_DURATION);
		filter.addAction(ACTION_BODY_MOVEMENT);
		filter.addAction(ACTION_SLEEP_GRADE);
		filter.addAction(ACTION_RECORD_SOUND);
		filter.addAction(ACTION_COMPLETE);
		return filter;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before anything can bind, since onCreate runs before onBind.
		binder = new LocalBinder();

		//初始化睡眠监测API
		facade = new SleepController(this);
		//初始化广播接收器
		actionReceiver = new ActionReceiver();

		//注册广播接收器
		registerReceiver(actionReceiver,createActionFilter());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//移除广播接收器
		unregisterReceiver(actionReceiver);
		// stopSleep does nothing unless a session is running, and the stopSleepSound after it does
		// nothing when the player was already released.
		stopSleep();
		stopSleepSound();
	}

	public void setResultCallBack(ResultCallback l){
		//用户实现的接口回调
		this.listener = l;
	}

	public void setNotifyStyle(int iconResId,String title,String text){
		this.iconResId = iconResId;
		this.notificationTitle = title;
		this.notificationText = text;
	}

	public void startSleep(Class<?> clazz){
		// When the manager asks for the permission check and notifications are off, the client is
		// told through noNoticeWarn and nothing is started, so the listener must be set before
		// this call.
		if(SleepManager.SleepTool().getCheckNotificManager()) {
			if (!facade.isNotificationEnabled()) {
				listener.noNoticeWarn();
				sleeping = false;
				return;
			}
			facade.startSleep();
			showForegroundNotification(clazz);
			sleeping = true;
		} else {
			facade.startSleep();
			showForegroundNotification(clazz);
			sleeping = true;
		}
		// The looping sound plays only when getOpenSilent() returns true.
		if (!SleepManager.SleepTool().getOpenSilent()) {
			return;
		}
		playSleepSound();
	}

	private void playSleepSound() {
		if (player == null) {
			player = new MediaPlayer();
		}
		if (player != null) {
			// reset returns a reused player to its idle state so that a new data source can be
			// set.
			player.reset();
		}
		AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.t00);
		try {
			// The offset and length select this raw resource inside the package file that the
			// descriptor points into.
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closed whether prepare succeeds or throws.
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		player.setLooping(true);
		player.start();
	}

	private void stopSleepSound() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void stopSleep(){
		// Guarded so that calling this before startSleep, or calling it twice, changes nothing.
		if(sleeping){
			facade.stopSleep();
			removeForegroundNotification();
			sleeping = false;
			stopSleepSound();
		}
	}

	/**
	 * 广播接收器。
	 */
	class ActionReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch reads its extras with fallbacks of -1 for missing values, 0 for missing
			// scales and false for missing decisions, then calls the matching callback; a callback
			// must be set before any of these broadcasts arrive.
			if(intent.getAction().equals(ACTION_START_SLEEP_TIME)){
				listener.startSleepTime(intent.getLongExtra(EXTRA_START_SLEEP_TIME,-1),
						intent.getBooleanExtra(EXTRA_START_SLEEP_TIME_DECIDE,false));
			} else if(intent.getAction().equals(ACTION_SLEEP_TIME_WARN)){
				listener.sleepTimeWarn();
			} else if(intent.getAction().equals(ACTION_SLEEP_DURATION)){
				listener.sleepDuration(intent.getIntExtra(EXTRA_SLEEP_DURATION,-1),
						intent.getBooleanExtra(EXTRA_SLEEP_DURATION_DECIDE,false));
			} else if(intent.getAction().equals(ACTION_STOP_SLEEP_TIME)){
				listener.stopSleepTime(intent.getLongExtra(EXTRA_STOP_SLEEP_TIME,-1));
			} else if(intent.getAction().equals(ACTION_WAKE_DREAM)){
				listener.wakeDream(intent.getIntExtra(EXTRA_WAKE_DREAM,-1),
						intent.getIntExtra(EXTRA_WAKE_SCALE,0),
						intent.getBooleanExtra(EXTRA_WAKE_DREAM_DECIDE,false));
			} else if(intent.getAction().equals(ACTION_DEEP_SLEEP)){
				listener.deepSleep(intent.getIntExtra(EXTRA_DEEP_SLEEP,-1),
						intent.getIntExtra(EXTRA_DEEP_SCALE,0),
						intent.getBooleanExtra(EXTRA_DEEP_SLEEP_DECIDE,false));
			} else if(intent.getAction().equals(ACTION_LIGHT_SLEEP)){
				listener.lightSleep(intent.getIntExtra(EXTRA_LIGHT_SLEEP,-1),
						intent.getIntExtra(EXTRA_LIGHT_SCALE,0),
						intent.getBooleanExtra(EXTRA_LIGHT_SLEEP_DECIDE,false));
			} else if(intent.getAction().equals(ACTION_START_SLEEP_DURATION)){
				listener.startSleepDuration(intent.getIntExtra(EXTRA_START_SLEEP_DURATION,-1),
						intent.getBooleanExtra(EXTRA_START_SLEEP_DURATION_DECIDE,false));
			} else if(intent.getAction().equals(ACTION_BODY_MOVEMENT)){
				listener.bodyMovement(intent.getIntExtra(EXTRA_BODY_MOVEMENT,-1),
						intent.getBooleanExtra(EXTRA_BODY_MOVEMENT_DECIDE,false));
			} else if(intent.getAction().equals(ACTION_SLEEP_GRADE)){
				listener.sleepGrade(intent.getIntExtra(EXTRA_SLEEP_GRADE,-1));
			} else if(intent.getAction().equals(ACTION_RECORD_SOUND)){
				// Both path extras must be present, since each is passed straight to the File
				// constructor.
				File pcmFile = new File(intent.getStringExtra(EXTRA_RECORD_PCM));
				File wavFile = new File(intent.getStringExtra(EXTRA_RECORD_WAV));
				listener.recordSound(pcmFile,wavFile);
			} else if(intent.getAction().equals(ACTION_COMPLETE)){
				listener.onComplete();
			}
		}
	}
}
