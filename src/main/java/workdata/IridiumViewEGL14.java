/*
 * A GL surface view that feeds touch, key and typed-text input to IridiumLib and owns a nested
 * renderer that starts the library and drives it every frame. The view and Renderer share static
 * fields: onSurfaceCreated fills them from IridiumSettings, and IridiumLib.init then runs either
 * there (API 18+) or in onSurfaceChanged (below 18). A tiny focusable CustomTextView collects
 * soft-keyboard input, and each edit is sent as the whole string plus a byte-based cursor offset.
 * Key events reach that text view before normal dispatch.
 */
package workdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.mobile.i3_proas.IridiumActivity;

import workdata.GLSurfaceViewEGL14.GLSurfaceViewEGL14;
import workdata.GLSurfaceViewEGL14.IRendererEGL14;

public class IridiumViewEGL14 extends GLSurfaceViewEGL14 implements SurfaceHolder.Callback {
    private static final String TAG = "IridiumViewEGL14";
    private static int mWidth;
    private static int mHeight;
    private static int mInitView;
    private static String mDoc;
    private static String mRes;
    private static String mDevID;
    private static String mDevName;
    private static String mDevHostName;
    private static float mXdpi;
    private static float mYdpi;
    private static boolean mIsOldRender=false;
    public CustomTextView mTextView = null;
    static boolean changeNotFinished=false;
    /**
     * Static, so constructing another view replaces the renderer for every instance, and
     * getRenderer returns the latest one.
     */
    private static Renderer mRenderer = null;
	public IridiumViewEGL14(Context context)
	{
		super(context);
        this.setPreserveEGLContextOnPause(true);
        mRenderer = new Renderer();
        this.setRenderer(mRenderer);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		mTextView = new CustomTextView(context);
		mTextView.setFocusable(true);
		mTextView.setFocusableInTouchMode(true);
		mTextView.addTextChangedListener(new TextWatcher(){
			@Override	
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{ 
				// Set just before onInsertText and cleared in afterTextChanged, so text changes
				// fired inside the same edit (for example, if the native side rewrites the field)
				// are not sent back again.
				if (!changeNotFinished)
				{
					String txt = mTextView.getText().toString();
					int position = mTextView.getSelectionEnd();
					// Converts the character index to a byte count in the default charset (UTF-8
					// on Android); for "añb" with the cursor at 2, "añ" gives 3.
					if (position > 0)
						position = txt.substring(0, position).getBytes().length;
					// Compares with the last sent text so an unchanged string is not reported
					// twice.
					if(!mTextView.mText.equals(txt))
					{
						mTextView.mText = txt;
						changeNotFinished = true;
						IridiumLib.onInsertText(txt, position);
					}
				}
            } 

			@Override	
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{ 

			} 

			@Override	
			public void afterTextChanged(Editable s) 
			{ 
				changeNotFinished = false;
          	} 
       	});        	

		mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        	{
            	// Done and Go both become an Enter key press followed by hiding the keyboard;
            	// every editor action is consumed by returning true.
            	if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO)
            	{
            		IridiumLib.onKeyDown(KeyEvent.KEYCODE_ENTER,'0',iRKey.ACTION.VKA_ENTER.ordinal());
            		iRKey.setKeyboardHide();
            	}
            	return true;
        	}
    	});

    	mTextView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
    		@Override
    		public void onFocusChange(View v, boolean hasFocus)
    		{
    			Log.d(TAG, "focus changed to " + hasFocus);
    		}
    	});

    	mTextView.requestFocus();
    	mTextView.setVisibility(View.VISIBLE);

    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    	// The field stays 1x1 at START on API 28+ and 0x0 centred below that, so it takes focus
    	// and input while drawing nearly nothing.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
    	{
    		params.gravity = Gravity.START;
        	params.height = 1;
        	params.width = 1;
        }
        else
        {
        	params.gravity = Gravity.CENTER;
        	params.height = 0;
        	params.width = 0;
        }
    	mTextView.setLayoutParams(params);
	}
	
	@Override	
	protected final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();		
	}

	@SuppressLint("ClickableViewAccessibility") 
	@Override
    public final boolean onTouchEvent(MotionEvent event)
    {
		int pk = event.getPointerCount();
		// Reads the pointer index from the high action bits; for 0x0105 (pointer down, index 1),
		// (0x0105 & 0xff00) >> 8 gives 1.
		int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int id = event.getPointerId( pointerIndex );

		switch(event.getActionMasked())
		{
			// The first multitouch argument is 0 for a first or extra pointer going down, 1 for
			// going up, and 2 for move. Move reports every pointer, and each call passes the
			// current pointer count.
			case MotionEvent.ACTION_DOWN:
				IridiumLib.multitouch(0,id,event.getX(pointerIndex),event.getY(pointerIndex),pk);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i=0;i<pk;i++)
					IridiumLib.multitouch(2,event.getPointerId(i),event.getX(i),event.getY(i),pk);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				IridiumLib.multitouch(0,id,event.getX(pointerIndex),event.getY(pointerIndex),pk);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				IridiumLib.multitouch(1,id,event.getX(pointerIndex),event.getY(pointerIndex),pk);
				break;
			case MotionEvent.ACTION_UP:
				IridiumLib.multitouch(1,id,event.getX(pointerIndex),event.getY(pointerIndex),pk);
				break;
		}

		// Every touch event is consumed, including unhandled actions.
		return true;
    }
    public CustomTextView getTextView()
    {
        return mTextView;
    }

    public Renderer getRenderer()
    {
	    return mRenderer;
    }

	/**
	 * Once set, nothing shown resets it; onDrawFrame then skips the force-redraw countdown.
	 */
	public static void setOldRender()
    {
		mIsOldRender = true;
    }
    /**
     * Callbacks that start the library on surface creation or change, then run one redraw and one
     * work step per frame.
     */
    public static class Renderer implements IRendererEGL14
    {
        private boolean mNeedForceRedraw = false;
        /**
         * Counts frames only while mNeedForceRedraw is true, and stops the forced redraw after
         * 200.
         */
        private int counter = 0;

        public void setNeedForceRedraw(boolean param)
	    {
	        mNeedForceRedraw = param;
        }

        @Override
        public void onSurfaceCreated()
        {
            mDoc = IridiumSettings.getDocumentDir();
            mRes = IridiumSettings.getResourceDir();
            mDevID = IridiumSettings.getDevID();
            mDevName = IridiumSettings.getDevName();
            mDevHostName = IridiumSettings.getDevHostName();
            mXdpi = IridiumSettings.getXdpi();
            mYdpi = IridiumSettings.getYdpi();
            mInitView = IridiumSettings.getView();
            mWidth = IridiumSettings.getScreenWidth();
            mHeight = IridiumSettings.getScreenHeight();
            mInitView = IridiumSettings.getView();
            // On API 18+, init uses the stored screen size from settings rather than the surface
            // size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                Log.i(TAG, "try init " + mDoc + " " + mRes + " " + mDevID + " " +
                        mDevName + " " + mDevHostName + " " + mWidth + " " + mHeight + " " + mXdpi + " " + mYdpi + " " + mInitView);
                Log.i(TAG, "orientation = " + (IridiumActivity.getDeviceOrientation() ? "phone" : "tablet"));
                IridiumLib.init(mWidth,mHeight,mXdpi,mYdpi,mInitView,mDoc,mRes,mDevID,mDevName);
                IridiumLib.setBrightness(IridiumSettings.getBrightness());
            }
        }

        @Override
        public void onSurfaceChanged(int width, int height)
        {
            // Below API 18, init waits for the surface size.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                Log.i(TAG, "try init " + mDoc + " " + mRes + " " + mDevID + " " +
                        mDevName + " " + mDevHostName + " " + mWidth + " " + mHeight + " " + mXdpi + " " + mYdpi + " " + mInitView);
                // A true orientation flag (logged as "phone") swaps width and height. This init
                // runs on every surface change below API 18, not only the first one.
                if (IridiumActivity.getDeviceOrientation())
                    IridiumLib.init(height, width, mXdpi, mYdpi, mInitView, mDoc, mRes, mDevID, mDevName);
                else
                    IridiumLib.init(width, height, mXdpi, mYdpi, mInitView, mDoc, mRes, mDevID, mDevName);
                IridiumLib.setBrightness(IridiumSettings.getBrightness());
            }
            else
            {
                Log.i(TAG,"surface changed" + width + " " + height);
                // On API 18+ the library is already started, so only the new size is forwarded.
                IridiumLib.onSurfaceChanged(width,height);
            }
        }

        @Override
        public void onDrawFrame()
        {
            if (!mIsOldRender)
            {
                // If the flag is cleared through setNeedForceRedraw(false) before reaching 200,
                // counter keeps its partial value and resumes from there the next time.
                if (mNeedForceRedraw) counter++;
                if (counter == 200)
                {
                    counter = 0;
                    IridiumLib.setForceRedraw(false);
                    mNeedForceRedraw = false;
                }
            }
            // Redraw and then work run on every frame, whatever the force-redraw state.
            IridiumLib.coreRedraw ();
            IridiumLib.coreWork ();
        }

        @Override
        public void onDestroy()
        {

        }
    }
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	// Each key event goes to the text view first, taking focus if needed, and then to normal
    	// dispatch; the text view's result is ignored.
    	mTextView.requestFocus();
    	mTextView.dispatchKeyEvent(event);
    	return super.dispatchKeyEvent(event);
    }
}
