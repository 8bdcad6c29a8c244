package com.fenvoza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any exception from onSafeReceive is reported to the crash reporter rather than propagating out
 * of onReceive.
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
	public abstract void onSafeReceive(Context context, Intent intent);

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			onSafeReceive(context, intent);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
}
