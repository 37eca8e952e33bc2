/*
 * Checks that PermissionRequestActivity requests exactly the permission named in its extra, with
 * request code 100. The screen must stay open while the request is pending and finish once a
 * result arrives for that code.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 17: the screen asks for the permission named in its extra, then closes. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestJobTest {

    @Test
    public void asksForTheNamedPermissionAndClosesOnTheAnswer() {
        // The extra key is spelled exactly as the activity reads it; any other key would leave the
        // request empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionRequestActivity.class)
                .putExtra("request_permission_extral", Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(100, request.requestCode);
        assertFalse(screen.isFinishing());
        // The same request code is passed back; a grant is enough for the screen to finish.
        screen.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
    }
}
