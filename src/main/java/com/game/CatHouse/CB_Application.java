/*
 * Loads the native library when the process starts, before any activity runs.
 */
package com.game.CatHouse;

import android.app.Application;

public class CB_Application extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		System.loadLibrary("megjb");
	}
}
