/*
 * Stand-in for the game engine's activity, which can't be had here. Like the engine, it loads the
 * game's native library when it is created (stubs/cocos2dcpp.c here); it renders nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("cocos2dcpp");
	}
}
