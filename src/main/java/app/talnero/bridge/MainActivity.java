/*
 * Builds the screen as a WebView with a full-size ads layer stacked on top, creates the bridge
 * around them with the base URL and channel, attaches the stub sign-in and billing providers, and
 * starts the chosen game. Lifecycle callbacks then forward to the bridge: resume and pause become
 * show and hide notices for the page, and activity results go on to it.
 */
package app.talnero.bridge;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import app.talnero.stubs.StubAccountProvider;
import app.talnero.stubs.StubPayProvider;

public class MainActivity extends AppCompatActivity {
    public static final String BASE_URL = "https://www.talnero.example/";
    public static final String CHANNEL = "official";

    public TalneRoBridge bridge = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        WebView webView = new WebView(this);
        FrameLayout adsLayout = new FrameLayout(this);
        root.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added second, so ads draw above the game page.
        root.addView(adsLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(root);

        bridge = new TalneRoBridge(this, webView, adsLayout, BASE_URL, CHANNEL);
        // Providers are attached before the first game loads.
        bridge.setAccountProvider(new StubAccountProvider(bridge));
        bridge.setPayProvider(new StubPayProvider(bridge));
        bridge.loadMiniGame(gameToOpen());
    }

    //上次打开的游戏, 否则assets/games里的第一个
    public String gameToOpen() {
        try {
            // savePath is appended to the files directory path with no separator added. A missing
            // file, bad JSON or absent key is caught and falls through to the asset scan.
            File file = new File(getFilesDir().getAbsolutePath() + TalneRoBridge.savePath);
            String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return new JSONObject(data).getString(TalneRoBridge.lastOpenKey);
        } catch (Exception e) {
        }
        try {
            // Names come in the order list returns them, and the first ending in .bar wins with
            // its four-character suffix cut, e.g. alpha.bar gives alpha.
            for (String name : getAssets().list("games")) {
                if (name.endsWith(".bar")) {
                    return name.substring(0, name.length() - 4);
                }
            }
        } catch (Exception e) {
        }
        // Empty when neither source gives a name; loadMiniGame then receives an empty string.
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.notifyAppShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bridge.notifyAppHide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bridge.onActivityResult(requestCode, resultCode, data);
    }
}
