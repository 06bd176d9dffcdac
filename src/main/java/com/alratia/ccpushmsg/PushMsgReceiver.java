package com.alratia.ccpushmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a fired message alarm (action "org.cocos2dx.cpp.pushMsg", extra "msg") to
 * PushMsgService.pushMsg. After a reboot it starts PushMsgService with BOOT, which re-arms the
 * stored messages.
 */
public class PushMsgReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ( Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) )
		{
			Intent service = new Intent(context, PushMsgService.class);
			service.putExtra("BOOT", true);
			context.startService(service);
		} else
		{
			PushMsgService.pushMsg(context, (NotifyMsg)intent.getSerializableExtra("msg"));
		}
	}
}
