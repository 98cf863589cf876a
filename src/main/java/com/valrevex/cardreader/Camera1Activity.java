package com.valrevex.cardreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrevex.cardreader.Customization.DrawView;
import com.valrevex.cardreader.util.FlurryLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the camera preview in a TextureView with a highlighted frame and masks drawn over it.
 * Capture saves the full snapshot and the framed crop, then opens RedeemActivity.
 */
public class Camera1Activity extends BaseActivity implements TextureView.SurfaceTextureListener {

    private final String directoryPath = (Environment.getExternalStorageDirectory() + "/Documents/examplecorp/ocr/");
    private Camera camera = null;
    private TextureView textureView = null;
    private SurfaceTexture surfaceTexture = null;
    private Camera.AutoFocusCallback autoFocusCallback;
    private Camera.ShutterCallback shutterCallback;
    private Camera.PictureCallback jpgPictureCallback;
    private Bitmap jpgCapturedBitmap;
    private Bitmap snapshotBitmap;
    private Bitmap croppedBitmap;
    private FrameLayout captureButton = null;
    private DrawView drawView = null;
    private boolean focused = false;
    private boolean surfaceAvailable = false;
    private Rect interestingRegionFraming = null;
    private ArrayList<Rect> maskedRegions = null;

    //Crop properties
    private int xCropStart;
    private int yCropStart;
    private int xCropEnd;
    private int yCropEnd;
    private boolean touchEnabled = false;


