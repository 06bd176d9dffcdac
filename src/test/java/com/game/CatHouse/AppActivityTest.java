package com.game.CatHouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;

import com.alratia.ccpushmsg.PushMsgService;
import com.alratia.ccpushmsg.StorageHelper;

import org.junit.After;
import org.junit.Before;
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
	private ActivityController<AppActivity> controller;

	@Before
	public void launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start and resume, so the push service has been started and
		// active_state is true before any test body.
		controller = Robolectric.buildActivity(AppActivity.class, launcher).setup();
	}

	@After
	public void pause() {
		controller.pause(); // stops the heartbeat timer
	}

	private static boolean logged(String text) {
		// Matches the whole message exactly, not a substring.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp"))
			if (item.msg.equals(text))
				return true;
		return false;
	}

	private static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startRunsApplicationActivityAndPushService() {
		// Checks that the manifest's application class is the one that runs.
		assertTrue(app instanceof CB_Application);
		assertTrue(logged("testJNI"));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushMsgService.class.getName(), service.getComponent().getClassName());
		assertTrue(StorageHelper.getConfig(app, "active_state", false));

		controller.pause();
		assertFalse(StorageHelper.getConfig(app, "active_state", true));
		// A notification posted while the game is paused, which the resume below must clear.
		PushMsgService.doNotify(app, 1, "title", "content", "ticker");
		controller.resume();
		assertTrue(StorageHelper.getConfig(app, "active_state", false));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void unpaidBillingReachesNativeFailure() {
		AppActivity.tryDoBilling("001");
		assertTrue(logged("billingResultFailed 001"));
	}

	@Test
	public void exitAsksFirstAndExitsAtOnceWithoutActivity() {
		AppActivity.tryExit();
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		AppActivity.tryExit();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		ShadowProcess.clearKilledProcesses();
		// With no activity set, tryExit ends the process at once and shows no dialog, so no click
		// is needed.
		AppActivity.sActivity = null;
		AppActivity.tryExit();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void soundFollowsMusicStream() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(AppActivity.isUseSound());
		shadowOf(audio).setIsStreamMute(AudioManager.STREAM_MUSIC, true);
		assertFalse(AppActivity.isUseSound());
	}
}
