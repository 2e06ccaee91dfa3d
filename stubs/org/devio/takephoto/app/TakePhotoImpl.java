/*
 * Each take runs as a chain of system activities. The capture or pick call stores the target Uri
 * and the crop options, then onActivityResult sends the image on to the crop app. The crop's
 * result triggers compression, and the compressed file reaches the listener's takeSuccess. A
 * cancelled step, a missing image, an absent app or a failed compression goes to takeFail with a
 * null result instead.
 */
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replacement for the TakePhoto image library (see TakePhoto): the device's own camera, document
 * picker and crop app do their steps; the compression to the LubanOptions limits is done here.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final String TAG = TakePhotoImpl.class.getName();
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_PICK = 1002;
    private static final int REQUEST_CROP = 1003;
    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;
    private CropOptions cropOptions;
    private Uri outPutUri;
    // The camera's own file, cropped into outPutUri; null when the image was picked.
    private File captureFile;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        captureFile = new File(new File(outPutUri.getPath()).getParentFile(), "capture_" + System.currentTimeMillis() + ".jpg");
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile)),
                REQUEST_CAPTURE, "capture");
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        captureFile = null;
        start(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"),
                REQUEST_PICK, "pick");
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored in this stub, unlike the TakePhoto library, which shows a
        // progress dialog during compression when it is true.
        this.compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String step = requestCode == REQUEST_CAPTURE ? "capture" : requestCode == REQUEST_PICK ? "pick"
                : requestCode == REQUEST_CROP ? "crop" : null;
        if (step == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            fail(step + " cancelled");
        } else if (requestCode == REQUEST_CROP) {
            compress();
        } else {
            Uri source = requestCode == REQUEST_CAPTURE ? Uri.fromFile(captureFile) : data == null ? null : data.getData();
            if (source == null) {
                fail(step + " gave no image");
                return;
            }
            start(new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
                    .putExtra("crop", "true")
                    .putExtra("aspectX", cropOptions.getAspectX())
                    .putExtra("aspectY", cropOptions.getAspectY())
                    .putExtra(MediaStore.EXTRA_OUTPUT, outPutUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
                    REQUEST_CROP, "crop");
        }
    }

    private void start(Intent intent, int requestCode, String step) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            fail(step + " failed: " + e.getMessage());
        }
    }

    private void compress() {
        File raw = new File(outPutUri.getPath());
        try {
            File compressed = compressFile(raw);
            if (!compressConfig.isEnableReserveRaw()) {
                raw.delete();
                if (captureFile != null) {
                    captureFile.delete();
                }
            }
            listener.takeSuccess(new TResult(new TImage(compressed.getPath())));
        } catch (IOException e) {
            fail("compress failed: " + e.getMessage());
        }
    }

    /**
     * Turns the image upright when asked, scales it down to fit maxWidth x maxHeight and lowers the
     * JPEG quality until it is at most maxSize KB.
     */
    private File compressFile(File raw) throws IOException {
        LubanOptions options = compressConfig.getLubanOptions();
        Bitmap bitmap = BitmapFactory.decodeFile(raw.getPath());
        if (bitmap == null) {
            throw new IOException("no image in " + raw);
        }
        if (takePhotoOptions != null && takePhotoOptions.isCorrectImage()) {
            int orientation = new ExifInterface(raw.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        float scale = Math.min(1f, Math.min((float) options.getMaxWidth() / bitmap.getWidth(), (float) options.getMaxHeight() / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > options.getMaxSize() * 1024 && quality > 0);
        if (out.size() > options.getMaxSize() * 1024) {
            throw new IOException("still " + out.size() / 1024 + " KB at the lowest quality");
        }
        File compressed = new File(raw.getParentFile(), "compress_" + raw.getName());
        try (FileOutputStream file = new FileOutputStream(compressed)) {
            out.writeTo(file);
        }
        Log.i(TAG, "compressed " + raw + " to " + compressed + ", " + out.size() + " bytes");
        return compressed;
    }

    private void fail(String msg) {
        Log.e(TAG, msg);
        listener.takeFail(null, msg);
    }
}
