/*
 * Sets up each process at startup: restores three notification switches from the cache, registers
 * for MiPush only in the main process, routes MiPush logging to Log.d, creates the shared push
 * handler, and starts RongIM in the main and io.rong.push processes. Photo and camera input for
 * private chats is added in the main process only. Process checks compare the running process list
 * against Process.myPid(), so the same onCreate behaves differently in each process of the app.
 * Crash reporting is registered last.
 */
package com.alderia.kdyg;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.alderia.kdyg.receiver.DemoMessageReceiver.DemoHandler;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.L;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.app.photo.PhotoCollectionsProvider;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.LocationProvider;
import io.rong.imkit.RongIM.LocationProvider.LocationCallback;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;

import java.util.List;

public class KdygApplication extends Application {

	/**
	 * Tag for the log lines forwarded from the MiPush logger below.
	 */
	public static final String TAG = "com.xiaomi.mipushdemo";
	/**
	 * Passed with APP_KEY to MiPushClient.registerPush in the main process.
	 */
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	@Override
	public void onCreate() {
		ACache acache = ACache.get(this);
		if (acache != null) {
			// Each switch keeps its KdygConfig default when no cached string exists;
			// string2Boolean treats only "0" as false.
			if(acache.getAsString(Contants.ACACHE_IS_MSG)!=null){
				KdygConfig.IS_MSG = string2Boolean(acache.getAsString(Contants.ACACHE_IS_MSG));
			}
			if(acache.getAsString(Contants.ACACHE_IS_VOICE)!=null){
				KdygConfig.IS_VOICE = string2Boolean(acache.getAsString(Contants.ACACHE_IS_VOICE));
			}
			if(acache.getAsString(Contants.ACACHE_IS_SHAPE)!=null){
				KdygConfig.IS_SHAPE = string2Boolean(acache.getAsString(Contants.ACACHE_IS_SHAPE));
			}
		}
		initKdg();
		// shouldInit is true only when a running process has this pid and the package name, so
		// other processes skip push registration.
		if (shouldInit()) {
      MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

      LoggerInterface newLogger = new LoggerInterface() {

       @Override
       public void setTag(String tag) {
           // ignore
      }

       @Override
       public void log(String content, Throwable t) {
          Log.d(TAG, content, t);
      }

       @Override
       public void log(String content) {
          Log.d(TAG, content);             
      }
};
       Logger.setLogger(this, newLogger);
		// The handler is static, so getHandler returns null until this line has run in the current
		// process.
		if (handler == null) {
            handler = new DemoHandler(getApplicationContext());
        }
		// getCurProcessName scans the process list on each call; when it returns null, equals on
		// the literal just yields false and RongIM is not started.
		if ("com.alderia.kdyg".equals(getCurProcessName(getApplicationContext()))||"io.rong.push"
                .equals(getCurProcessName(getApplicationContext()))) {
			RongIM.init(this);
			if ("com.alderia.kdyg".equals(getCurProcessName(getApplicationContext()))) {
				InputProvider.ExtendProvider[] ep = {
		                new PhotoCollectionsProvider(RongContext.getInstance()),
		                new CameraInputProvider(RongContext.getInstance()),
		                };
		     
				// Replaces the extension buttons for private conversations with the photo and
				// camera providers.
				RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, ep);
			}
		}
		PgyCrashManager.register(this);
	}

	private void initKdg(){
		L.isDebug =true;
	}
	
	
	/**
	 * Only the exact string "0" maps to false; "1", "false" or any other value maps to true.
	 */
	private boolean string2Boolean(String value) {
		if(value!=null&&value.equals("0")){
			return false;
		}
		return true;
	}
	/**
	 * Registers a RongIM location provider that asks the Tencent manager for updates and answers
	 * the callback with the first result.
	 */
	private void setLocation(){
		RongIM.setLocationProvider(new LocationProvider() {
			@Override
			public void onStartLocation(final Context context, final LocationCallback cb) {
				//定位实现
				 TencentLocationRequest request = TencentLocationRequest.create();
			        TencentLocationListener listener = new TencentLocationListener() {
			            @Override
			            public void onLocationChanged(   
			                TencentLocation location,
			                int error, String reason) {
			                // Updates are removed on both branches, so the listener stops after
			                // its first report.
			                if (TencentLocation.ERROR_OK == error) {
			                	TencentLocationManager.getInstance(context).removeUpdates(this);;
			                	Toast.makeText(context, "定位成功", Toast.LENGTH_SHORT).show();
			                	String path = "http://apis.map.qq.com/ws/staticmap/v2";
								// Builds a static map image address with a fixed size and zoom,
								// centred on the fix's latitude and longitude.
								Uri uri=Uri.parse(path).buildUpon()
										.appendQueryParameter("size","150*100")
										.appendQueryParameter("key","YOUR_TENCENT_MAP_KEY")
										.appendQueryParameter("zoom","14")
										.appendQueryParameter("center", location.getLatitude()+","+location.getLongitude())
										.build();
			                	// The address text joins province, city and address with no
			                	// separator, and the map address is passed as the message's image
			                	// uri.
			                	LocationMessage locationMessage = LocationMessage.obtain(
			                			location.getLatitude(),location.getLongitude(),
			                			location.getProvince()+location.getCity()+location.getAddress(),
			                			uri);
			                	cb.onSuccess(locationMessage);
			                } else { 
			                	 TencentLocationManager.getInstance(context).removeUpdates(this);
			                	 cb.onFailure(reason);
			                	 Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
			                    // 定位失败
			                }
			            }
			            @Override
			            public void onStatusUpdate(String name, int status, String desc) {
			                // 省略实现
			            }
			        };
			        TencentLocationManager.getInstance(context).requestLocationUpdates(
			            request, listener);
			}
		});
	}

	private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	private static DemoHandler handler = null;
	public static DemoHandler getHandler() {
        return handler;
    }
	/**
	 * Returns the name of the running process whose pid equals this one, or null when none
	 * matches.
	 */
	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;

	}
}
