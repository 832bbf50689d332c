/*
 * Logs an uncaught crash, reports it through Analytics, then either hands it to the handler that
 * was installed before, or schedules a restart into a recovery activity and ends the process.
 * setUncaughtExceptionHandler wraps the current default handler once. On each crash with a
 * recovery activity, isCrashLoop reads and rewrites two preference counters. If it finds a loop,
 * the crash goes to the earlier handler instead of restarting again.
 */
package com.zenvodor.commons.exception;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.commons.util.Const;
import com.zenvodor.timepasschat.util.Pref;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Handler that was the default before this one; may be null, in which case a passed-on crash
	 * ends here.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final Context context;
	/**
	 * Activity restarted after a crash; null means crashes are always passed on and never
	 * restarted.
	 */
	private final Class<? extends Activity> crashRecoveryActivity;

	private CustomUncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler, Class<? extends Activity> crashRecoveryActivity) {
		this.defaultHandler = defaultHandler;
		this.context = context;
		this.crashRecoveryActivity = crashRecoveryActivity;
	}

	public static void setUncaughtExceptionHandler(Context context) {
		setUncaughtExceptionHandler(context, null);
	}

	public static void setUncaughtExceptionHandler(Context context, Class<? extends Activity> crashRecoveryActivity) {
		try {
			Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
			// Skipping when a handler of this class is already installed keeps repeated calls from
			// wrapping it around itself.
			if (!(oldHandler instanceof CustomUncaughtExceptionHandler)) {
				Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(context, oldHandler, crashRecoveryActivity));
			}
		} catch (Throwable t) {
			// Ignore
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Log.w(Const.TAG, "uncaughtException", throwable);
		Analytics.sendException(context, "SYSTEM-CRASH", throwable, true);

		// Without a recovery activity, or in a crash loop, the crash goes to the previous handler;
		// if there was none, nothing further is done here.
		if (crashRecoveryActivity == null || isCrashLoop()) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, throwable);
			}
		} else {
			// Restart into the recovery activity one second after the process exits
			Intent intent = new Intent(context, crashRecoveryActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending restart for
			// this activity rather than reusing it.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);

			// Ending the process lets the scheduled alarm launch the activity in a fresh process.
			System.exit(2);
		}
	}

	private boolean isCrashLoop() {
		long curTime = System.currentTimeMillis();
		long lastCrashTime = Pref.get(null, "LAST_CRASH", 0L);
		// Trace: first crash stores 1; two more crashes, each within ten seconds of the last,
		// raise it to 2 then 3. That is a loop, and 0 is stored. A crash over ten seconds after
		// the last leaves the count unchanged.
		int crashCount = Pref.get(null, "CRASH_COUNT", 1);
		Log.i(Const.TAG, "Last Crash: " + lastCrashTime);
		Log.i(Const.TAG, "Crash Count: " + crashCount);

		if (curTime - lastCrashTime < 10 * 1000) { // 10 Seconds
			Log.i(Const.TAG, "Increasging crash count....");
			crashCount++;
		}
		boolean isCrashLoop = false;
		if (crashCount == 3) {
			//consider this as a crash loop
			//Reset the values
			isCrashLoop = true;
			crashCount = 0;
			Log.i(Const.TAG, "Existing from crash loop");
		}
		// commit, not apply: the process exits right after, before an applied write reaches disk.
		Pref.getDefaultSharedPreferences(null).edit().putLong("LAST_CRASH", curTime).putInt("CRASH_COUNT", crashCount).commit();

		return isCrashLoop;
	}

}
