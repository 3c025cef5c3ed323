/*
 * Asks for screen-capture consent in onCreate, then in onActivityResult mirrors the real display
 * into an ImageReader through a virtual display. The first frame that arrives is copied into a
 * Bitmap, capture is torn down, the image is saved and the activity finishes. Refused consent
 * shows a failure toast and finishes. The projection, virtual display and reader are kept in
 * fields so stopCapture can release them from inside the image callback.
 */
package com.drabenia.customnavbar.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.drabenia.customnavbar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.device.ToastHelper;

/**
 * The app's screenshot screen (nav bar and floating touch): captures the screen once through
 * MediaProjection, saves it as a PNG under the pictures folder and closes.
 */
public class ScreenShotActivity extends Activity {
    /**
     * Matches the consent result to this screen's own request; any other request code is ignored.
     */
    private static final int REQUEST_CAPTURE = 1;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mProjection;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // The projection is only obtained once consent and data are both present; if any of the
        // three checks fails, a toast is shown and the screen closes without capturing.
        if (resultCode != RESULT_OK || data == null
                || (mProjection = mProjectionManager.getMediaProjection(resultCode, data)) == null) {
            ToastHelper.showToastWithDuration(getApplicationContext(), getString(R.string.screenshot_failed), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, so the capture covers the whole physical
        // screen.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // RGBA_8888 gives four bytes per pixel in the order that an ARGB_8888 Bitmap's
        // copyPixelsFromBuffer expects; the reader holds up to 2 images.
        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // acquireLatestImage skips older frames and returns null if none is ready, in
                // which case the next callback is awaited.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                // Rows may be wider than the screen. With width 1080, pixel stride 4 and row
                // stride 4352, rowPadding is 32 bytes, so the padded bitmap is 1088 pixels wide
                // and is later cropped back to 1080.
                int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
                Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(buffer);
                // The buffer belongs to the image, so it is closed only after the pixels are
                // copied out.
                image.close();
                // Stopping before saving clears the listener, so no second frame starts another
                // save.
                stopCapture();
                saveBitmap(Bitmap.createBitmap(padded, 0, 0, width, height));
                finish();
            }
        }, new Handler());
        // Capture begins only here, after the listener is set, so the first frame is not missed.
        mVirtualDisplay = mProjection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
    }

    private void stopCapture() {
        mImageReader.setOnImageAvailableListener(null, null);
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        // mProjection is set here, since stopCapture is reached only from the callback registered
        // after getMediaProjection succeeded.
        mProjection.stop();
    }

    private void saveBitmap(Bitmap bitmap) {
        // The result of mkdirs is not checked; if the folder cannot be made, opening the file
        // throws IOException and the failure toast is shown.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        // The millisecond timestamp gives each capture its own file name.
        File file = new File(dir, "Screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Scanning the file makes it visible to gallery apps through the media store.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            ToastHelper.showToastWithDuration(getApplicationContext(), getString(R.string.screenshot_saved, file.getAbsolutePath()), Toast.LENGTH_LONG);
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showToastWithDuration(getApplicationContext(), getString(R.string.screenshot_failed), Toast.LENGTH_SHORT);
        }
    }
}
