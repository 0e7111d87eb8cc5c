/*
 * Stand-in for the parts of the Android system that Robolectric leaves to the test: it records the
 * work that JobIntentServices enqueue (Robolectric's JobScheduler drops the work item), runs it
 * the way the system would, fires due alarms and installs device packages. Registered
 * as a shadow in robolectric.properties.
 */
package standin;

import android.app.AlarmManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class SystemStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Intent> enqueued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (enqueued) {
            enqueued.add(new Intent(work.getIntent()).setComponent(job.getService()));
        }
        return super.enqueue(job, work);
    }

    @Resetter
    public static void reset() {
        synchronized (enqueued) {
            enqueued.clear();
        }
    }

    /** The work enqueued and not yet run. */
    public static List<Intent> pendingWork() {
        synchronized (enqueued) {
            return new ArrayList<>(enqueued);
        }
    }

    /** Installs a package on the device, such as the notice center, with a TV launcher activity. */
    public static void installPackage(Context context, String packageName) throws Exception {
        ShadowPackageManager packageManager = Shadows.shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".TvActivity");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Runs the enqueued work, and the work that it enqueues, until none is left or a limit is
     * reached. Returns the services run, in order.
     */
    public static List<String> runJobs() throws Exception {
        List<String> ran = new ArrayList<>();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        ShadowLooper.idleMainLooper();
        // The system has no such cap: at most 100 items run, so work that keeps enqueuing ends.
        for (int i = 0; i < 100; i++) {
            Intent work;
            synchronized (enqueued) {
                if (enqueued.isEmpty()) {
                    break;
                }
                work = enqueued.remove(0);
            }
            ComponentName component = work.getComponent();
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type, work).create();
            // Runs on this thread; a real JobIntentService calls onHandleWork on a background
            // thread.
            onHandleWork.invoke(controller.get(), work);
            controller.destroy();
            ShadowLooper.idleMainLooper();
            ran.add(component.getShortClassName());
        }
        return ran;
    }

    /** Fires the alarms due now, then runs the work they enqueue. */
    public static int fireDueAlarms(Context context) throws Exception {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        int fired = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
                fired++;
            }
        }
        ShadowLooper.idleMainLooper();
        runJobs();
        return fired;
    }
}