    @Override
    public void onBackPressed(){
        super.onBackPressed();

        try {
            // Exceptions are only printed, e.g. when the camera was never opened or was already
            // released at capture.
            camera.stopPreview();
            camera.release();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // The surface outlives a pause, so the camera that onPause released is opened again here.
        if(this.textureView.isAvailable()){
            onSurfaceTextureAvailable(this.textureView.getSurfaceTexture(), this.textureView.getWidth(), this.textureView.getHeight());
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        try {
            camera.stopPreview();
            camera.release();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
       // Passing null means no saved state is restored, so the screen always starts fresh.
       super.onCreate(null);
        setContentView(R.layout.activity_camera1);
        getWindow().setFormat(PixelFormat.RGB_565);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final LinearLayout helpLayout = (LinearLayout) findViewById(R.id.helpLayout);
        Button closeBtn = (Button) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpLayout.setVisibility(View.GONE);
                FlurryLog.setUserCloseExample("true");
            }
        });
        this.textureView = findViewById(R.id.textureView);
        this.textureView.setSurfaceTextureListener(this);
        this.drawView = (DrawView) findViewById(R.id.drawView);
        this.drawView.setVisibility(View.VISIBLE);
        this.drawView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Refocus only after the preview has started; touchEnabled turns false at capture,
                // before the camera is released.
                if(surfaceAvailable && touchEnabled) {
                    focused = false;
                    camera.autoFocus(autoFocusCallback);
                }
                return true;
            }
        });
        this.captureButton = findViewById(R.id.capture);

        autoFocusCallback = new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                drawView.invalidate();
                drawView.setVisibility(View.VISIBLE);
            }
        };

        shutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };

        jpgPictureCallback = new Camera.PictureCallback() {
            @Override
            public synchronized void onPictureTaken(byte[] bytes, Camera camera) {



            }
        };

        this.captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (surfaceAvailable) {
                    // Disabled first so a second tap cannot stop or release the camera again.
                    captureButton.setEnabled(false);
                    camera.stopPreview();
                    touchEnabled = false;
                    // The bitmap comes from the TextureView, so it has the view's size and matches
                    // the on-screen preview, not the camera's picture size.
                    snapshotBitmap = textureView.getBitmap();
                    saveBitmapImage(snapshotBitmap, "snapshot-");

                    // Crop bounds come from establishFrames and are offsets from the TextureView's
                    // top-left, which is the snapshot's coordinate space.
                    croppedBitmap = cropBitmap(snapshotBitmap, xCropStart, yCropStart, xCropEnd, yCropEnd);
                    saveBitmapImage(croppedBitmap, "cropped-");

                    camera.release();
                    Intent i = new Intent(Camera1Activity.this,RedeemActivity.class);
                    startActivity(i);
                    // Finishing keeps back navigation from returning to a released camera.
                    finish();
                    FlurryLog.setUserTakePicture("true");
                }
            }
        });
    }

    //Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected;
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                selected = true;
                break;
            default:
                selected = super.onOptionsItemSelected(item);
                break;
        }
        return selected;
    }

    /**
     * Writes a JPEG at quality 100 named prefix + "image.jpg", so each capture overwrites the
     * previous file with the same prefix. A failed mkdirs is only logged; the write then fails and
     * its exception is printed.
     */
    private void saveBitmapImage(Bitmap capturedBitmap, @Nullable String prefix){
        File directory = new File(directoryPath);
        if(!directory.exists()){
            if(directory.mkdirs()){
                Log.d("FIC", "The following directory has been created: \n" + directoryPath);
            }else{
                Log.d("FIC", "The following directory could not be created: \n" + directoryPath);
            }
        }
        String fileName = "image.jpg";
        if(prefix != null){
            fileName = prefix + fileName;
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(directoryPath + fileName));
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the frame in drawView coordinates, inset 10% of the width on each side and starting
     * 15% down. Example with both views at (0,0) and 1000x2000: x1=100, y1=300, x2=900,
     * y2=300+440=740.
     */
    private void establishFrames(){
        if(this.textureView != null){
            maskedRegions = new ArrayList<Rect>();
            int tx = this.drawView.getLeft();
            int ty = this.drawView.getTop();

            // Interesting Region Coordinates
            int x1 = this.textureView.getLeft() + ((int) Math.ceil(0.10*this.textureView.getWidth())) - tx;
            int y1 = this.textureView.getTop() + ((int) Math.ceil(0.15*this.textureView.getHeight())) - ty;
            int x2 = this.textureView.getRight() - ((int) Math.ceil(0.10*this.textureView.getWidth())) - tx;
            int y2 = y1 + ((int) Math.ceil(0.22*this.textureView.getHeight()));

            //Set local variables for cropping
            this.xCropStart = x1 + tx - this.textureView.getLeft();
            this.yCropStart = y1 + ty - this.textureView.getTop();
            this.xCropEnd = x2 + tx - this.textureView.getLeft();
            this.yCropEnd = y2 + ty - this.textureView.getTop();

            this.interestingRegionFraming = new Rect(x1, y1, x2, y2);
            // Masked Regions Coordinates
            int xm1;
            int ym1;
            int xm2;
            int ym2;

            // Top Rectangle
            xm1 = this.textureView.getLeft() - tx;
            ym1 = this.textureView.getTop() - ty;
            xm2 = this.textureView.getRight() - tx;
            ym2 = y1;

            Rect topMask = new Rect(xm1, ym1, xm2, ym2);
            maskedRegions.add(topMask);

            //Left Rectangle
            ym1 = y1;
            xm2 = x1;
            ym2 = y2;
            Rect leftMask = new Rect(xm1, ym1, xm2, ym2);
            maskedRegions.add(leftMask);

            //Right Rectangle
            xm1 = x2;
            ym1 = y1;
            xm2 = this.textureView.getRight() - tx;
            ym2 = y2;
            Rect rightMask = new Rect(xm1, ym1, xm2, ym2);
            maskedRegions.add(rightMask);

            //Bottom Rectangle
            xm1 = this.textureView.getLeft() -tx;
            ym1 = y2;
            ym2 = this.textureView.getBottom() - ty;
            Rect bottomMask = new Rect(xm1, ym1, xm2, ym2);
            maskedRegions.add(bottomMask);

        }

    }

    private Bitmap cropBitmap(Bitmap bitmap, int xStart, int yStart, int xEnd, int yEnd){
        // Copies the inclusive region [xStart..xEnd] x [yStart..yEnd] pixel by pixel
        Bitmap croppedBitmap =  Bitmap.createBitmap( xEnd - xStart + 1, yEnd - yStart + 1, bitmap.getConfig());
        for(int i = xStart; i <= xEnd; i++){
            for(int j = yStart; j <= yEnd; j++){
                croppedBitmap.setPixel(i - xStart, j - yStart, bitmap.getPixel(i, j));
            }
        }
        return croppedBitmap;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // surfaceAvailable gates both capture and touch-to-focus.
        this.surfaceTexture = surfaceTexture;
        this.surfaceAvailable = true;
        this.camera = Camera.open();
        this.camera.lock();
        Camera.Parameters cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cameraParameters.setJpegQuality(100);
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
        boolean videoStabilization = cameraParameters.getVideoStabilization();
        if(!videoStabilization && cameraParameters.isVideoStabilizationSupported()){
            cameraParameters.setVideoStabilization(true);
        }
        this.camera.setParameters(cameraParameters);

        //Manage only for API 17 and above

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            this.camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    // focused is true once continuous autofocus stops moving.
                    focused = !start;
                    if(focused){
                        Log.d("AutoFocusMoveCallback", "Focused ended!");
                    }else{
                        Log.d("AutoFocusMoveCallback", "Focusing...");
                    }
                }
            });
        }

        try {
            this.camera.setPreviewTexture(this.surfaceTexture);
            // Rotates the preview 90 degrees to match the portrait lock set in BaseActivity.
            this.camera.setDisplayOrientation(90);
            this.camera.startPreview();
            this.touchEnabled = true;

            // Establish the framing of the camera
            this.establishFrames();
            this.drawView.setFrameOfInterest(this.interestingRegionFraming);
            this.drawView.setMaskedRegions(this.maskedRegions);
            this.camera.autoFocus(this.autoFocusCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {}

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
}
