package com.game.CatHouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;

import com.alratia.ccpushmsg.PushMsgService;
import com.alratia.ccpushmsg.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<AppActivity> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(AppActivity.class, launcher).setup();
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp"))
			if (item.msg.equals(text))
				return true;
		return false;
	}

	@Test
	public void startRunsApplicationActivityAndPushService() {
		assertTrue(app instanceof CB_Application);
		ActivityController<AppActivity> controller = launch();
		assertTrue(logged("testJNI "));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushMsgService.class.getName(), service.getComponent().getClassName());
		assertTrue(StorageHelper.getConfing(app, "active_state", false));
		controller.pause();
		assertFalse(StorageHelper.getConfing(app, "active_state", true));
	}

	@Test
	public void unpaidBillingReachesNativeFailure() {
		launch();
		AppActivity.tryDoBilling("001");
		assertTrue(logged("billingResultFailed 001"));
	}

	@Test
	public void exitAsksFirstAndExitsAtOnceWithoutActivity() {
		launch();
		AppActivity.tryExit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		AppActivity.tryExit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		ShadowProcess.clearKilledProcesses();
		AppActivity.sActivity = null;
		AppActivity.tryExit();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void soundFollowsMusicStream() {
		launch();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(AppActivity.isUseSound());
		shadowOf(audio).setIsStreamMute(AudioManager.STREAM_MUSIC, true);
		assertFalse(AppActivity.isUseSound());
	}
}
