/*
 * Checks that every TaggedLog level method, with and without a Throwable, writes at the matching
 * android.util.Log level under the tag with _V_ put in front, reading the entries back through
 * Robolectric's ShadowLog.
 */
package app.logutil;

import static org.junit.Assert.*;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaggedLogTest {

    @Test public void everyLevelLogsUnderThePrefixedTag() {
        Throwable tr = new RuntimeException("x");
        TaggedLog.verbose("T", "v");
        TaggedLog.verboseWithThrowable("T", "v", tr);
        TaggedLog.debug("T", "d");
        TaggedLog.debugWithThrowable("T", "d", tr);
        TaggedLog.info("T", "i");
        TaggedLog.infoWithThrowable("T", "i", tr);
        TaggedLog.warn("T", "w");
        TaggedLog.warnWithThrowable("T", "w", tr);
        TaggedLog.error("T", "e");
        TaggedLog.errorWithThrowable("T", "e", tr);

        // Ten calls give ten items in call order; item 9 from errorWithThrowable carries the same
        // Throwable, item 8 from error carries none, and nothing is written under the bare tag T.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("_V_T");
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : items) levels.add(item.type);
        assertEquals(List.of(Log.VERBOSE, Log.VERBOSE, Log.DEBUG, Log.DEBUG, Log.INFO, Log.INFO,
                Log.WARN, Log.WARN, Log.ERROR, Log.ERROR), levels);
        assertSame(tr, items.get(9).throwable);
        assertNull(items.get(8).throwable);
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
    }
}
