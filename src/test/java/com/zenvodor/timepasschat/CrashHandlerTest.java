/*
 * Tests the app's default uncaught-exception handler. A crash on a worker thread is recorded as a
 * fatal hit and schedules an RTC alarm that starts the home activity in a new task at least a
 * second later. Three crashes in a row count as a loop, so the third goes to the previously
 * installed handler instead.
 */
package com.zenvodor.timepasschat;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zenvodor.timepasschat.ui.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrashHandlerTest extends AppTestBase {

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionIsReportedAndHomeIsScheduledAgainUnlessItLoops() throws Exception {
        // Saved and restored in the finally block so other tests keep the JVM's handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The handler ends the process after scheduling the restart; here that exit is refused.
        SecurityManager noExit = new SecurityManager() {
            // An empty checkPermission allows everything else, so only System.exit is blocked. The
            // exit then surfaces as a SecurityException instead of ending the test JVM.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        // Only hits added after this count are searched for the crash report.
        int before = hits().size();
        // Lower bound for the alarm's trigger time.
        long crashTime = System.currentTimeMillis();
        List<Throwable> handedOn = new ArrayList<>();
        try {
            // GlobalSubApp installs the handler as the application starts (again here: an earlier
            // test's application installed it for itself).
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
            RuntimeEnvironment.getApplication().onCreate();
            System.setSecurityManager(noExit);
            // The third crash within seconds is a crash loop: no restart, the previous handler takes it.
            for (int i = 0; i < 3; i++) {
                Thread crashing = new Thread(() -> {
                    throw new IllegalStateException("boom");
                });
                crashing.start();
                // join() makes sure the handler has finished before handedOn is checked.
                crashing.join();
                // The first two crashes are kept by the app's handler (0 handed on); the third is
                // handed on (1).
                assertEquals(i < 2 ? 0 : 1, handedOn.size());
            }
        } finally {
            // The security manager is removed before the handler is restored, so later code can
            // exit normally.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        // Takes the first new hit whose description starts with the crash prefix and exception
        // name.
        Map<String, String> report = hits().subList(before, hits().size()).stream()
                .filter(hit -> String.valueOf(hit.get("description")).startsWith("SYSTEM-CRASH | IllegalStateException")).findFirst().get();
        assertEquals("true", report.get("fatal"));
        // The description ends with the thread tag and the exception message.
        assertTrue(report.get("description").endsWith("{thread-pool} | boom"));

        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= crashTime + 1000);
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // Starting an activity from outside an activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
