/*
 * Shows a live camera preview in a SurfaceView that sizes itself to the camera's output. The
 * constructor opens the camera and reads its supported sizes once. surfaceCreated attaches the
 * surface to the camera. surfaceChanged chooses a preview size, resizes this view's RelativeLayout
 * params to fit or fill, and then sets orientation and sizes and starts the preview. When a call
 * resizes the layout, it returns early and leaves layoutChanged set, so a later surfaceChanged
 * skips the size search and applies the stored sizes. Destroying the surface releases the camera,
 * after which getCamera returns null.
 */
package com.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private int cameraId;
    
    /**
     * Only ScaleMode.FILL is tested for, so any other value, including one outside ScaleMode,
     * scales to fit.
     */
    private int scaleMode; // either fit or fill
    
    protected Activity activity;
    
    /**
     * Defines the listener interface for the {@link CameraPreview} class
     */
    public static interface Listener
    {
    }
    
    /**
     * Holds integer constants for the scaleMode argument rather than an enum.
     */
    public static final class ScaleMode
    {
        public static final int FILL = 1;

        public static final int FIT = 2;

        private static final int[] allModes =
            {
                FILL,
                FIT
            };

        protected ScaleMode()
        {

        }
    }

    public CameraPreview(Activity activity, int cameraId, int scaleMode)
    {
        super(activity);
        this.activity=activity;

        this.scaleMode = scaleMode;

        holder = this.getHolder();

        holder.addCallback(this);
        // Camera preview surfaces had to be declared as push buffers on older platforms; later
        // platforms ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // getNumberOfCameras and open(int) need API 9, so older devices always use camera 0. A
        // requested id that does not exist also falls back to 0; for example, id 2 on a two-camera
        // device becomes 0.
        if (Build.VERSION.SDK_INT >= 9)
            if (Camera.getNumberOfCameras() > cameraId)
                this.cameraId=cameraId;
            else
                this.cameraId=0;
        else
            this.cameraId=0;

        if (Build.VERSION.SDK_INT >= 9)
            camera = Camera.open(this.cameraId);
        else
            camera = Camera.open();
        Camera.Parameters ps=camera.getParameters();
        // These lists are read once here and then shared by all later calls. surfaceChanged
        // removes a preview size from its list when that size fails to start.
        supportedPreviewSizes=ps.getSupportedPreviewSizes();
        supportedPictureSizes=ps.getSupportedPictureSizes();

    }

    /**
     * Static, so it is shared by every instance; it gates the size listings and the size logging.
     */
    private static boolean verbose=true;
    
    private SurfaceHolder holder;
    protected Camera camera;
    /**
     * Counts how deeply surfaceChanged is nested, so a retry call made from inside it can be told
     * apart from a call made by the framework.
     */
    private int changeDepth=0;

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // On failure the camera is released and the field nulled, so getCamera then returns
            // null and surfaceChanged does nothing.
            camera.setPreviewDisplay(this.holder);
        }
        catch (IOException e)
        {
            Log.w("CameraPreviewSample", "Failed to set preview display: " + e.getMessage());
            camera.release();
            camera = null;
        }
    }

    protected Size previewSize;
    protected Size pictureSize;
    /**
     * A negative value means no centre point; the layout margins are then left alone when the view
     * is resized.
     */
    private int centerX=-1;
    private int centerY;
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // camera is null after a failed surfaceCreated or after releaseCamera, so this call does
        // nothing.
        if (camera == null)
            return;
        changeDepth++;
        // The preview is stopped before its size or orientation changes, and it is restarted only
        // at the end.
        camera.stopPreview();
        Parameters parameters = camera.getParameters();
        Configuration config = activity.getResources().getConfiguration();

        boolean portrait=false;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
            portrait=true;

        // If the previous call resized the layout, the size search is skipped and the stored
        // previewSize and pictureSize are applied.
        if (!layoutChanged)
        {

            int actualWidth = width;
            int actualHeight = height;
            // The surface dimensions are swapped in portrait so that they are compared in the same
            // long-side-first order as the camera sizes. For example, a 1080x1920 surface gives a
            // ratio of 1920/1080 = 1.778.
            if (portrait)
            {
                actualWidth = height;
                actualHeight = width;
            }
    
            if (verbose)
            {
                Log.v("CameraPreviewSample", "Listing all supported preview sizes");
                for (Size size : supportedPreviewSizes)
                {
                    Log.v("CameraPreviewSample", "  w: " + size.width + ", h: " + size.height);
                }
    
                Log.v("CameraPreviewSample", "Listing all supported picture sizes");
                for (Size size : supportedPictureSizes)
                {
                    Log.v("CameraPreviewSample", "  w: " + size.width + ", h: " + size.height);
                }
            }
    
            // Adding one more bloke here to calculate control size, preview size and
            // picture size
            float MIN_DIFF = Float.MAX_VALUE;
            float screenAspectRatio = ((float) actualWidth / (float) actualHeight);
    
            float aspectRatio;
    
            float ratioDiff;
            Size optimalSize = null;
    
            // Keeps the first size with the smallest ratio difference, because the test is
            // strictly less-than. For a ratio of 1.778, 640x480 (1.333) loses to 1280x720 (diff
            // 0).
            for (Size size : supportedPreviewSizes)
            {
                aspectRatio = ((float) size.width / size.height);
    
                ratioDiff = Math.abs(screenAspectRatio - aspectRatio);
    
                if (ratioDiff < MIN_DIFF)
                {
                    optimalSize = size;
                    MIN_DIFF = ratioDiff;
                }
            }
    
            Size optimalPictureSize = findPictureSize(optimalSize);
    
            if (verbose)
            {
                Log.v("CameraPreviewSample", "Desired Preview Size - w: " + width + ", h: "
                        + height);
            }
    
            previewSize = optimalSize;
            pictureSize = optimalPictureSize;
    
            float scale = 1.0f;
    
            float previewWidth = 0.0f;
            float previewHeight = 0.0f;
    
            // previewWidth is later scaled into the view's height and previewHeight into its
            // width. So in portrait the camera's width ends up vertical, and in landscape its
            // height does.
            if (portrait)
            {
                previewWidth = optimalSize.width;
                previewHeight = optimalSize.height;
            }
            else
            {
                previewWidth = optimalSize.height;
                previewHeight = optimalSize.width;
            }
    
            // For a 1080x1920 view with a 640x480 size in portrait: scaleHeight = 1920/640 = 3 and
            // scaleWidth = 1080/480 = 2.25. FILL then gives 1440x1920, overflowing the width,
            // while fit gives 1080x1440.
            float scaleHeight = ((float) height / previewWidth);
            float scaleWidth = ((float) width / previewHeight);
    
            // FILL takes the larger factor and any other mode the smaller, e.g. factors 1.0 and
            // 1.2 give 1.2 for FILL, else 1.0.
            if (scaleMode == CameraPreview.ScaleMode.FILL)
                scale = (scaleHeight < scaleWidth ? scaleWidth : scaleHeight);
            else
                scale = (scaleHeight < scaleWidth ? scaleHeight : scaleWidth);
    
            // This cast requires the view to sit in a RelativeLayout; any other parent's params
            // throw ClassCastException.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) this.getLayoutParams();
            int newHeight = (int) (previewWidth * scale);
            int newWidth = (int) (previewHeight * scale);
    
            if (verbose)
            {
                Log.v("CameraPreviewSample", "Preview Layout Size - w: " + newWidth + ", h: "
                        + newHeight);
                Log.v("CameraPreviewSample", "Scale factor: " + scale);
            }
    
            boolean layoutChanged = false;
            // No layout request is made when the computed size already matches, so an unchanged
            // size falls through to start the preview in this same call.
            if ((newWidth != this.getWidth()) || (newHeight != this.getHeight()))
            {
                layoutChanged = true;
                layoutParams.height = newHeight;
                layoutParams.width = newWidth;
                
                if (centerX >= 0)
                {
                    // Margins keep the resized view centred on (centerX, centerY); for example, a
                    // centre at 540 and a width of 1440 give a left margin of -180.
                    layoutParams.topMargin = centerY - (layoutParams.height / 2);
                    layoutParams.leftMargin = centerX - (layoutParams.width / 2);
                }
     
                this.setLayoutParams(layoutParams);
            }
            
            // The local value is copied into the field so that the next surfaceChanged call knows
            // whether to skip the size search.
            this.layoutChanged=layoutChanged;
    
            // The outermost call returns here with the preview stopped and leaves starting it to a
            // later surfaceChanged. A nested retry (depth 2 or more) goes on, so a fallback size
            // is started at once.
            if (this.layoutChanged && changeDepth <= 1)
            {
                changeDepth--;
                return;
            }
        }

        // setDisplayOrientation exists only from API 8; before that, the orientation is passed as
        // a raw parameter string.
        if (Build.VERSION.SDK_INT < 8)
        {
            if (portrait)
            {
                parameters.set("orientation", "portrait");
            }
            else
            {
                parameters.set("orientation", "landscape");
            }
        }
        else
        {
            int angle;
            
            Display display=activity.getWindowManager().getDefaultDisplay();
            // The angle equals (90 - rotation in degrees) mod 360; for example, ROTATION_270 gives
            // 90 - 270 + 360 = 180.
            switch (display.getRotation()) {
              case Surface.ROTATION_90:
                angle = 0;
                break;
              case Surface.ROTATION_180:
                angle = 270;
                break;
              case Surface.ROTATION_270:
                angle = 180;
                break;
              case Surface.ROTATION_0:
              default:
                angle = 90;
                break;
            }
            
            Log.v("CameraPreviewSample", "angle: " + angle);
            camera.setDisplayOrientation(angle);
        }
        
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        if (verbose)
        {
            Log.v("CameraPreviewSample", "Preview Actual Size - w: " + previewSize.width
                    + ", h: " + previewSize.height);
            Log.v("CameraPreviewSample", "Picture Actual Size - w: " + pictureSize.width
                    + ", h: " + pictureSize.height);
        }
        
        camera.setParameters(parameters);
        
        // Clearing the flag makes the next surface change search for sizes again instead of
        // reusing the stored ones.
        layoutChanged=false;
        
        try
        {
            camera.startPreview();
        }
        catch (Exception e)
        {
            Log.w("CameraPreviewSample", "Failed to start preview: " + e.getMessage());
            // Each failure removes one preview size, so the retries stop once the list is empty.
            // The retry runs with layoutChanged false, so it searches again among the remaining
            // sizes.
            this.supportedPreviewSizes.remove(previewSize);
            previewSize=null;
            
            if (this.supportedPreviewSizes.size() > 0)
            {
                // we can try it again, with another preview size
                this.surfaceChanged(null, 0, width, height);
            }
            else
            {
                Toast.makeText(this.activity,
                        "Can't start preview", Toast.LENGTH_LONG).show();
                Log.w("CameraPreviewSample", "Gave up starting preview");
            }
        }
        
        // Balances the increment at entry on every path that does not return early.
        changeDepth--;
    }

    /**
     * Returns the picture size equal to the preview size when one exists (Size equality compares
     * width and height). Otherwise it returns the picture size whose aspect ratio is closest,
     * keeping the first on ties. For example, for a 1280x720 preview with picture sizes 2592x1944
     * and 1920x1080, it picks 1920x1080.
     */
    private Size findPictureSize(Size optimalSize)
    {
        for (Size size : supportedPictureSizes)
        {
            if (size.equals(optimalSize))
            {
                return size;
            }
        }

        if (verbose)
        {
            Log.v("CameraPreviewSample", "Same picture size not found.");
        }

        Size optimalPictureSize=null;
        float MIN_DIFF = Float.MAX_VALUE;
        
        float aspectRatio;
        float ratioDiff;
        float screenAspectRatio=((float)optimalSize.width/(float)optimalSize.height);
        for (Size size : supportedPictureSizes)
        {
            aspectRatio = ((float) size.width / size.height);

            ratioDiff = Math.abs(screenAspectRatio - aspectRatio);

            if (ratioDiff < MIN_DIFF)
            {
                optimalPictureSize = size;
                MIN_DIFF = ratioDiff;
            }
        }
        return optimalPictureSize;
    }
    
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        this.releaseCamera();
    }

    /**
     * The null check makes repeated calls harmless, and nulling the field turns surfaceChanged
     * into a no-op.
     */
    public final void releaseCamera()
    {
        if (camera != null)
        {
            camera.stopPreview();

            camera.release();

            camera = null;
        }
    }

    /**
     * Returns null once the camera has been released or failed to attach to the surface.
     */
    public final Camera getCamera()
    {
        return camera;
    }
    
    Listener listener=null;
    protected boolean layoutChanged=false;
    /**
     * Both lists are filled by the constructor; only the preview list shrinks, when a preview
     * fails to start.
     */
    protected List<Size> supportedPreviewSizes;
    protected List<Size> supportedPictureSizes;

}
