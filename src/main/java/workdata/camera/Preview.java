/*
 * Streams camera preview frames into the native library through a 1x1 SurfaceView that serves only
 * as the preview target. startPreview opens and configures the camera through initCamera. The
 * inner callback caches format, size and sensor info from each camera's parameters and posts each
 * accepted frame to the main thread, where the runnable hands it to IridiumLib.cameraFrame.
 * mInPreview tracks STOP, PAUSE and WORK. Pausing and toggling release the camera and later reopen
 * it with the camera type, quality and orientation kept in the static fields.
 */
package workdata.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.welnetra.mobile.i3_proas.IridiumActivity;

import java.util.List;

import workdata.IridiumLib;
import workdata.IridiumSettings;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private final static String TAG = "iRidiumCamera";

	private Camera mCamera;

	private int mCamCount;
	/**
	 * Static so resumePreview and ToggleCamera can reopen with the last values; -1 means not set
	 * yet.
	 */
	public static int mCamType = -1;
	public static int mQuality = -1;
	public static int mOri = -1;

	private boolean mNeedStart = false;
	/**
	 * True only while the runnable runs; frames that arrive then are dropped rather than queued.
	 */
	private boolean mInProcessing = false;

	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Per-camera frame metadata, filled lazily on the first frame and cleared by reset; a format
	 * of 0 means not read yet.
	 */
	int mType = 0;
	Camera.Parameters mCamParam = null;
	Camera.Size mSize = null;
	Camera.CameraInfo mInfo = null;
	int mWidth = 0;
	int mHeight = 0;
	private byte[] mPixels;

	private CustomPreviewCallback mPreviewCallback;
	
	public enum PREVIEWSTATE {
		STOP,
		PAUSE,
		WORK
	}
	
	private PREVIEWSTATE mInPreview = PREVIEWSTATE.STOP;

	public final PREVIEWSTATE getInPreview() {
		return mInPreview;
	}

	public final void setInPreview(PREVIEWSTATE inPreview) {
		this.mInPreview = inPreview;
	}

    /**
     * Maps the display orientation setting (1 to 4, combined with the device rotation flag) to
     * degrees, with any other value leaving 0, then combines it with the sensor angle. Example: a
     * front camera with sensor orientation 270, setting 1 and no rotation gives degrees 270, then
     * (270+270)%360=180, mirrored to 180; a back camera at 90 with 270 gives (90-270+360)%360=180.
     */
    public final void setOri(Camera.CameraInfo info, Camera camera)
    {
        int displayOrientation = IridiumSettings.getOrientation();
        int degrees = 0;
        boolean rotate = IridiumActivity.getDeviceOrientation();
        int orientation = 0;

        switch (displayOrientation) {
            case 1: degrees = (rotate ) ? 0 : 270;
                break;
            case 2: degrees = (rotate ) ? 180 : 90;
                break;
            case 3: degrees = (rotate) ? 90 : 0;
                break;
            case 4: degrees = (rotate ) ? 270 : 180;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int value = (info.orientation + degrees)%360;
            int ori = (360 - value)%360;

            orientation = ori;
        } else {  // back-facing
            int value = (info.orientation - degrees + 360) % 360;

            orientation = value;
        }

        Log.d(TAG, "Camera result"+orientation);

        // The computed value is only logged; the display is always rotated by 180 degrees
        camera.setDisplayOrientation(180);
    }
	
	private class CustomPreviewCallback implements Camera.PreviewCallback {
		public void reset() {
			// a frame queued for the old camera would read the cleared mInfo
			mHandler.removeCallbacks(mRunnable);
			mType = 0;
			mCamParam = null;
			mSize = null;
			mInfo = null;
		}
		
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Frames after stopPreview, or before WORK is set, are rejected and logged;
			// postInvalidate still runs for every frame.
			if (mCamera != null && mInPreview != PREVIEWSTATE.STOP) {
				if (!mInProcessing) {
					if (mCamParam == null) {
						mCamParam = mCamera.getParameters();
					}
					if (mType == 0) {
						mType = mCamParam.getPreviewFormat();
					}
					if (mSize == null) {
						mSize = mCamParam.getPreviewSize();
					}
					if (mInfo == null) {
						mInfo = new Camera.CameraInfo();
					}
					// With no camera type set, mInfo keeps its default values, so the runnable
					// passes orientation 0.
					if (mCamType != -1) {
						Camera.getCameraInfo(mCamType, mInfo);
					}
					mWidth = mSize.width;
					mHeight = mSize.height;
					// The callback's buffer is kept by reference and read later on the main
					// thread.
					mPixels = data;
					mHandler.post(mRunnable);
				}
			} else {
				Log.e(TAG, "No Camera Instance!!!");
			}
        	postInvalidate();
		}
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mInProcessing = true;
			// Bytes per row across the whole buffer: a 640x480 frame of 460800 bytes gives 960.
			int rowStride = mPixels.length / mHeight;
			IridiumLib.cameraFrame(mWidth, mHeight, rowStride, mType, mPixels, IridiumSettings.getOrientation(), mInfo.orientation, IridiumSettings.getRealView());
			mInProcessing = false;
		}
	};

	private SurfaceHolder mHolder;

	public Preview(Context context) {
        super(context);
        mPreviewCallback = new CustomPreviewCallback();
        mCamera = null;
        mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers are required for camera preview on older platform versions and ignored on
		// newer ones.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// A 1x1 size keeps the view practically invisible while still providing a surface for the
		// preview display.
		setLayoutParams(new FrameLayout.LayoutParams(1, 1));
	}

	private void initCamera(int camType, int quality, int ori) {
		mCamType = camType;
		mQuality = quality;
		mOri = ori;
		try {
			if (mCamera != null) {
				// Releases any camera this view holds before opening another, since open fails on
				// a camera that is still in use.
				stopPreview();
			}
			mCamera = Camera.open(camType);
			mCamera.setPreviewCallback(mPreviewCallback);
		} catch (RuntimeException exception) {
			Log.e(TAG, "Cannot open Camera");
		}

		try {
			mCamera.setPreviewDisplay(mHolder);
			Camera.Parameters parameters = mCamera.getParameters();
			
			mCamCount = Camera.getNumberOfCameras();

            List<String> modes = parameters.getSupportedFocusModes();
			
			parameters.getSupportedPreviewSizes();

            // Set only when supported, because setParameters rejects an unsupported focus mode.
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
               parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            Log.d(TAG, "Camera count: "+mCamCount);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camType, info);

            mCamera.setParameters(parameters);
			mCamera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					Log.e(TAG, "Camera Error! "+error);
				}
			});
        } catch (Exception exception) {
			Log.e(TAG, "Camera init Failed");
		}
	}

	public final void startPreview(int camType, int quality, int ori) {
		Log.i(TAG, "Start preview with: "+camType+" "+quality+" "+ori);
		// Cleared first so the callback rereads format, size and info from the camera about to be
		// used.
		mPreviewCallback.reset();
		// With -1 for quality or orientation, the camera already open, if any, is restarted
		// without being reconfigured.
		if (quality != -1 && ori != -1) {
			initCamera(camType, quality, ori);
		}
		if (mCamera != null) {
			try {
				mInPreview = PREVIEWSTATE.WORK;
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void stopPreview() {
		try {
			Log.d(TAG, "Stop preview");
			mInPreview = PREVIEWSTATE.STOP;
			if (mCamera != null) {
				mCamera.stopPreview();
				// Clearing the callback before release stops frames from arriving for a released
				// camera.
				mCamera.setPreviewCallback(null);
				mCamera.lock();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pausePreview() {
		if(mInPreview == PREVIEWSTATE.WORK) {
			stopPreview();
			// Overrides the STOP set by stopPreview so getInPreview reports PAUSE; resumePreview
			// treats both states alike and reopens the camera.
			mInPreview = PREVIEWSTATE.PAUSE;
		}
	}

	public void resumePreview() {
		if(mInPreview == PREVIEWSTATE.STOP || mInPreview == PREVIEWSTATE.PAUSE) {
			startPreview(mCamType, mQuality, mOri);
			// Set even when no camera could be opened.
			mInPreview = PREVIEWSTATE.WORK;
		}
	}
	
	public void ToggleCamera(){
		if(mCamera != null){
			stopPreview();
			// Swaps between cameras 0 and 1; any other type switches to 0.
			if(mCamType == 0){
				mCamType =1;
			}else{
				mCamType =0;
			}
			startPreview(mCamType, mQuality, mOri);
		}
	}

    @Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(TAG, "Preview surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("iRidium", "Preview surfaceDestroyed");
		// Releases the camera in the same order as stopPreview but leaves mInPreview unchanged.
		if(mCamera !=null){
		    mCamera.stopPreview();
		    mCamera.setPreviewCallback(null);
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v("iRidium", "Preview surfaceChanged");
		if (mCamera != null) {
			stopPreview();
			try {
				mCamera.getParameters().setPreviewSize(width, height);
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
				Log.e("iRidiumCamera", "Can't get");
			}
			// stopPreview above released the camera, so startPreview reopens it through initCamera
			// with the stored type, quality and orientation, which also binds mHolder as the
			// display again.
			startPreview(mCamType, mQuality, mOri);
		}
	}
	
	public Camera getCamera(){
		return mCamera;
	}
}
