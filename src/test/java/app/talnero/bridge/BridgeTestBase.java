/*
 * Shared setup for the bridge tests. start launches MainActivity through Robolectric, finds the
 * WebView and ads layer by their position in the view tree, and fetches the bridge object
 * registered as TalneRoNative. Helpers drain the main looper before reading what the WebView last
 * evaluated or loaded. gameUrl predicts the file URL a game is unpacked to.
 */
package app.talnero.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity and reaches the bridge the way the page does: through the WebView's TalneRoNative. */
public abstract class BridgeTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;
    FrameLayout adsLayout;
    TalneRoBridge page;

    void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The root FrameLayout is the content view's first child; MainActivity added the WebView
        // first and the ads layer second.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) root.getChildAt(0);
        adsLayout = (FrameLayout) root.getChildAt(1);
        page = (TalneRoBridge) shadowOf(webView).getJavascriptInterface("TalneRoNative");
        // Runs whatever the start queued on the main looper before the test looks at results.
        idle();
    }

    void start() {
        start(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last event the page received. */
    String js() {
        // Draining first makes sure scripts the bridge queued have reached the WebView.
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    String loadedUrl() {
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    String gameUrl(String game) throws Exception {
        // The expected folder name is the MD5 of the game name plus the suffix, printed as 32 hex
        // digits; %032x over a positive BigInteger keeps leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((game + "_v1.0.0").getBytes("UTF-8"));
        return "file://" + activity.getFilesDir().getAbsolutePath() + "/gs/" + String.format("%032x", new BigInteger(1, md5)) + "/index.html";
    }
}
