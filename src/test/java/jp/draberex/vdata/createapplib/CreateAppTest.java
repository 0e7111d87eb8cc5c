/*
 * Robolectric tests for CreateApp.getAppId, which reports asynchronously through a success
 * callback and an error callback. The appId helper bridges both callbacks into one
 * CompletableFuture. The tests check the app ID's length and decoded content, and the
 * advertising-ID limit flag that SendDataUtil reads back from the ID. They also check the failures
 * for a wrong entity and a missing ad service.
 */
package jp.draberex.vdata.createapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.draratro.mybravia.util.SendDataUtil;

@RunWith(RobolectricTestRunner.class)
public class CreateAppTest {
    private static final String AD_ID = "4c3a1d5e-2b7f-4f0a-9c11-1234567890ab";
    private final Context context = RuntimeEnvironment.getApplication();

    /** The result, or "error:" and the message. */
    private String appId(String entity) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        // Both callbacks complete the same future, so the first one to fire wins. Errors get a
        // prefix so they can be told apart from IDs.
        new CreateApp().getAppId(context, entity, answer::complete, error -> answer.complete("error:" + error));
        // The 10-second bound keeps a callback that never fires from hanging the test.
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void theAppIdCarriesTheEntityTheAdIdAndItsLimitFlag() throws Exception {
        AdvertisingIdClient.setDeviceAdvertisingId(AD_ID, false);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured around the call so the test can check what was printed, and the
        // finally block restores it.
        System.setOut(new PrintStream(printed, true));
        String appId;
        try {
            appId = appId("MBR");
        } finally {
            System.setOut(out);
        }
        assertFalse("the ad ID is not printed", printed.toString().contains("test="));
        assertEquals(60, appId.length());
        String plain = new ConvertSheet().convert(appId);
        // The decoded ID starts with the entity, then the ad ID reversed with each '-' turned into
        // 'H', then 'X'.
        assertTrue(plain.startsWith("MBR" + new StringBuilder(AD_ID).reverse().toString().replace("-", "H") + "X"));
        assertTrue(SendDataUtil.isAdvertisementIdUsagePermissionFromAppId(appId));

        // With limit-ad-tracking on, both a fresh ID and the alternate ID report no permission,
        // and the alternate ID is still 60 characters long.
        AdvertisingIdClient.setDeviceAdvertisingId(AD_ID, true);
        assertFalse(SendDataUtil.isAdvertisementIdUsagePermissionFromAppId(appId("MBR")));
        assertFalse(SendDataUtil.isAdvertisementIdUsagePermissionFromAppId(SendDataUtil.getAlternateAppId("MBR")));
        assertEquals(60, SendDataUtil.getAlternateAppId("MBR").length());
    }

    @Test
    public void aWrongEntityGivesNoIdAndNoAdServiceGivesAnError() throws Exception {
        AdvertisingIdClient.setDeviceAdvertisingId(AD_ID, false);
        // A two-letter entity gives a null result rather than an error string, and SendDataUtil
        // treats a null ID as no permission.
        assertNull(appId("MB"));
        assertFalse(SendDataUtil.isAdvertisementIdUsagePermissionFromAppId(null));

        // With no advertising ID available, the error callback reports SERVICE_MISSING.
        AdvertisingIdClient.setDeviceAdvertisingId(null, false);
        assertEquals("error:SERVICE_MISSING", appId("MBR"));
    }
}
