/*
 * Shows the back camera's live preview in a TextureView, lets a tap run an auto-focus pass, and on
 * the capture button saves the current frame plus a crop of a fixed band before moving on to
 * RedeemActivity. Camera setup is driven by callbacks in this order: the surface becomes
 * available, setupCamera picks the first back-facing camera and a preview size, openCamera runs,
 * onOpened calls createCameraPreviewSession, and onConfigured starts the repeating preview
 * request. Every completed capture goes to process, which reads the shared state field set by
 * lockAutoFocus and unlockAutoFocus. establishFrames computes the band once the session is
 * created; the DrawView greys out everything outside it and capture crops to it.
 */
package com.valrevex.cardreader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Size;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrevex.cardreader.Customization.DrawView;
import com.valrevex.cardreader.util.FlurryLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implementing SurfaceTextureListener lets camera setup wait until the TextureView's surface
 * exists, because the preview session needs that surface as its output target.
 */
public class Camera2Activity extends BaseActivity implements TextureView.SurfaceTextureListener {

    private TextureView textureView;

    private CameraManager cameraManager;
    /**
     * Created once in onCreate and passed to every openCamera call, so reopening after a pause
     * reuses the same device callbacks.
     */
    private CameraDevice.StateCallback previewStateCallback;
    private CameraDevice cameraDevice;
    private CameraCharacteristics cameraCharacteristics;
    private StreamConfigurationMap streamConfigurationMap;
    private SurfaceTexture surfaceTexture;
    private Surface previewSurface;
    /**
     * Shared by the preview session, lockAutoFocus and unlockAutoFocus. AF mode and trigger values
     * written by those methods stay in the builder and carry into every later request built from
     * it.
     */
    private CaptureRequest.Builder  previewCaptureRequestBuilder;
    private CaptureRequest previewCaptureRequest;
    private CameraCaptureSession.StateCallback previewSessionStateCallback;
    private CameraCaptureSession.CaptureCallback previewCaptureCallback;
    private CameraCaptureSession previewCaptureSession;

    private FrameLayout captureButton;

    private Bitmap snapShotBitmap;
    private Bitmap croppedBitmap;

    /**
     * The saved JPEGs go under this directory, which saveBitmapImage creates if it is missing.
     */
    private final String directoryPath = Environment.getExternalStorageDirectory() + "/Documents/examplecorp/ocr/";

    private Size previewSize;
    private String cameraID;

    private final int UNKNOWN_STATE = -1;
    private final int PREVIEW_STATE = 0;
    private final int WAITING_FOCUS_LOCK_STATE = 1;
    /**
     * Set to PREVIEW_STATE when a session is created or focus is unlocked. It is
     * WAITING_FOCUS_LOCK_STATE only between lockAutoFocus and the FOCUSED_LOCKED result that
     * process looks for.
     */
    private int state = UNKNOWN_STATE;

    /**
     * These are crop bounds in TextureView pixel coordinates, with both ends inclusive.
     * establishFrames writes them and capture reads them; they stay 0 until a preview session has
     * been created.
     */
    private int xCropStart, xCropEnd;
    private int yCropStart, yCropEnd;

    private DrawView drawView = null;
    /**
     * The band and the four masks around it are in DrawView coordinates, which is the form the
     * DrawView draws them in.
     */
    private Rect interestingRegionFraming = null;
    private ArrayList<Rect> maskedRegions = null;

    /**
     * capture clears this so that taps after the snapshot no longer send focus requests.
     */
    private boolean touchEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Passing null instead of savedInstanceState means the base class restores no saved view
        // state when the activity is recreated.
        super.onCreate(null);
        setContentView(R.layout.activity_camera2);

