/*
 * Runs an IRendererEGL14 on a render thread, started by setRenderer, that alone makes and uses the
 * EGL display, context and window surface. The UI thread only sets flags under mLock (paused,
 * surface present, new size, done) and notifies. The render thread waits while paused or without a
 * surface, creates the context and surface on demand, tells the renderer about a new context or
 * size, draws and swaps, then waits out the rest of a 16 ms frame. A pause tears down the context
 * unless preservation is set, a lost surface releases only the EGL surface, and surfaceDestroyed
 * blocks until that release is done.
 */
package workdata.GLSurfaceViewEGL14;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView drawn by an IRendererEGL14 on a render thread of its own, through an EGL14 context
 * for OpenGL ES 2 made on the view's surface.
 */
public class GLSurfaceViewEGL14 extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Also the render thread's name.
	 */
	private static final String TAG = "GLSurfaceViewEGL14";
	/** A frame takes at least this long, about 60 frames a second, so drawing never floods a core. */
	private static final long FRAME_MS = 16;

	/**
	 * Guards every flag shared between the UI thread and the render thread; waits and wake-ups all
	 * go through it.
	 */
	private final Object mLock = new Object();
	private Thread mThread;
	private IRendererEGL14 mRenderer;
	private boolean mPreserveEGLContextOnPause;
	private boolean mPaused;
	private boolean mDone;
	private SurfaceHolder mSurface;
	/**
	 * True while an EGL window surface exists on mSurface; only the render thread changes it.
	 */
	private boolean mSurfaceReady;
	/**
	 * Set by surfaceChanged and by a new context, so the renderer gets the size again.
	 */
	private boolean mSizeChanged;
	private int mWidth;
	private int mHeight;

	private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
	private EGLConfig mEglConfig;

	public GLSurfaceViewEGL14(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setRenderer(IRendererEGL14 renderer) {
		// Each call starts a further render thread running renderLoop.
		mRenderer = renderer;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				renderLoop();
			}
		}, TAG);
		mThread.start();
	}

	public void setPreserveEGLContextOnPause(boolean preserve) {
		mPreserveEGLContextOnPause = preserve;
	}

	public void onPause() {
		synchronized (mLock) {
			mPaused = true;
			mLock.notifyAll();
		}
	}

	public void onResume() {
		synchronized (mLock) {
			mPaused = false;
			mLock.notifyAll();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (mLock) {
			mSurface = holder;
			mLock.notifyAll();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (mLock) {
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			mLock.notifyAll();
		}
	}

	/** Returns once the render thread has let go of the surface. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (mLock) {
			mSurface = null;
			mLock.notifyAll();
			// Waits until the render thread has run releaseSurface and notified; the 100 ms
			// timeout rechecks isAlive, so a thread that has already ended can't leave this
			// waiting forever.
			while (mSurfaceReady && mThread.isAlive()) {
				try {
					mLock.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (mLock) {
			// Ends the render loop; its finally block destroys the renderer and the EGL objects.
			mDone = true;
			mLock.notifyAll();
		}
		super.onDetachedFromWindow();
	}

	private void renderLoop() {
		try {
			while (true) {
				boolean created = false;
				boolean changed = false;
				int width;
				int height;
				synchronized (mLock) {
					// Waits while paused, without a surface, or with no size yet for a surface
					// still to be made: mWidth 0 means surfaceChanged hasn't reported one.
					while (!mDone && (mPaused || mSurface == null || (!mSurfaceReady && mWidth == 0))) {
						// The holder has gone: release the EGL surface, and the notifyAll below
						// wakes surfaceDestroyed.
						if (mSurfaceReady && mSurface == null) {
							releaseSurface();
						}
						// Without preservation a pause destroys the context; the next pass through
						// the loop makes a new one.
						if (mPaused && !mPreserveEGLContextOnPause) {
							releaseContext();
						}
						mLock.notifyAll();
						mLock.wait();
					}
					if (mDone) {
						break;
					}
					if (mEglContext == EGL14.EGL_NO_CONTEXT) {
						makeContext();
						created = true;
						// A new context must learn the size again, so onSurfaceChanged follows
						// onSurfaceCreated.
						mSizeChanged = true;
					}
					if (!mSurfaceReady) {
						// Makes the window surface on the held SurfaceHolder and binds it with the
						// context to this thread.
						mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfig, mSurface, new int[]{EGL14.EGL_NONE}, 0);
						EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
						mSurfaceReady = true;
					}
					// The size is copied under the lock, so the renderer can run without holding
					// it.
					changed = mSizeChanged;
					mSizeChanged = false;
					width = mWidth;
					height = mHeight;
				}
				long start = System.currentTimeMillis();
				// The renderer runs outside the lock, so UI callbacks never wait for a frame to
				// finish drawing.
				if (created) {
					mRenderer.onSurfaceCreated();
				}
				if (changed) {
					mRenderer.onSurfaceChanged(width, height);
				}
				mRenderer.onDrawFrame();
				EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
				synchronized (mLock) {
					// A frame taking 6 ms waits 10 ms; one taking 16 ms or more doesn't wait.
					// Waiting on mLock instead of sleeping lets a pause, a surface change or a
					// detach wake the thread early.
					long left = FRAME_MS - (System.currentTimeMillis() - start);
					if (left > 0 && !mDone) {
						mLock.wait(left);
					}
				}
			}
		} catch (InterruptedException e) {
			Log.w(TAG, "Render thread interrupted");
		} finally {
			// Runs after a break or an interrupt, so the renderer and EGL are always released when
			// the thread ends.
			mRenderer.onDestroy();
			synchronized (mLock) {
				releaseSurface();
				releaseContext();
				mLock.notifyAll();
			}
		}
	}

	private void makeContext() {
		mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// Major and minor version land in the two slots of one array.
		EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
		// 8-bit red, green and blue, a 16-bit depth buffer, and OpenGL ES 2 support.
		int[] attributes = {
				EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// Asks for just one config and takes the first match.
		EGL14.eglChooseConfig(mEglDisplay, attributes, 0, configs, 0, 1, count, 0);
		mEglConfig = configs[0];
		mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfig, EGL14.EGL_NO_CONTEXT,
				new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
		Log.i(TAG, "EGL context created, error " + EGL14.eglGetError());
	}

	private void releaseSurface() {
		if (mSurfaceReady) {
			// The surface is unbound from the thread before it is destroyed.
			EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
			mEglSurface = EGL14.EGL_NO_SURFACE;
			mSurfaceReady = false;
		}
	}

	private void releaseContext() {
		if (mEglContext != EGL14.EGL_NO_CONTEXT) {
			// The surface goes before the context it belongs to; the display is terminated too,
			// and makeContext opens it again.
			releaseSurface();
			EGL14.eglDestroyContext(mEglDisplay, mEglContext);
			EGL14.eglTerminate(mEglDisplay);
			mEglContext = EGL14.EGL_NO_CONTEXT;
			mEglDisplay = EGL14.EGL_NO_DISPLAY;
		}
	}
}
