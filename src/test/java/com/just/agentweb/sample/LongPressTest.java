/*
 * Drives the web view's long-press listener through Robolectric. Each test sets a fake hit test
 * result, calls the listener and picks an item in the menu dialog. It then polls for the toast
 * that the off-main-thread work produces. Images are PNGs built in memory and served by a JDK
 * HttpServer on a free loopback port, and native graphics mode makes Bitmap encode and decode real
 * pixels.
 */
package com.just.agentweb.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A long press on an image saves it to the gallery or decodes its QR code, with the image
 * served on this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongPressTest {

    /**
     * Maps a request path to a PNG body. Tests fill the map while the server's threads read it,
     * hence the concurrent map.
     */
    private final Map<String, byte[]> mImages = new ConcurrentHashMap<>();
    private HttpServer mServer;
    private WebView mWebView;

    @Before
    public void serveImagesAndStart() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = mImages.get(exchange.getRequestURI().getPath());
            // An unknown path gets 404 with length -1, which means no body is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        mServer.start();
        mWebView = Screens.webView(Screens.start());
    }

    @After
    public void stopServing() {
        mServer.stop(0);
    }

    @Test
    public void menuShowsForImagesOnly() {
        // Both image hit types, and UNKNOWN_TYPE with a URL extra, open the same two-item menu.
        // Each menu is dismissed so that the next one becomes the latest dialog.
        int[] images = {WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE,
                WebView.HitTestResult.UNKNOWN_TYPE};
        for (int type : images) {
            assertTrue(longPress(type, "http://127.0.0.1/a.png"));
            AlertDialog menu = Screens.dialog();
            assertTrue(Screens.texts(menu.getWindow().getDecorView()).contains("请选择相应操作"));
            assertEquals(2, menu.getListView().getAdapter().getCount());
            menu.dismiss();
        }
        // Remembering the latest dialog proves that the next two presses, a plain link and a null
        // extra, open nothing and report the press as not consumed.
        Dialog last = ShadowDialog.getLatestDialog();
        assertFalse(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1/"));
        assertFalse(longPress(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveDownloadsTheImageIntoTheGallery() throws Exception {
        mImages.put("/a.png", png(null));
        choose(0, "/a.png");
        awaitToast("图片保存图库成功");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast must be the media scan request, and its data URI names the saved
        // file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertTrue(ShadowToast.showedToast("下载完成，保存路径：" + saved.getPath()));
        assertTrue(saved.length() > 0);
        assertEquals(saved.getName(), shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void qrCodeWithAnAddressLoadsItAndAnythingElseIsToasted() throws Exception {
        mImages.put("/url.png", png("http://127.0.0.1/from-qr"));
        mImages.put("/text.png", png("hello"));
        mImages.put("/plain.png", png(null));
        // Item 1 is the scan. A decoded address is toasted and also loaded in the web view, plain
        // text is only toasted, and an image with no code gives the failure toast.
        choose(1, "/url.png");
        assertEquals("扫描结果：http://127.0.0.1/from-qr", awaitToast("扫描结果"));
        assertEquals("http://127.0.0.1/from-qr", shadowOf(mWebView).getLastLoadedUrl());
        choose(1, "/text.png");
        assertEquals("扫描结果：hello,不是网址，无法打开", awaitToast("扫描结果"));
        choose(1, "/plain.png");
        assertEquals("识别失败.", awaitToast("识别失败"));

        // This path returns 404. After waiting for the download to fail and running the main
        // looper, the latest toast must still be exactly this text, not a result or failure toast.
        choose(1, "/missing.png");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("识别二维码", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the result that the listener reads from the web view and returns whether the listener
     * consumed the press. The listener must be registered, as it is when saveImage keeps its
     * default.
     */
    private boolean longPress(int type, String extra) {
        shadowOf(mWebView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        return shadowOf(mWebView).getOnLongClickListener().onLongClick(mWebView);
    }

    private void choose(int item, String path) {
        // Only this helper adds the live port, because it is the one path that makes the app fetch
        // the image.
        longPress(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:" + mServer.getAddress().getPort() + path);
        Screens.dialog().getListView().performItemClick(null, item, item);
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
     * round so that runnables posted from worker threads run and show their toasts.
     */
    private static String awaitToast(String prefix) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && text.startsWith(prefix)) {
                return text;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no toast starting with " + prefix + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * A PNG with the QR code of the text drawn by zxing's own writer, or a plain white one.
     */
    private static byte[] png(String text) throws Exception {
        // The bitmap and the encode call both use 240 by 240, so each matrix cell maps to exactly
        // one pixel.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
