/*
 * Robolectric tests of the push-message flow as the game drives it: messages are set through
 * PushMsgHelper or PushMsgService, their alarms are fired from the shadow AlarmManager, and
 * results are read from the shadow NotificationManager and the message files StorageHelper keeps.
 * fire() is the shared step: it fires the earliest scheduled alarm and idles the main looper so
 * the broadcast reaches PushMsgReceiver. setUp reopens the config before each test, and the After
 * step cancels PushMsgHelper's static heartbeat timer so it does not tick on into later tests.
 */
package com.alratia.ccpushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.game.CatHouse.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMsgTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;
	/**
	 * Set only by startGame, so tests that need the activity's pause and resume hooks call that
	 * first.
	 */
	private ActivityController<AppActivity> game;

	@Before
	public void setUp() {
		StorageHelper.openConfig(app); // the cached config outlives a test's files
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void stopHeartbeat() {
		// The timer is a static field, so a test that never started the game may find it null.
		if (PushMsgHelper.timer != null)
			PushMsgHelper.timer.cancel();
	}

	private void startGame() {
		game = Robolectric.buildActivity(AppActivity.class).setup();
	}

	private void fire() {
		// The earliest alarm is fired; the idle runs the receiver that the alarm's broadcast
		// queued on the main looper.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A file that cannot be read back as a NotifyMsg, used to check that rearming at boot and
	 * picking a new id carry on past it.
	 */
	private void storeUnreadableMsg() throws Exception {
		// a partly written message file
		try (FileOutputStream out = new FileOutputStream(new File(app.getDir(StorageHelper.MESSAGE_PATH, Context.MODE_PRIVATE), "99"))) {
			out.write(new byte[] { (byte) 0xAC, (byte) 0xED, 0, 5, 's' });
		}
	}

	private Notification pushNow(String content) {
		// All timing arguments are zero, so one alarm is due at once and the single fire()
		// delivers it.
		int id = PushMsgHelper.setPushMsg(content, "title", "ticker", 0, 0, 0);
		fire();
		return notifications.getNotification(id);
	}

	@Test
	public void messageShowsOnePartWhilePausedRepeatsThenGoes() throws Exception {
		startGame();
		// The test accepts either part as the shown text, so content is split on '|' and one part
		// is shown per delivery; repeat 2 gives three deliveries in all.
		int id = PushMsgHelper.setPushMsg("one|two", "", "", 1000, 5000, 2);
		// Paused, the game counts as inactive; the heartbeat test shows that an active game gets
		// no notification.
		game.pause();
		fire();
		Notification shown = notifications.getNotification(id);
		String text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(Arrays.asList("one", "two").contains(text));
		assertEquals(text, shown.tickerText.toString());
		// The title was given empty, and the app's own name shows instead.
		assertEquals("CatHouse", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(1, StorageHelper.getAllMsg(app).length);
		shown.contentIntent.send(); // a tap opens the push_activity
		assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		fire();
		// One repeat is still left, so the file stays.
		assertEquals(1, StorageHelper.getAllMsg(app).length);
		fire(); // the first push and two repeats
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, StorageHelper.getAllMsg(app).length);
		// Empty content is refused with -1 rather than an id.
		assertEquals(-1, PushMsgHelper.setPushMsg("", "title", "ticker", 0, 0, 0));
	}

	@Test
	public void cancelledMessageLosesAlarmAndFile() {
		startGame();
		PushMsgHelper.cancelPushMsg(PushMsgHelper.setPushMsg("bye", "title", "ticker", 1000, 0, 0));
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, StorageHelper.getAllMsg(app).length);
	}

	@Test
	public void leaveNotificationArmedOnPauseCancelledOnResume() {
		startGame();
		// Armed only when the game pauses; the assert below checks it is due at least 60000 ms
		// after the pause.
		PushMsgHelper.setLeaveNotify(60000, 30000, "come back");
		long paused = System.currentTimeMillis();
		game.pause();
		assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() >= paused + 60000);
		fire();
		Notification shown = notifications.getNotification(PushMsgHelper.LEAVE_NOTIFY_ID);
		assertEquals("come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Resuming both removes the alarm and clears the notification already shown.
		game.resume();
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, notifications.size());
	}

	@Test
	public void silentTimeDropsSoundVibrationAndLight() {
		startGame();
		game.pause();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// 23 hours around now, and the hour after now; both cross midnight at most hours.
		PushMsgHelper.setSilentTime((hour + 2) % 24, 0, (hour + 1) % 24, 0);
		assertEquals(0, pushNow("inside").defaults);
		PushMsgHelper.cancelSilentTime();
		assertEquals(Notification.DEFAULT_ALL, pushNow("cancelled").defaults);
		// Worked case at 10:25, hour 10: the first window ran from 12:00 to 11:00 next day and
		// held 10:25, so defaults were 0; this one runs from 11:00 to 10:00, leaving 10:25
		// outside.
		PushMsgHelper.setSilentTime((hour + 1) % 24, 0, hour, 0);
		assertEquals(Notification.DEFAULT_ALL, pushNow("outside").defaults);
	}

	@Test
	public void bootRearmsStoredMessagesButNotCancelledOnes() throws Exception {
		startGame();
		game.pause();
		int kept = PushMsgHelper.setPushMsg("kept", "title", "ticker", 60000, 0, 0);
		PushMsgHelper.cancelPushMsg(PushMsgHelper.setPushMsg("cancelled", "title", "ticker", 60000, 0, 0));
		storeUnreadableMsg();
		PushMsgService.unscheduleMsg(app, kept); // a reboot drops the alarms
		// Clears the service the game start launched, so the next started service is the one the
		// boot broadcast asks for.
		shadowOf(app).clearStartedServices();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent boot = shadowOf(app).getNextStartedService();
		// The test runs the service with the BOOT intent itself; startCommand(0, 1) passes flags 0
		// and start id 1.
		Robolectric.buildService(PushMsgService.class, boot).create().startCommand(0, 1);
		// Only the kept message comes back: the cancelled one has no file, and file 99 is skipped
		// without stopping the rest.
		assertEquals(1, alarms.getScheduledAlarms().size());
		fire();
		assertNotNull(notifications.getNotification(kept));
	}

	@Test
	public void heartbeatOlderThan2000MsCountsAsInactive() {
		// The game is never started here; the active state and the heartbeat are written straight
		// into the config.
		StorageHelper.setConfig(app, "active_state", true);
		long now = System.currentTimeMillis();
		StorageHelper.setConfig(app, "Activity_Heartbeat", now);
		int id = PushMsgService.setPushMsg(app, "hi", "title", "ticker", 0, 0, 0);
		fire();
		assertNull(notifications.getNotification(id));

		// A heartbeat 2001 ms old is past the 2000 ms limit, so the game counts as gone and the
		// message shows.
		StorageHelper.setConfig(app, "Activity_Heartbeat", now - 2001);
		id = PushMsgService.setPushMsg(app, "hi", "title", "ticker", 0, 0, 0);
		fire();
		assertNotNull(notifications.getNotification(id));
	}

	@Test
	public void newIdSkipsStoredIdsAndUnreadableFiles() throws Exception {
		storeUnreadableMsg();
		// The stored message takes the id after UidMaker's current one, so the new message must
		// move past it to stored + 1.
		int stored = UidMaker.getId() + 1;
		StorageHelper.saveMsg(app, new NotifyMsg(stored, "title", "content", "ticker", 0, 0));
		assertEquals(stored + 1, PushMsgService.setPushMsg(app, "content", "title", "ticker", 60000, 0, 0));
	}
}
