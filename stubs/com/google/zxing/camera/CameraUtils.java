/*
 * Stand-in for the camera scanner module's camera check: true when the camera opens, false when
 * opening it fails.
 */
package com.google.zxing.camera;

import android.hardware.Camera;

public class CameraUtils {

    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
