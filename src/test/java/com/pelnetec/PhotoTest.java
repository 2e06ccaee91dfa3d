/*
 * Plays the whole EditImg flow end to end: NMgr.EditImg has TakePhotoImpl start the camera or
 * picker, the test answers as those apps and as the crop app through ShadowActivity.receiveResult,
 * and the result travels through MainActivity.onActivityResult into TakePhotoImpl, then to
 * takeSuccess or takeFail. On success MainActivity uploads from a new thread to the MockWebServer,
 * so the test polls the Unity log for the single message that reports success or failure.
 */
package com.pelnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnetec.online.NMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * One server per test instance; server.url starts it on first use, and stop shuts it down
     * after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /** A noisy 800x600 JPEG: larger than the 200x100 and 10 KB limits that editImg asks for. */
    private static void writeJpeg(File file) throws IOException {
        // A fixed seed gives the same image on every run, and random pixels compress poorly, so
        // the file is well above the 10 KB limit and the quality loop has work to do.
        Random random = new Random(1);
        int[] pixels = new int[800 * 600];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private static File output(ShadowActivity.IntentForResult step) {
        // The file that the started camera or crop intent was told to write, through its
        // EXTRA_OUTPUT Uri.
        return new File(((Uri) step.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /** Starts the app and EditImg, then plays the camera (type 0) or picker, and the crop app answering cropResult. */
    private void editImg(int type, int cropResult) throws IOException {
        MainActivity activity = Launch.start(null);
        NMgr.StaticClass().UpdateServeToken("token-1");
        // The 2 is checked below as the crop's aspectX; 200, 100 and 10 are the limits the upload
        // test asserts.
        NMgr.StaticClass().EditImg(type, 2, 1, 200, 100, 10, server.url("/upload").toString());
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        if (type == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
            // Acts as the camera: writes the photo where it was asked and answers with no data
            // intent, since TakePhotoImpl reads its own capture file.
            writeJpeg(output(pick));
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals("image/*", pick.intent.getType());
            File picked = new File(activity.getCacheDir(), "picked.jpg");
            writeJpeg(picked);
            // Acts as the picker, which answers with the chosen file's Uri in the result data.
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // TakePhotoImpl starts the crop only after the first step's result, so it is the next
        // started intent.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(2, crop.intent.getIntExtra("aspectX", 0));
        writeJpeg(output(crop));
        // cropResult decides the outcome: RESULT_OK leads to compression and upload, anything else
        // to a "crop cancelled" failure.
        shadow.receiveResult(crop.intent, cropResult, null);
    }

    private static List<String> awaitUnity() throws InterruptedException {
        // Polls up to 200 times 50 ms, about 10 s, because the message comes from the upload
        // thread.
        for (int i = 0; i < 200 && MainActivityTest.logs("Unity").isEmpty(); i++) {
            Thread.sleep(50);
        }
        return MainActivityTest.logs("Unity");
    }

    private void uploadsCompressedPhoto(int type) throws Exception {
        // The response must be queued before the request arrives, as the server answers in queue
        // order.
        server.enqueue(new MockResponse().setBody("{\"succ\":true,\"data\":{\"img\":\"42.jpg\"}}"));
        editImg(type, Activity.RESULT_OK);
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // The token given to UpdateServeToken has to travel as the x-access-token header.
        assertEquals("token-1", request.getHeader("x-access-token"));
        byte[] body = request.getBody().readByteArray();
        // ISO-8859-1 maps each byte to one char, so string indices equal byte offsets in body; the
        // file bytes start after the first blank line ending the part headers and end before the
        // last boundary, e.g. headers ending at index 150 give start 154.
        String text = new String(body, "ISO-8859-1");
        int start = text.indexOf("\r\n\r\n") + 4;
        int length = text.lastIndexOf("\r\n--") - start;
        assertTrue(length <= 10 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding only the bounds proves the part is an image (width above 0) and within 200x100.
        BitmapFactory.decodeByteArray(body, start, length, bounds);
        assertTrue(bounds.outWidth <= 200 && bounds.outHeight <= 100 && bounds.outWidth > 0);
        // The game gets the img value from the server's data object.
        assertEquals(List.of(MainActivityTest.unity("take_photo_success", "42.jpg")), awaitUnity());
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        uploadsCompressedPhoto(0);
    }

    @Test
    public void pickedPhotoIsUploaded() throws Exception {
        uploadsCompressedPhoto(1);
    }

    @Test
    public void cancelledCropFails() throws Exception {
        editImg(0, Activity.RESULT_CANCELED);
        assertEquals(List.of(MainActivityTest.unity("take_photo_fail", "crop cancelled")), awaitUnity());
        // A cancelled crop fails before any upload, so the server sees no request.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedUploadFails() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"succ\":false,\"msg\":\"token expired\"}"));
        editImg(1, Activity.RESULT_OK);
        // With succ false, the server's msg is what reaches the game.
        assertEquals(List.of(MainActivityTest.unity("take_photo_fail", "token expired")), awaitUnity());
    }

    @Test
    public void serverErrorFails() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        editImg(1, Activity.RESULT_OK);
        List<String> messages = awaitUnity();
        assertEquals(1, messages.size());
        // An HTTP 500 fails with a message holding the response's text, checked by its fixed parts
        // and its code.
        assertTrue(messages.get(0).contains("\"msgName\":\"take_photo_fail\",\"msgValue\":\"Unexpected code Response{") && messages.get(0).contains("code=500"));
    }
}