        // Top tool bar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Help overlay with its close button
        final LinearLayout helpLayout = (LinearLayout) findViewById(R.id.helpLayout);
        Button closeBtn = (Button) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpLayout.setVisibility(View.GONE);
                FlurryLog.setUserCloseExample("true");
            }
        });

        // Snap button at bottom
        captureButton = (FrameLayout) findViewById(R.id.capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disable the button and stop the repeating request (capture preview and check auto focus status)
                try {
                    captureButton.setEnabled(false);
                    previewCaptureSession.stopRepeating();
                    // capture reads the frozen frame, writes both JPEGs and closes the camera.
                    // finish then drops this screen, so Back from RedeemActivity does not come
                    // back to it.
                    capture();
                    Intent intent = new Intent(Camera2Activity.this, RedeemActivity.class);
                    startActivity(intent);
                    finish();
                    FlurryLog.setUserTakePicture("true");
                }
                catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        // Masking out uninteresting regions (in grey out)
        drawView = (DrawView) findViewById(R.id.drawView);
        drawView.setVisibility(View.VISIBLE);
        drawView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch to trigger auto focus when camera is on preview mode
                if ((drawView.getVisibility() == View.VISIBLE) && (touchEnabled == true) && (cameraDevice != null)) {
                    lockAutoFocus();
                }

                return true;
            }
        });

        // Preview the signals received by the camera
        textureView = (TextureView) findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);

        // Camera opened or created callback, to create the camera devices
        previewStateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice camera) {
                // This is called when the camera is opened
                cameraDevice = camera;
                // With a null handler in openCamera, this callback runs on the calling thread's
                // looper, which here is the main thread.
                createCameraPreviewSession();
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice camera) {
                camera.close();
                // Clearing the reference stops the touch listener from starting focus on a closed
                // device.
                cameraDevice = null;
            }

            @Override
            public void onError(@NonNull CameraDevice camera, int error) {
                camera.close();
                cameraDevice = null;
            }
        };

        // Preview session callback to process the camera preview session results
        previewSessionStateCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                // Setup Capture Request Builder in order to set the preview repeating request
                if (null == cameraDevice) {
                    return;
                }

                // The request is built here so it includes the AF mode and flash settings that
                // createCameraPreviewSession put on the builder.
                previewCaptureRequest = previewCaptureRequestBuilder.build();
                previewCaptureSession = session;
                try {
                    // Send a request to repeatedly read and display the frames captured by the camera
                    previewCaptureSession.setRepeatingRequest(previewCaptureRequest, previewCaptureCallback, null);
                }
                catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                Toast.makeText(getApplicationContext(), "Configuration failed!", Toast.LENGTH_LONG).show();
            }
        };

        // Callback method to monitor any update on the preview request session
        previewCaptureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                super.onCaptureStarted(session, request, timestamp, frameNumber);
            }

            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                // This runs for every frame of the repeating preview and also for the single AF
                // lock and unlock captures.
                process(result);
            }

            @Override
            public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {}
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // If no session or device exists yet, the resulting NullPointerException is caught and
        // printed, and back navigation still happens.
        try {
            unlockAutoFocus();
            cameraDevice.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The surface outlives a pause, so the camera that onPause closed is opened again here.
        if (textureView.isAvailable()) {
            // This runs setupCamera again, so the camera ID and preview size are chosen afresh
            // from the view's current size.
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        try {
            unlockAutoFocus();
        }
        catch (Exception ex) {
            // Before the session is configured there is no focus to unlock.
            ex.printStackTrace();
        }
        // The close is in its own try so the camera still closes when the unlock above throws.
        try {
            cameraDevice.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isActionOk = false;

        switch (item.getItemId()) {
            // The toolbar's Up arrow is handled the same way as the Back key, including unlocking
            // focus and closing the camera.
            case android.R.id.home: {
                onBackPressed();
                isActionOk = true;
                break;
            }
            default: {
                isActionOk = super.onOptionsItemSelected(item);
                break;
            }
        }

        return isActionOk;
    }

    /**
     * Camera IDs are scanned in list order and the first back-facing one is kept. If none is
     * back-facing, cameraID and previewSize keep their previous values, and cameraCharacteristics
     * holds the last camera inspected.
     */
    private void setupCamera(int width, int height) {
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);

        try {
            for (String cid : cameraManager.getCameraIdList()) {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cid);
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraID = cid;
                    streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    previewSize = getPreferredPreviewSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class), width, height);
                    return;
                }
            }
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * A size qualifies if it is strictly larger than the view in both dimensions, with the
     * dimensions swapped for a portrait view. Example: for a 1920x1080 view, 1920x1080 is
     * rejected and 2560x1440 is accepted. Otherwise sizes[0] is
     * returned, so sizes must not be empty.
     */
    private Size getPreferredPreviewSize(Size[] sizes, int width, int height) {
        // Select the one that is larger than and closest to the device's screen size
        List<Size> possibleSamples = new ArrayList<Size>();

        for (Size option : sizes) {
            if (width > height) {
                if (option.getWidth() > width && option.getHeight() > height) {
                    possibleSamples.add(option);
                }
            } else {
                if (option.getWidth() > height && option.getHeight() > width) {
                    possibleSamples.add(option);
                }
            }
        }

        //Pick the smallest of the acceptable samples
        if (possibleSamples.isEmpty() == false) {
            // Among the sizes large enough, the one with the smallest pixel area wins. For
            // example, 2560x1440 (3,686,400 pixels) is chosen over 3840x2160 (8,294,400 pixels).
            return Collections.min(possibleSamples, new Comparator<Size>() {
                @Override
                public int compare(Size lhs, Size rhs) {
                    return Long.signum(lhs.getWidth() * lhs.getHeight() - rhs.getWidth() * rhs.getHeight());
                }
            });
        }

        // If none is large enough, return the first available size
        else {
            return sizes[0];
        }
    }

    private void openCamera() {
        try {
            // Without the CAMERA permission this returns silently, and no preview starts until the
            // permission exists and the method runs again.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraManager.openCamera(cameraID, previewStateCallback, null);
            }
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void createCameraPreviewSession() {
        /*
         * In order to start a camera preview, we need to:
         *      Create a surface for display
         *      Get an instance of CaptureRequest.Builder
         *      Create a CameraCaptureSession using cameraDevice.createCaptureSession with the default callback
         *      Call setRepeatingRequest on the session
         */

        try {
            // Specify the surface to render the camera preview, then create an instance of CaptureRequest.Builder to configure the device and capture image
            surfaceTexture = textureView.getSurfaceTexture();
            // The camera's buffers take the chosen preview size, and the TextureView scales them
            // to fit its own bounds.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(surfaceTexture);
            previewCaptureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewCaptureRequestBuilder.addTarget(previewSurface);

            // Default configuration
            previewCaptureRequestBuilder.set(CaptureRequest.JPEG_QUALITY, (byte)100);
            previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            previewCaptureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

            // Create the capture session which allows us to continuously capture a request to update the preview
            cameraDevice.createCaptureSession(
                    Collections.singletonList(previewSurface),
                    previewSessionStateCallback,
                    null
            );

            // State tracker for the auto focus lock/unlock operation
            state = PREVIEW_STATE;

            // Establish the cropping regions of interest
            establishFrames();
            drawView.setFrameOfInterest(interestingRegionFraming);
            drawView.setMaskedRegions(maskedRegions);
            drawView.invalidate();
            drawView.setVisibility(View.VISIBLE);
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name is the prefix followed by "image.jpg", for example "snapshot-image.jpg", so
     * each capture overwrites the previous file with the same prefix. If mkdirs fails, this is
     * only logged; the write that follows then throws and is caught.
     */
    private void saveBitmapImage(Bitmap capturedBitmap, @Nullable String prefix) {
        FileOutputStream fileOutputStream;

        File directory = new File(directoryPath);
        if (directory.exists() == false) {
            if (directory.mkdirs() == true) {
                Log.d("FIC", "The following directory has been created: \n" + directoryPath);
            }
            else {
                Log.d("FIC", "The following directory could not be created: \n" + directoryPath);
            }
        }

        String filename = "image.jpg";
        if (prefix != null) {
            filename = prefix + filename;
        }

        try {
            fileOutputStream = new FileOutputStream(new File(directoryPath + filename));
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The band is inset by 11% of the width on each side, starts 15% down and is 20% of the height
     * tall, with each inset rounded up. For a 1080x1856 TextureView with both views at the
     * parent's origin: x runs 119..961 (ceil 118.8 = 119, 1080-119) and y runs 279..651 (ceil
     * 278.4 = 279, 279 + ceil 371.2). The four masks are the rows above 279, the columns left of
     * 119 and right of 961 within the band, and the rows below 651.
     */
    private void establishFrames() {
        if (textureView != null) {
            maskedRegions = new ArrayList<Rect>();
            int tx = drawView.getLeft();
            int ty = drawView.getTop();
            int xFrameStart = textureView.getLeft() + (int) Math.ceil(0.11 * textureView.getWidth()) - tx;
            int yFrameStart = textureView.getTop() + (int) Math.ceil(0.15 * textureView.getHeight()) - ty;
            int xFrameEnd = textureView.getRight() - (int) Math.ceil(0.11 * textureView.getWidth()) - tx;
            int yFrameEnd = yFrameStart + (int) Math.ceil(0.20 * textureView.getHeight());

            // Adding the DrawView offset back and subtracting the TextureView origin turns the
            // band into TextureView-local pixels, which is the coordinate space of the bitmap that
            // capture grabs.
            xCropStart = xFrameStart + tx - textureView.getLeft();
            yCropStart = yFrameStart + ty - textureView.getTop();
            xCropEnd = xFrameEnd + tx - textureView.getLeft();
            yCropEnd = yFrameEnd + ty - textureView.getTop();
            interestingRegionFraming = new Rect(xFrameStart, yFrameStart, xFrameEnd, yFrameEnd);

            // Top, left, right and bottom regions around the frame of interest
            maskedRegions.add(new Rect(textureView.getLeft() - tx, textureView.getTop() - ty, textureView.getRight() - tx, yFrameStart));
            maskedRegions.add(new Rect(textureView.getLeft() - tx, yFrameStart, xFrameStart, yFrameEnd));
            maskedRegions.add(new Rect(xFrameEnd, yFrameStart, textureView.getRight() - tx, yFrameEnd));
            maskedRegions.add(new Rect(textureView.getLeft() - tx, yFrameEnd, textureView.getRight() - tx, textureView.getBottom() - ty));
        }
    }

    /**
     * Both ends are inclusive, so the band from the example above (119..961, 279..651) gives an
     * 843x373 bitmap. Pixels are copied one at a time into a new bitmap with the source's config.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int xStart, int yStart, int xEnd, int yEnd) {
        // Processing to reduce the snapshot to the required bounding box for Optical Character Recognition processing
        Bitmap croppedBitmap = Bitmap.createBitmap((xEnd - xStart + 1), (yEnd - yStart + 1), bitmap.getConfig());
        for (int i = xStart; i <= xEnd; i++) {
            for (int j = yStart; j <= yEnd; j++) {
                croppedBitmap.setPixel(i - xStart, j - yStart, bitmap.getPixel(i, j));
            }
        }

        return croppedBitmap;
    }

    /**
     * This switches the shared builder to single-shot AUTO focus with a START trigger and sends
     * one capture. The trigger stays in the builder until unlockAutoFocus overwrites it, and
     * process watches the results for the lock.
     */
    private void lockAutoFocus() {
        try {
            // This triggers the auto focus locked in order to but the snap
            state = WAITING_FOCUS_LOCK_STATE;
            previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            previewCaptureSession.capture(previewCaptureRequestBuilder.build(), previewCaptureCallback, null);
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * This sends one capture with a CANCEL trigger and stores that request in
     * previewCaptureRequest. The repeating request already running is not replaced, and AF mode
     * stays AUTO in the builder. When the builder or session is null this throws, and onPause and
     * onBackPressed catch it.
     */
    private void unlockAutoFocus() {
        // Resume preview mode
        state = PREVIEW_STATE;
        previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        previewCaptureRequest = previewCaptureRequestBuilder.build();

        try {
            previewCaptureSession.capture(previewCaptureRequest, previewCaptureCallback, null);
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void process(CaptureResult result) {
        // Results that arrive while in preview state are ignored, so continuous auto-focus frames
        // never trigger an unlock.
        if (state == WAITING_FOCUS_LOCK_STATE) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // The lock is released as soon as it is reported. Any other AF state, or none, keeps
            // the wait going.
            if (afState != null && CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState) {
                unlockAutoFocus();
            }
        }
    }

    /**
     * TextureView.getBitmap returns a bitmap at the view's size, so the crop bounds from
     * establishFrames, which are in view pixels, index it directly. The camera is closed only
     * after both files are written.
     */
    private void capture() {
        touchEnabled = false;
        snapShotBitmap = textureView.getBitmap();
        saveBitmapImage(snapShotBitmap, "snapshot-");
        croppedBitmap = cropBitmap(snapShotBitmap, xCropStart, yCropStart, xCropEnd, yCropEnd);
        saveBitmapImage(croppedBitmap, "cropped-");
        cameraDevice.close();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surf, int width, int height) {
        // This runs both when the surface first appears and from onResume, so each time the camera
        // is selected and opened afresh.
        setupCamera(width, height);
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {}

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release its SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
}
