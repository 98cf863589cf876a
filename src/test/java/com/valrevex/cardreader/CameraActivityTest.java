/*
 * Robolectric tests of the two card-scanning screens, drawn with native graphics so the overlay's
 * pixels can be measured. scan() drives either screen through one common path: close the help,
 * hand the preview a surface, pause and resume, then measure the translucent mask's transparent
 * opening. It then captures and checks the saved snapshot and crop against the preview size and
 * that opening. For the camera2 screen, the test first registers one back camera with three output
 * sizes, grants the camera permission and checks the preview size chosen. The NullHandlerSessions
 * shadow lets camera2 sessions created without a handler still deliver their callbacks.
 */
package com.valrevex.cardreader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.NullHandlerSessions.class)
public class CameraActivityTest {

    /** Robolectric's camera2 device posts to the handler given; a device takes null as this thread's looper. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class NullHandlerSessions extends ShadowCameraDeviceImpl {
        /**
         * Substitutes a Handler on the calling thread's Looper for a null one before delegating.
         * The session callbacks then run when the test idles that looper.
         */
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /**
     * Alpha of the mask the overlay view draws around the card frame. Any other alpha counts as
     * part of the opening.
     */
    private static final int MASK_ALPHA = 160;

    /** Length of the unmasked run across row/column `at` of the overlay; checks both ends are masked. */
    private static int opening(Bitmap overlay, boolean across, int at) {
        int n = across ? overlay.getWidth() : overlay.getHeight(), first = -1, last = -1;
        for (int i = 0; i < n; i++) {
            // With across set, this scans x along row `at`; otherwise it scans y down column `at`.
            // first keeps the first unmasked index and last the latest.
            if (Color.alpha(across ? overlay.getPixel(i, at) : overlay.getPixel(at, i)) != MASK_ALPHA) {
                last = i;
                first = first < 0 ? i : first;
            }
        }
        // The opening must not touch either edge, so mask lies on both sides. Example: with pixels
        // 0–9 and 30–39 of 40 masked, first is 10, last is 29 and the result is 20.
        assertTrue(first > 0 && last < n - 1);
        return last - first + 1;
    }

    /** Closes the help, gives the preview its surface as a device's TextureView does, leaves and comes back, checks the overlay, captures. */
    private static void scan(ActivityController<? extends Activity> screen) {
        Activity camera = screen.get();
        // The help overlay is closed first and must end up GONE before the preview is used.
        camera.findViewById(R.id.closeBtn).performClick();
        assertEquals(View.GONE, camera.findViewById(R.id.helpLayout).getVisibility());
        TextureView preview = camera.findViewById(R.id.textureView);
        int w = preview.getWidth(), h = preview.getHeight();
        // The test builds its own SurfaceTexture and calls the view's listener as a device would,
        // with the view's laid-out width and height.
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, w, h);
        AppTests.idle();
        // Pausing and resuming makes the activity go through its release and reopen path. The
        // second idle lets the reopened preview start.
        screen.pause().resume();
        AppTests.idle();
        if (camera instanceof Camera1Activity) {
            // Camera1 keeps its android.hardware.Camera in a private field named camera, read here
            // by reflection to check that the preview runs after the resume.
            assertTrue(shadowOf((Camera) ReflectionHelpers.getField(camera, "camera")).isPreviewing());
        }

        // Renders the frame overlay at the preview's size so its pixels can be measured.
        Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        camera.findViewById(R.id.drawView).draw(new Canvas(overlay));
        // Height of the opening along the centre column.
        int high = opening(overlay, false, w / 2);
        int y = 0;
        while (Color.alpha(overlay.getPixel(w / 2, y)) == MASK_ALPHA) y++;
        y += high / 2;
        int wide = opening(overlay, true, y);
        // The centre of the opening is fully transparent (0 is transparent black), so the preview
        // shows through unshaded.
        assertEquals(0, overlay.getPixel(w / 2, y));

        camera.findViewById(R.id.capture).performClick();
        // The activity writes both images under this folder of external storage, and the test
        // reads them back by file name.
        String dir = Environment.getExternalStorageDirectory() + "/Documents/examplecorp/ocr/";
        Bitmap snapshot = BitmapFactory.decodeFile(dir + "snapshot-image.jpg");
        Bitmap crop = BitmapFactory.decodeFile(dir + "cropped-image.jpg");
        // The snapshot must have the preview's exact size.
        assertEquals(w + "x" + h, snapshot.getWidth() + "x" + snapshot.getHeight());
        // The crop must match the measured opening within 4 pixels in each dimension. The message
        // shows both sizes when it does not.
        assertTrue(wide + "x" + high + " vs " + crop.getWidth() + "x" + crop.getHeight(),
                Math.abs(crop.getWidth() - wide) <= 4 && Math.abs(crop.getHeight() - high) <= 4);
        // Capturing hands over to the redeem screen and finishes the camera screen.
        assertEquals(RedeemActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void camera1CapturesTheFramedCropAndOpensRedeem() {
        scan(Robolectric.buildActivity(Camera1Activity.class).setup());
    }

    @Test
    public void camera2TakesThePortraitPreviewSizeCapturesTheFramedCropAndOpensRedeem() {
        // One back-facing camera offers 176x144, 1920x1080 and 1280x720. The test expects
        // 1280x720, which is neither the smallest nor the largest offered.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(176, 144)).addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 720)).build());
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", back);
        // The permission is granted before setup, since setup opens the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<Camera2Activity> camera = Robolectric.buildActivity(Camera2Activity.class).setup();
        scan(camera);
        // previewSize is read by reflection after the scan, so the pause and resume left it at the
        // size first chosen.
        assertEquals(new Size(1280, 720), ReflectionHelpers.getField(camera.get(), "previewSize"));
    }
}
