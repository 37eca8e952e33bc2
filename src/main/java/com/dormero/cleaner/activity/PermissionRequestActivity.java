/*
 * Requests the single permission named in the request_permission_extral extra with request code
 * 100, then closes itself whatever the user answers. On devices below API 23 it closes at once
 * without asking.
 */
package com.dormero.cleaner.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

public class PermissionRequestActivity extends Activity {
    private final int requestCode = 100;
    private String permission = "";
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        permission = getIntent().getStringExtra("request_permission_extral");
        action = getIntent().getStringExtra("request_permission_action");
        // Runtime permission requests exist only from API 23; below that, nothing is requested and
        // the screen closes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{permission}, requestCode);
        } else {
            finish();
        }
    }

    /**
     * The grant results are not inspected; any answer just closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
