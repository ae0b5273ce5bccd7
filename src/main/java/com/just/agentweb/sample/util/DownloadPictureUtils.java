/*
 * Saves a remote image into the shared pictures folder without blocking the caller. Each downPic
 * call starts its own thread, which requests the URL and streams the body into a new
 * pic_<millis>.jpg file. It then posts the file's absolute path to the main thread. On any
 * exception the partial file is deleted and only a log line is written.
 */
package com.just.agentweb.sample.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPictureUtils {

    /**
     * Receives the saved file's absolute path, always on the main thread.
     */
    public interface DownFinishListener {
        void getDownPath(String s);
    }

    /**
     * Downloads the image on a worker thread into the pictures folder of external storage and
     * hands its path to the listener on the main thread. A failed download calls nothing.
     */
    public static void downPic(final String url, final DownFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                final File file = new File(dir, "pic_" + System.currentTimeMillis() + ".jpg");
                HttpURLConnection connection = null;
                try {
                    // If mkdirs fails, opening the FileOutputStream throws and the catch below
                    // cleans up.
                    dir.mkdirs();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200, such as 404 or 204, is turned into an IOException
                    // so that the same failure path runs.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // Both streams are closed by this point, so the listener sees a complete file.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.getDownPath(file.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    Log.e("DownloadPictureUtils", "download failed: " + url, e);
                    file.delete();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
