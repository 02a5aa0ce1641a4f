/*
 * Shows web pages in a full-screen dialog with a toolbar (back button and page title) and a
 * WebView, and reports page events to IridiumLib. open posts the dialog construction to the UI
 * thread and sets a static flag, so a second open is ignored until closeDialog clears it. The
 * browser closes when the back action reaches the start of history, when a page URL uses one of
 * two custom schemes or carries "#close-browser", or when the renderer process is gone. Closing
 * swaps in a client that dismisses the dialog and destroys the WebView once "about:blank" finishes
 * loading, then notifies IridiumLib.
 */
package workdata;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetra.lite_v100.R;

import java.net.URI;
import java.util.Objects;

@SuppressLint("SetJavaScriptEnabled")
public class IridiumBrowser {

    private static final String TAG = "IridiumBrowser";
    /**
     * URLs with either of these schemes are not shown; their host and path are handed to
     * IridiumLib and the browser closes.
     */
    private static final String URI_BONGO = "bongo";
    private static final String URI_PHILLIPS_HUE = "phhueapp";
    /**
     * When true, the dialog is hidden right after it is shown, while the page still loads inside
     * it.
     */
    private boolean openWindowHidden = false;
    private Activity mActivity;
    /**
     * Static, so the open state is shared by every instance; each constructor resets it to false.
     */
    private static boolean mBrowserOpened;
    private WebView mInAppWebView;
    private InAppBrowserDialog mDialog;
    private LinearLayout mMain;
    private RelativeLayout mToolbar;
    /**
     * When true, the hardware back key moves back through page history before it closes the
     * dialog.
     */
    private boolean hadwareBackButton = true;
    private TextView mTextView = null;


    public IridiumBrowser(Activity activity) {
        mActivity = activity;
        mBrowserOpened = false;
    }

    /**
     * The flag is set right after the UI-thread work is posted, so a second call made before the
     * dialog exists is already blocked.
     */
    public void open(final String url) {
        if (!mBrowserOpened) {
            Log.d(TAG + ".open", url);
            showWebPage(url);
            mBrowserOpened = true;
        }
    }

    public void close() {
        closeDialog();
    }

    @JavascriptInterface
    private void showWebPage(final String url) {

        // All view creation runs inside this runnable because views must be built on the UI
        // thread; see the runOnUiThread call at the end.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG + ".run", "showWebPage");
                mDialog = new InAppBrowserDialog(mActivity, android.R.style.Theme_NoTitleBar);
                mDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setCancelable(true);
                // Links the dialog back to this browser so that hardware back can navigate history
                // or close.
                mDialog.setInAppBroswer(getInAppBrowser());

                mMain = new LinearLayout(mActivity);
                mMain.setOrientation(LinearLayout.VERTICAL);

                mToolbar = new RelativeLayout(mActivity);
                mToolbar.setBackgroundColor(Color.parseColor("#F6F6F6"));
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        dpToPixels(50)
                );
                mToolbar.setLayoutParams(relativeLayoutParams);
                mToolbar.setPadding(dpToPixels(2), dpToPixels(2), dpToPixels(2), dpToPixels(2));
                mToolbar.setHorizontalGravity(Gravity.START);
                mToolbar.setVerticalGravity(Gravity.TOP);

