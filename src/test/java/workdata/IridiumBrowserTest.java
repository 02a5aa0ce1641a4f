/*
 * Opens the in-app browser through IridiumLib and finds its WebView inside the dialog that opens.
 * It then calls the WebViewClient callbacks by hand to check that page starts, finishes, errors
 * and custom-scheme URLs reach the engine. The test also covers four ways the browser closes: a
 * custom-scheme page, a "#close-browser" finish, an explicit close, and a lost render process. All
 * of them must be recorded as onBrowserClosed. The controller field is built when JUnit creates
 * the test instance.
 */
package workdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welnetra.mobile.i3_proas.IridiumActivity;
import com.welnetra.mobile.i3_proas.LaunchIridium;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IridiumBrowserTest {
    /**
     * JUnit creates a new instance for each test method, so each test launches its own activity
     * here.
     */
    private final ActivityController<IridiumActivity> controller = LaunchIridium.start();
    private Dialog dialog;
    private ViewGroup main;

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    /**
     * The dialog's content view holds one layout. Its child 0 is a header, whose child 1 is the
     * title, and its child 3 is the WebView.
     */
    private WebView open(String url) {
        IridiumLib.getBrowser().open(url);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        main = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) main.getChildAt(3);
    }

    /**
     * Checks only the latest call of that name, so earlier calls of the same name do not matter.
     * It throws if none was recorded.
     */
    private void assertLast(String name, Object... args) {
        List<ShadowIridiumLib.Call> calls = ShadowIridiumLib.calls(name);
        assertEquals(Arrays.asList(args), Arrays.asList(calls.get(calls.size() - 1).args));
    }

    /**
     * A close first loads about:blank, and the dialog is checked only after that page is reported
     * finished.
     */
    private void assertClosed(WebView web, int times) {
        assertEquals(times, ShadowIridiumLib.calls("onBrowserClosed").size());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openShowsThePageItsEventsReachTheEngineAndItCloses() {
        String url = "https://example.org/";
        WebView web = open(url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
        TextView title = (TextView) ((ViewGroup) main.getChildAt(0)).getChildAt(1);
        // A second open while the dialog shows is ignored: still one dialog, and the loaded URL
        // does not change.
        IridiumLib.getBrowser().open("https://other.example/");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client loads the URL into the same WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(web, url + "next"));
        assertEquals(url + "next", shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, url, null);
        assertLast("onPageStarted", url);
        client.onPageFinished(web, url);
        assertLast("onPageFinished", url);
        assertEquals(web.getTitle(), title.getText().toString());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertLast("onPageError", url, WebViewClient.ERROR_HOST_LOOKUP, "no host");
        // A URL with its own scheme is split into host and path for onBrowserGetData, and it also
        // closes the browser, which the next line checks.
        client.onPageStarted(web, "bongo://bridge/lights/1", null);
        assertLast("onBrowserGetData", "bridge", "/lights/1");
        assertClosed(web, 1);

        web = open(url);
        // A finished URL ending in "#close-browser" closes the browser.
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "#close-browser");
        assertClosed(web, 2);
        web = open(url);
        IridiumLib.getBrowser().close();
        assertClosed(web, 3);
        web = open(url);
        // A lost render process dismisses the dialog without waiting for about:blank, and it still
        // counts as a close.
        shadowOf(web).getWebViewClient().onRenderProcessGone(web, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        });
        assertFalse(dialog.isShowing());
        assertEquals(4, ShadowIridiumLib.calls("onBrowserClosed").size());
    }
}
