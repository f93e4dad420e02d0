package com.rallerel.marathon;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rallerel.marathon.controller.GlobalVariable;
import com.rallerel.marathon.controller.tools.MTLog;

import io.rong.imkit.RongIM;

/**
 * The application: sets up the global Context, the log file, the database and the image loader,
 * and connects the chat service.
 */
public class App extends Application {

	/**
	 * Fragments post profile changes here (what 1: new avatar "headsrc", what 2: new name
	 * "uname"); nothing handles them, so they are dropped.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// g_Context is set before the helpers below run, so anything they call that reads it finds
		// this Application.
		GlobalVariable.g_Context = this;
		// sets the log file's folder; without it MTLog writes "nullSysLog.txt" in the working directory
		MTLog.initLog();
		// ActiveAndroid must be initialized before any model is queried or saved, so it runs at
		// application start.
		ActiveAndroid.initialize(this);
		// ImageLoader refuses display calls until init; this uses the library's default
		// configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Connects the chat service with the user's rongyun token.
	 */
	public void Connet(String token) {
		// Both callbacks only log; a failed connection is not retried here.
		RongIM.connect(token, new RongIM.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				Log.i("App", "chat connected " + userId);
			}

			@Override
			public void onError(ErrorCode errorCode) {
				Log.e("App", "chat connect failed " + errorCode);
			}
		});
	}

}
