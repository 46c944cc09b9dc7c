package com.elnotia.app;

import android.app.Application;

/**
 * The program's start: the manifest names this class, so MySingleton exists before the
 * launcher Login runs.
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MySingleton.initInstance();
	}
}
