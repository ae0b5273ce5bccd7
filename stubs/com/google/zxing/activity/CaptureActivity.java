/*
 * Stand-in for the camera scanner module's scanning screen. The camera is a device this project
 * does not rebuild, so the screen finishes at once and returns no result. A real scan returns
 * RESULT_OK with the decoded text as the "result" extra.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
