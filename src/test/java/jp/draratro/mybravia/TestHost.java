package jp.draratro.mybravia;

import android.app.AlarmManager;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.ServerStandIn;
import standin.SystemStandIn;
import standin.TvProviderStandIn;

/**
 * The device around the app in a test: the TV provider and server stand-ins, no advertising ID.
 */
public class TestHost extends ExternalResource {
    /**
     * The server's data directory lives in this folder, which is removed after every test.
     */
    private final TemporaryFolder folder = new TemporaryFolder();
    public Context context;
    public TvProviderStandIn tv;
    public ServerStandIn server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        context = RuntimeEnvironment.getApplication();
        tv = TvProviderStandIn.install();
        server = new ServerStandIn(folder.getRoot()).start();
        // No advertising ID by default. Tests that need one set it themselves.
        AdvertisingIdClient.setDeviceAdvertisingId(null, false);
        SystemStandIn.reset();
    }

    @Override
    protected void after() {
        // A failing close is ignored so the folder is still deleted and the test's own result is
        // not hidden.
        try {
            server.close();
        } catch (Exception ignored) {
        }
        folder.delete();
    }

    /** The alarms the app has set. */
    public ShadowAlarmManager alarms() {
        return Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm set for the given time in epoch seconds, or null. */
    public ShadowAlarmManager.ScheduledAlarm alarmAt(long epochSeconds) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Alarm times are in milliseconds. For example, 1,600,000,000 s matches a trigger of
            // 1,600,000,000,000 ms.
            if (alarm.getTriggerAtMs() == epochSeconds * 1000L) {
                return alarm;
            }
        }
        return null;
    }

    /** Waits up to ten seconds for work on other threads, running the main looper (and its clock) meanwhile. */
    public void await(Callable<Boolean> condition) throws Exception {
        // 200 rounds of about 50 ms gives roughly ten seconds. Each round also moves the main
        // looper's clock 50 ms on, so delayed posts get to run.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
