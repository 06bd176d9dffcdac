/*
 * Schedules local notifications with AlarmManager, persists them through StorageHelper, and posts
 * them when pushMsg is handed an alarm's message. A message gets an id, is saved as a file and
 * gets an alarm whose PendingIntent is keyed by that id. pushMsg then shows it unless the game is
 * active, and either reschedules it or deletes its file. Whether the game is active comes from a
 * persisted flag plus a heartbeat timestamp; pause schedules the leave reminder, and resume
 * cancels it and clears the notification bar. A start carrying the BOOT flag re-arms the stored
 * messages.
 */
package com.alratia.ccpushmsg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class PushMsgService extends Service
{
	/**
	 * 服务端到时间后没有回应判定时间 单位：毫秒
	 */
	public static final long Heartbeat_OverTime = 2000;
	/**
	 * Marks every id found on disk as taken before drawing one, so counting skips ids already
	 * stored. Example: stored ids 0 and 1 with the index at 0 give 2. An id in UidMaker's idle set
	 * is returned first, without this check.
	 */
	protected static int getMsgId(Context context)
	{
		NotifyMsg[] msgs = StorageHelper.getAllMsg(context);
		for ( NotifyMsg msg: msgs )
		{
			UidMaker.occupyId(msg.id);
		}
		return UidMaker.getId();
	}
	
	/**
	 * Returns null for empty content, which setPushMsg turns into -1. An empty title falls back to
	 * the app label and an empty ticker to the content. The first fire time is now plus delay.
	 */
	protected static NotifyMsg createMsg(Context context,String content,String title,String ticker,long delay, long interval, long repeat)
	{
		if ( content.isEmpty() )
		{
			Log.v("PushMsgService", "content isEmpty!!!");
			return null;
		}
		if ( title.isEmpty() )
		{
			title = getAppName(context);
		}
		if ( ticker.isEmpty() )
		{
			ticker = content;
		}
		NotifyMsg msg = new NotifyMsg(getMsgId(context), title, content, ticker, interval, repeat);
		msg.setNextTime(System.currentTimeMillis() + delay);
		return msg;
	}
	
	public static int setPushMsg(Context context,String content,String title,String ticker,long delay, long interval, long repeat)
	{		
		NotifyMsg msg = createMsg(context,content,title,ticker,delay,interval,repeat);
		if ( msg == null )
		{
			return -1;
		}
		scheduleMsg(context, msg);
		return msg.id;
	}
	
	public static String getAppName(Context context) {
    	PackageManager pManager = context.getPackageManager();
    	return (String) pManager.getApplicationLabel(context.getApplicationInfo());
    }
	
	/**
	 * Reads the class name from the manifest meta-data key push_activity. Any failure, including
	 * missing meta-data, is printed and yields null.
	 */
	public static Class<?> getActivityClass(Context context) {
		Class<?> cls=null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String className = appInfo.metaData.getString("push_activity");
			cls = Class.forName(className);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	public static void scheduleMsg(Context context, NotifyMsg msg)
	{
		scheduleMsg(context, msg,true);
	}
	
	public static void scheduleMsg(Context context, NotifyMsg msg,boolean needSave)
	{
		AlarmManager alarmM = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("org.cocos2dx.cpp.pushMsg");
		intent.putExtra("msg", msg);
		// Request code msg.id gives each message its own PendingIntent, and FLAG_UPDATE_CURRENT
		// refreshes the extra. Calling set with an equal PendingIntent replaces any earlier alarm
		// for that id, which is how pushMsg reschedules.
		PendingIntent pi = PendingIntent.getBroadcast(context, msg.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmM.set(AlarmManager.RTC_WAKEUP, msg.nextTime, pi);
		// Callers re-arming messages already on disk pass false to skip rewriting the file.
		if ( needSave ) {
		    StorageHelper.saveMsg(context, msg);
		}
	}
	
	public static void unscheduleMsg(Context context, int msgId)
	{
		AlarmManager alarmM = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		// Uses the same action and request code as scheduleMsg. Extras are ignored when
		// PendingIntents are matched, so this finds and cancels the armed alarm.
		Intent intent = new Intent("org.cocos2dx.cpp.pushMsg");
		PendingIntent pi = PendingIntent.getBroadcast(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmM.cancel(pi);
	}
	
	public static void cancelPushMsg(Context context, int id)
	{
		unscheduleMsg(context, id);
		StorageHelper.deleteMsg(context, id);
	}

	/**
	 * Only stores the settings. They take effect the next time scheduleLeaveNotify runs on
	 * activity pause.
	 */
	public static void setLeaveNotify(Context context,long leaveTime, long interval, String msgs)
	{
		StorageHelper.setConfig(context, "leaveTime", leaveTime);
		StorageHelper.setConfig(context, "interval", interval);
		StorageHelper.setConfig(context, "msgs", msgs);
		StorageHelper.commitConfig(context);
	}
	
	protected static void setActiveState(Context context,boolean val)
	{
		StorageHelper.setConfig(context, "active_state", val);
		StorageHelper.commitConfig(context);
	}
	
	/**
	 * Returns false whenever the last heartbeat is older than Heartbeat_OverTime, and also
	 * persists false. Example: a heartbeat at 10000 ms with now at 12500 is past 12000, so the
	 * game counts as inactive. Otherwise the stored flag decides.
	 */
	protected static boolean getActiveState(Context context)
	{
		long time = StorageHelper.getConfig(context, "Activity_Heartbeat", 0L);
		if ( System.currentTimeMillis() > time + Heartbeat_OverTime )//游戏心跳超时 返回false
		{
			setActiveState(context,false);			
			return false;
		}
		return StorageHelper.getConfig(context, "active_state",false);
	}
	
	public static void onActivityPause(Context context)
	{//游戏界面暂停运行 假定之后游戏进入后台
		scheduleLeaveNotify(context);
		setActiveState(context,false);
	}
	
	public static void onActivityResume(Context context)
	{
		unscheduleLeaveNotify(context);
		setActiveState(context,true);
		// Clears every notification this app has posted once the player is back.
		NotificationManager notifM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifM.cancelAll();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
	/**
	 * Re-arms alarms for all stored messages; needSave is false because the files already exist.
	 */
	private static void init(Context context)
	{
		NotifyMsg[] msgs = StorageHelper.getAllMsg(context);
		for ( NotifyMsg msg: msgs )
		{
			scheduleMsg(context, msg,false);
		}
	}
	
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		// A null intent is treated as a start without the BOOT flag, so the game is only marked
		// inactive.
		if ( intent != null )
		{
            boolean isBoot = intent.getBooleanExtra("BOOT", false);
            if ( isBoot )
            {
        		init(this);
				setActiveState(this,false);
            }
		} else{
			setActiveState(this,false);
			Log.v("PushMsgService", "onStart intent is null!!!");
		}		
	}
	
	public static void scheduleLeaveNotify(Context context)
	{
		// Nothing is scheduled until setLeaveNotify has stored a non-empty message string.
		String msgs = StorageHelper.getConfig(context, "msgs", "");
		if ( msgs == null || msgs.isEmpty() )
		{
			Log.v("PushMsgService", "msgs.isEmpty()!!!");
			return;
		}
		long leaveTime = StorageHelper.getConfig(context, "leaveTime", 0L);
		long interval = StorageHelper.getConfig(context, "interval", 0L);
		long cT = System.currentTimeMillis();
		String title = getAppName(context);
		// Repeat -1 makes pushMsg re-arm it every interval until unscheduleLeaveNotify runs on
		// resume. Content and ticker are equal, so each firing shows one randomly picked segment
		// as both.
		NotifyMsg msg = new NotifyMsg(PushMsgHelper.LEAVE_NOTIFY_ID, title,msgs,msgs, interval, -1);
		msg.setNextTime(cT + leaveTime);
		scheduleMsg(context, msg);
	}
	
	public static void unscheduleLeaveNotify(Context context)
	{
		unscheduleMsg(context, PushMsgHelper.LEAVE_NOTIFY_ID);
	}
	
	public static void pushMsg(Context context,NotifyMsg msg)
	{
		if ( msg == null )
		{
			Log.v("PushMsgService", "msg in Null !!!");
			return;
		}
		// Display is skipped while the game is active, but the repeat count still advances below.
		if ( !getActiveState(context) )
		{
			// Content is split on | and one piece is chosen at random, so "a|b" shows a or b. When
			// ticker equals content, the chosen piece replaces the ticker as well.
			String[] ts = msg.content.split("\\|");
			Random rand = new Random();
			String content = ts[rand.nextInt(ts.length)];
			if ( msg.content.equals(msg.ticker) )
			{
				doNotify(context,msg.id,msg.title, content, content);
			}else
		    {
			    doNotify(context,msg.id,msg.title, content, msg.ticker);
		    }
		}
		// -1 never changes, and positive counts step down. Example: repeat 2 delivers three times
		// (2→1 and 1→0 reschedule, then 0 deletes the file).
		if ( 0 != msg.repeat )
		{
			if ( -1 != msg.repeat ) msg.repeat = msg.repeat - 1;
		    msg.setNextTime(System.currentTimeMillis() + msg.interval);
		    scheduleMsg(context,msg);
		}else
		{
			StorageHelper.deleteMsg(context, msg.id);
		}
	}
	/**
	 * 注意 在夜间免扰时段到时没有电话提醒。
	 */
	public static void setSilentTime(Context context,int startHour, int startMinute, int endHour, int endMinute)
	{
		StorageHelper.setConfig(context, "use_silent_Time", true);
		StorageHelper.setConfig(context, "silent_start_hour", startHour);
		StorageHelper.setConfig(context, "silent_start_min", startMinute);
		StorageHelper.setConfig(context, "silent_end_hour", endHour);
		StorageHelper.setConfig(context, "silent_end_min", endMinute);
	}
	
	public static void cancelSilentTime(Context context)
	{
		StorageHelper.setConfig(context, "use_silent_Time", false);
	}
	
	/**
	 * Returns false unless a silent window was set and not cancelled.
	 */
	protected static boolean isSilentTime(Context context)
	{
		
		if ( !StorageHelper.getConfig(context, "use_silent_Time", false) )
		{
			return false;
		}
		int sH = StorageHelper.getConfig(context, "silent_start_hour", 0);
		int sM = StorageHelper.getConfig(context, "silent_start_min", 0);
		int eH = StorageHelper.getConfig(context, "silent_end_hour", 0);
		int eM = StorageHelper.getConfig(context, "silent_end_min", 0);
		Calendar sCal = Calendar.getInstance();
		sCal.set(Calendar.HOUR_OF_DAY, sH);
		sCal.set(Calendar.MINUTE, sM);
		sCal.set(Calendar.SECOND, 0);
		Calendar eCal = Calendar.getInstance();
		eCal.set(Calendar.HOUR_OF_DAY, eH);
		eCal.set(Calendar.MINUTE, eM);
		eCal.set(Calendar.SECOND, 0);
		
		// When the start hour is after the end hour, the window crosses midnight. Example 22:00 to
		// 07:00: the start moves to yesterday 22:00, so at 03:00 now lies between it and today
		// 07:00, giving true. At 23:00 now is after today's end, so both shift a day to 22:00
		// today and 07:00 tomorrow, also true. At 12:00 the shifted start is still ahead, giving
		// false.
		if ( sH > eH ) sCal.add(Calendar.DAY_OF_MONTH, -1);
		Calendar cal = Calendar.getInstance();
		if ( sH > eH && cal.after(eCal) )
		{
			// the period that started today runs until tomorrow
			sCal.add(Calendar.DAY_OF_MONTH, 1);
			eCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		if ( cal.after(sCal) && cal.before(eCal) )
		{
			return true;
		}
		return false;
	}
	
	public static void doNotify(Context context,int id,String title, String content,String ticker)
	{
		NotificationManager notifM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping opens the activity named by push_activity; request code 0 means all
		// notifications share one PendingIntent.
		Intent localIntent = new Intent(context, getActivityClass(context));
		Notification notification = new Notification(context.getApplicationInfo().icon, ticker,System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, contentIntent);
		// Sound, vibration and lights apply only outside the silent window; the notification is
		// still shown inside it.
		if ( !isSilentTime(context) )
		{
			notification.defaults = Notification.DEFAULT_ALL;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;		
		// Posting under the message id replaces an earlier notification with the same id.
		notifM.notify(id, notification);
	}
	
}
