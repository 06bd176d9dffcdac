/*
 * Static facade the game activity calls into. init stores the activity and starts PushMsgService,
 * and every other call forwards to the service's static methods with that stored activity as the
 * context, so init must run first. onResume and onPause drive a one-second heartbeat that the
 * service reads to decide whether the game is in the foreground.
 */
package com.alratia.ccpushmsg;

import android.app.Activity;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public class PushMsgHelper
{
	/**
	 * Reserved id under which the service schedules and cancels the leave reminder.
	 */
	public static final int LEAVE_NOTIFY_ID = Integer.MAX_VALUE;
	protected static Activity inst;
	protected static Timer timer;
	

	public static void init(Activity inst) {
        PushMsgHelper.inst = inst;
        Intent intent = new Intent(inst,PushMsgService.class);
		inst.startService(intent);
	}
	
			
	/**
	 * @param content       消息，支持|分割，多条消息时将由系统随机选择
	 * @param title			消息名称
	 * @param ticker		消息描述
	 * @param delay			首次推送延时，单位 毫秒
	 * @param interval		推送时间间隔，单位 毫秒
	 * @param repeat		重复次数，0表示仅推送一次，-1表示无限循环，其他正数表示重复次数
	 * @return				消息 id，content 为空时返回 -1
	 */
	public static int setPushMsg(String content,String title,String ticker,long delay, long interval, long repeat)
	{
		return PushMsgService.setPushMsg(inst, content, title, ticker, delay, interval, repeat);
	}
	
	public static void cancelPushMsg(int id)
	{
		PushMsgService.cancelPushMsg(inst, id);
	}
	
	public static void setLeaveNotify(long leaveTime, long interval, String msgs)
	{
		PushMsgService.setLeaveNotify(inst, leaveTime, interval, msgs);
	}
	
	/**
	 * 注意 在夜间免扰时段到时没有电话提醒。
	 */
	public static void setSilentTime(int startHour, int startMinute, int endHour, int endMinute)
	{
		PushMsgService.setSilentTime(inst, startHour, startMinute, endHour, endMinute);
	}
	
	public static void cancelSilentTime()
	{
		PushMsgService.cancelSilentTime(inst);
	}
	
	public static void onPause()
	{
		PushMsgService.onActivityPause(inst);
		// Stopping the heartbeat lets its timestamp age past Heartbeat_OverTime, after which the
		// service treats the game as inactive. This expects an earlier onResume, because timer is
		// only created there.
		timer.cancel();
		timer = null;
	}
	
	public static void onResume()
	{
	    timer = new Timer();
	    TimerTask task = new TimerTask()
	    {		
			@Override
			public void run()
			{
				long time = System.currentTimeMillis();
				StorageHelper.setConfig(inst, "Activity_Heartbeat", time);
				StorageHelper.commitConfig(inst);
			}
		};
	    // The first beat comes after 100 ms, then one each second. Each beat writes the time and
	    // commits the whole config to disk, so the service can compare that time against
	    // Heartbeat_OverTime (2000 ms).
	    timer.schedule(task, 100, 1000);
		PushMsgService.onActivityResume(inst);
	}
	
	
}
