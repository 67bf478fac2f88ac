/*
 * Checks that PermissionCompat's helpers answer exactly as the Activity and PackageManager calls
 * on a Robolectric activity do. Robolectric shadows record permission requests, switch the
 * rationale on and grant permissions. Each test builds its own activity with setup.
 */
package app.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionCompatTest {

    @Test public void requestsAndRationaleGoThroughThePlatform() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionCompat.requestPermissions(activity, perms, 7);
        // The shadow keeps the last request, which must carry code 7 and both permissions in the
        // order given.
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, req.requestCode);
        assertArrayEquals(perms, req.requestedPermissions);

        assertFalse(PermissionCompat.shouldShowRationale(activity, Manifest.permission.CAMERA));
        // Rationale reads false until the shadow package manager is told to show it for CAMERA.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(PermissionCompat.shouldShowRationale(activity, Manifest.permission.CAMERA));
    }

    @Test public void dirsAndCheckPermissionAnswerAsThePlatform() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(PackageManager.PERMISSION_DENIED,
                PermissionCompat.checkPermission(activity, Manifest.permission.CAMERA));
        // CAMERA reads as denied until it is granted on the application's shadow; a null
        // permission name must throw IllegalArgumentException.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED,
                PermissionCompat.checkPermission(activity, Manifest.permission.CAMERA));
        assertThrows(IllegalArgumentException.class,
                () -> PermissionCompat.checkPermission(activity, null));

        // Both arrays must equal the activity's own external cache and external files dirs, and
        // the first files dir is the Pictures folder itself.
        File[] cache = PermissionCompat.getCacheDirs(activity);
        assertNotNull(cache[0]);
        assertArrayEquals(activity.getExternalCacheDirs(), cache);
        File[] files = PermissionCompat.getFilesDirs(activity, Environment.DIRECTORY_PICTURES);
        assertArrayEquals(activity.getExternalFilesDirs(Environment.DIRECTORY_PICTURES), files);
        assertEquals(Environment.DIRECTORY_PICTURES, files[0].getName());
    }
}
