/*
 * Checks the login retries of BelriRaHelper against VivoUnionSDK under Robolectric. Retries need
 * real time to pass, so each wait sleeps 20 ms and then idles the main looper, for up to 100
 * rounds. A round ends early once the counter or the logged-in flag has changed.
 */
package app.belrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BelriRaHelperTest {

    @Test
    public void cancelledLoginsRetryUntilSuccessAndStopOnAFinishingActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> accounts = new ArrayList<>();
        // Before the privacy terms are agreed, the vivo login is cancelled, and the helper retries.
        BelriRaHelper.login(activity, 10, accounts::add);
        // A count of two attempts shows that the cancelled login was tried again at least once.
        for (int i = 0; i < 100 && BelriRaHelper.getCounter() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BelriRaHelper.getCounter() >= 2);
        assertFalse(BelriRaHelper.isLoggedIn());

        BelriRaHelper.notifyPrivacyAgreed(activity);
        for (int i = 0; i < 100 && !BelriRaHelper.isLoggedIn(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BelriRaHelper.isLoggedIn());
        // Success resets the attempt counter to 0 and passes the account name to the callback
        // exactly once.
        assertEquals(0, BelriRaHelper.getCounter());
        assertEquals(List.of("guest"), accounts);

        // A logout reported by the SDK clears the logged-in state until the retried login answers.
        Field registered = VivoUnionSDK.class.getDeclaredField("accountCallback");
        registered.setAccessible(true);
        ((VivoAccountCallback) registered.get(null)).onVivoAccountLogout(0);
        assertFalse(BelriRaHelper.isLoggedIn());
        for (int i = 0; i < 100 && !BelriRaHelper.isLoggedIn(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BelriRaHelper.isLoggedIn());

        // A finishing activity is not logged in again.
        BelriRaHelper.setLoggedIn(false);
        activity.finish();
        BelriRaHelper.login(activity, 10, accounts::add);
        // A single fixed 100 ms wait and an idle give the login time to answer before the check
        // that it did not.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BelriRaHelper.isLoggedIn());
    }
}