                final RelativeLayout back  = new RelativeLayout(mActivity);
                back.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                ));
                back.setHorizontalGravity(Gravity.START);
                back.setVerticalGravity(Gravity.CENTER_VERTICAL);
                back.setId(View.generateViewId());

                Button backButton  = new Button(mActivity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPixels(200), RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.addRule(RelativeLayout.START_OF);
                backButton.setLayoutParams(layoutParams);
                backButton.setContentDescription("Back Button");
                backButton.setId(View.generateViewId());
                backButton.setPadding(0,5,0,5);
                Resources activityRes = mActivity.getResources();
                // Looks up the "back_button" drawable by name at run time. getIdentifier returns 0
                // when no such drawable exists, and the button then keeps its default look with no
                // image.
                int bId = activityRes.getIdentifier("back_button", "drawable", mActivity.getPackageName());
                Drawable backImg = null;
                if (bId != 0){
                    backImg = activityRes.getDrawable(bId);
                }
                if(backImg != null){
                    backButton.setBackgroundColor(Color.TRANSPARENT);
                    backButton.setCompoundDrawablesRelativeWithIntrinsicBounds(backImg, null, null, null);
                }
                backButton.setClickable(true);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });

                mTextView = new TextView(mActivity);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setLayoutParams(textParams);
                mTextView.setId(View.generateViewId());
                mTextView.setSingleLine(true);
                mTextView.setTextColor(Color.BLACK);
                mTextView.setTextSize(18);


                RelativeLayout toolbarShadow = new RelativeLayout(mActivity);
                toolbarShadow.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        dpToPixels(1)
                ));
                toolbarShadow.setBackgroundColor(Color.parseColor("#999999"));

                RelativeLayout toolbarShadow1 = new RelativeLayout(mActivity);
                toolbarShadow1.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        dpToPixels(1)
                ));
                toolbarShadow1.setBackgroundColor(Color.parseColor("#D9D9D9"));


                mToolbar.setHorizontalGravity(Gravity.START);
                mToolbar.setVerticalGravity(Gravity.BOTTOM);

                mInAppWebView = new WebView(mActivity);
                // Uses a hardware layer on APIs above JELLY_BEAN_MR2 and a software layer on older
                // ones.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mInAppWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                } else {
                    mInAppWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }
                mInAppWebView.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT)
                );
                mInAppWebView.setWebViewClient(new InAppBrowserClient(getInAppBrowser()));
                mInAppWebView.setWebChromeClient(new WebChromeClient());

                WebSettings settings = mInAppWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setBuiltInZoomControls(false);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);

                // Clears every cookie before the page loads. The synchronous call is used below
                // Lollipop; the callback form with a null callback is used from Lollipop on.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookie();
                } else {
                    CookieManager.getInstance().removeAllCookies(null);
                }

                mInAppWebView.loadUrl(url);

                mInAppWebView.setId(View.generateViewId());
                mInAppWebView.requestFocus();
                mInAppWebView.requestFocusFromTouch();

                // Final stack from top to bottom: toolbar, two 1dp separator lines, then the
                // WebView filling the remaining space.
                back.addView(backButton);
                mToolbar.addView(back);
                mToolbar.addView(mTextView);
                mMain.addView(mToolbar);
                mMain.addView(toolbarShadow);
                mMain.addView(toolbarShadow1);
                mMain.addView(mInAppWebView);

                // The full-screen size is applied after show(), copying the dialog's own
                // attributes and changing only width and height.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                mDialog.setContentView(mMain);
                mDialog.show();
                mDialog.getWindow().setAttributes(lp);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                if (openWindowHidden) {
                    mDialog.hide();
                }

                final Animation slideInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in);
                mMain.startAnimation(slideInAnimation);
            }

            // Converts dp to pixels with the display density. Example: at density 2.0, 50dp
            // becomes 100px.
            private int dpToPixels(int dp){
                return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mActivity.getResources().getDisplayMetrics());
            }
        };

        mActivity.runOnUiThread(runnable);
    }

    /**
     * The flag is cleared before the null check, so open works again even if no WebView was ever
     * built.
     */
    private void closeDialog() {
        mBrowserOpened = false;
        Log.d(TAG, "closeDialog");
        final WebView childView = mInAppWebView;
        if (childView == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replacing the client detaches InAppBrowserClient, so the blank page raises no
                // page events toward IridiumLib. Its finish then dismisses the dialog and destroys
                // the view.
                childView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        if (mDialog != null)
                        {
                            mDialog.dismiss();
                        }
                        view.destroy();
                    }
                });

                childView.loadUrl("about:blank");
            }
        });

        Log.i("AppMain", "CloseBrowser");
        // Runs on the calling thread right after the UI work is posted, so the native side can
        // hear of the close before the dialog is actually dismissed.
        IridiumLib.onBrowserClosed();
    }

    /**
     * Steps back in page history, or closes the browser when there is no earlier page.
     */
    private void goBack() {
        if (this.mInAppWebView.canGoBack()) {
            this.mInAppWebView.goBack();
        } else {
            closeDialog();
        }
    }

    private boolean canGoBack() {
        return this.mInAppWebView.canGoBack();
    }

    private boolean hardwareBack() {
        return hadwareBackButton;
    }

    private void goForward() {
        if (this.mInAppWebView.canGoForward()) {
            this.mInAppWebView.goForward();
        }
    }

    private IridiumBrowser getInAppBrowser() {
        return this;
    }

    /**
     * Relays WebView events to IridiumLib and decides, from each URL, whether to hide the toolbar
     * or close the browser.
     */
    private class InAppBrowserClient extends WebViewClient {
        private IridiumBrowser inAppBC = null;
        InAppBrowserClient (IridiumBrowser inAppBrowser) {
            this.inAppBC = inAppBrowser;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try {
                URI uri = new URI(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                // The toolbar is hidden only for the listed shop hosts when the path starts with
                // "/store"; every other page shows it again.
                if ((url.startsWith("https://shop.example") ||
                     url.startsWith("https://www.shop-net.example") ||
                     url.startsWith("https://www.shop-alt.example") ) &&
                    ( path.startsWith("/store") || path.startsWith("/store/styles"))) {
                    mToolbar.setVisibility(View.GONE);
                }
                else {
                    mToolbar.setVisibility(View.VISIBLE);
                }

                if(scheme.equals(URI_BONGO) || scheme.equals(URI_PHILLIPS_HUE)) {
                    IridiumLib.onBrowserGetData(host, path);
                    this.inAppBC.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            Log.i(TAG + ".onPageS", url);
            IridiumLib.onPageStarted(url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Makes sure the WebView is visible once any page finishes.
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            // The marker can appear anywhere in the URL, for example as the fragment of the final
            // page in a flow.
            if(url.contains("#close-browser")) {
                Log.i(TAG + ".onPageF", "CloseBrowser " + url);
                this.inAppBC.close();
            }

            // Puts the page title in the toolbar. mTextView is set when the dialog is built,
            // before any page loads.
            mTextView.setText(view.getTitle());

            Log.d(TAG + ".onPageFd", url);
            IridiumLib.onPageFinished(url);
        }


        /**
         * This is the older error callback with a numeric code; its values are forwarded
         * unchanged.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            IridiumLib.onPageError(failingUrl, errorCode, description);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (!Objects.equals(request.getUrl().getScheme(), URI_BONGO)) {
                super.shouldOverrideUrlLoading(view, request);
            }

            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " Do you want to continue anyway?";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ignore SSL certificate errors
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The view can't load the blank page whose end dismisses the dialog, so it goes now.
            mDialog.dismiss();
            view.destroy();
            // Both branches close the browser, which clears the open flag and notifies IridiumLib.
            // Returning true tells the system the loss was handled, so the app process is not
            // killed.
            if(!detail.didCrash()) {
                // Renderer was killed because the system ran out of memory.
                Log.e(TAG, "System killed the WebView rendering process " +
                        "to reclaim memory. Recreating...");

                if (this.inAppBC.mInAppWebView != null) {
                    this.inAppBC.close();
                }
                return true; // The app continues executing.
            }

            Log.e(TAG, "The WebView rendering process crashed!");
            this.inAppBC.close();
            return true;
        }
    }

    /**
     * A dialog whose back press is routed through the linked browser.
     */
    private class InAppBrowserDialog extends Dialog {

        private IridiumBrowser inAppBrowserDialog = null;
        InAppBrowserDialog (Context context, int themeResId) {
            super(context, themeResId);
        }

        final void setInAppBroswer(IridiumBrowser inAppBrowser) {
            this.inAppBrowserDialog = inAppBrowser;
        }

        /**
         * With no linked browser, back simply dismisses. Otherwise it goes back in history when
         * hardware back is enabled and there is an earlier page, and closes the browser in every
         * other case.
         */
        public void onBackPressed() {
            Log.d(TAG, "onBackPressed");
            if (this.inAppBrowserDialog == null) {
                this.dismiss();
            } else if (this.inAppBrowserDialog.hardwareBack() && this.inAppBrowserDialog.canGoBack()) {
                this.inAppBrowserDialog.goBack();
            } else {
                this.inAppBrowserDialog.closeDialog();
            }
        }
    }
}
