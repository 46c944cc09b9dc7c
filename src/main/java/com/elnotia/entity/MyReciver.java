/*
 * A broadcast receiver that shows toasts and, when it was built with a Handler, sends that handler
 * an empty message with code 0. SetAlarm schedules a repeating wake-up broadcast aimed at this
 * class. CancelAlarm rebuilds the same PendingIntent so that it can cancel that alarm.
 */
package com.elnotia.entity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

public class MyReciver extends BroadcastReceiver {

	private Handler handler;

	public MyReciver(Handler hand) {
		this.handler = hand;
	}

	@Override
	public void onReceive(Context context, Intent intent){
		Toast.makeText(context, "aaa aaa aaa", Toast.LENGTH_SHORT).show();

		// With a null handler only the first toast appears and no message is sent.
		if(handler != null){
			Toast.makeText(context, "vvvv vvv vvv", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(0);
		}
	}

	public	void	SetAlarm(Context context){
		AlarmManager	am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent	intent=new	Intent(context,	MyReciver.class);
		PendingIntent	pi	=	PendingIntent.getBroadcast(context,	0,	intent,	0);
		// The first broadcast is due now, then one every 10000 ms (10 s), and it wakes the device.
		am.setRepeating(AlarmManager.RTC_WAKEUP,  System.currentTimeMillis(),  10000,	pi);

	}

	public void CancelAlarm(Context context)
	{
		Intent intent = new Intent(context, MyReciver.class);
		// The same target class and request code 0 as in SetAlarm make this PendingIntent match
		// the scheduled one, so the alarm can be found and cancelled.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		sender.cancel();
	}
}
