/*
 * Stand-in for the camera scanner module's camera check, under the name CommonWebFragment uses:
 * true when the camera opens, false when opening it fails.
 */
package dz;

import android.hardware.Camera;

public class a_2 {

    public static boolean a() {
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
