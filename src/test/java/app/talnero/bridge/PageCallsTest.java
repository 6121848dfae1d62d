/*
 * Drives the bridge's page-facing calls one by one and checks either the event script the WebView
 * last evaluated or the intent the app last started. event() pulls the JSON argument out of a
 * script of the form talneRo.name(...). setUp empties the started-activity queue so each test sees
 * only the intents it caused. Each call is made on the test thread except showDialog, which runs
 * on a separate thread as a page call would.
 */
package app.talnero.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageCallsTest extends BridgeTestBase {
    ShadowApplication app;

    @Before
    public void setUp() {
        start();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Without this, an intent started during activity startup could be read as the first one a
        // test caused.
        app.clearNextStartedActivities();
    }

    JSONObject event(String name) throws Exception {
        String script = js();
        assertTrue(script, script.startsWith("talneRo." + name + "("));
        // The prefix talneRo. plus the opening parenthesis is 9 characters, so for the name onX
        // the JSON starts at index 12; the closing parenthesis is dropped.
        return new JSONObject(script.substring(name.length() + 9, script.length() - 1));
    }

    @Test
    public void systemInfoTellsTheApp() throws Exception {
        page.getSystemInfo("{}");
        JSONObject info = event("onGetSystemInfoComplete");
        assertEquals(MainActivity.CHANNEL, info.getString("channel"));
        assertEquals("app.talnero.bridge", info.getString("pkgName"));
        assertEquals("android", info.getString("platform"));
        assertTrue(info.getBoolean("accountSupport") && info.getBoolean("paySupport") && info.getBoolean("adsSupport"));
    }

    @Test
    public void navigateOpensGamesStoreAndMoreGames() throws Exception {
        // An m: id loads a bundled game by name, and the page lands on that game's hashed folder
        // URL.
        page.navigateToMiniGame("{\"appId\":\"m:beta\"}");
        event("onNavigateToMiniGameSucc");
        assertEquals(gameUrl("beta"), loadedUrl());
        // Asking again for the game already open is answered as a failure.
        page.navigateToMiniGame("{\"appId\":\"m:beta\"}");
        event("onNavigateToMiniGameFail");

        // An n: id opens the store page for the package before the first slash; the rest of the id
        // is not in the URL.
        page.navigateToMiniGame("{\"appId\":\"n:com.other.game/games/other\"}");
        assertEquals("market://details?id=com.other.game", app.getNextStartedActivity().getDataString());
        // p:moregame opens the base URL with a view intent.
        page.navigateToMiniGame("{\"appId\":\"p:moregame\"}");
        Intent more = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(MainActivity.BASE_URL, more.getDataString());
    }

    @Test
    public void reviewOpensOwnStorePage() {
        page.openPageReview("{}");
        assertEquals("market://details?id=app.talnero.bridge", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsImageOrLink() throws Exception {
        // When the image is not found no share happens, so no intent is started.
        page.shareAppMessage("{\"title\":\"Play\",\"imageUrl\":\"missing.png\",\"query\":{}}");
        assertNull(app.getNextStartedActivity());
        // With the image present, the share goes through a chooser wrapping a send intent that
        // carries an image stream.
        page.shareAppMessage("{\"title\":\"Play\",\"imageUrl\":\"share.png\",\"query\":{}}");
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent image = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once appId is set, the text carries a link to appId.html with app and pkg parameters,
        // followed by each query entry, here from=x.
        page.appId = "g7";
        page.shareAppMessage("{\"title\":\"Play\",\"imageUrl\":\"share.png\",\"query\":{\"from\":\"x\"}}");
        Intent send = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/g7.html?app=g7&pkg=app.talnero.bridge&from=x"));
    }

    @Test
    public void dialogFromThePageThreadAnswersEachButton() throws Exception {
        String[] taps = {"ok", "cancel"};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < 2; i++) {
            final String param = "{\"title\":\"T\",\"content\":\"C\",\"confirmText\":\"Yes\",\"cancelText\":\"No\",\"seqIdx\":" + i + "}";
            // showDialog is called off the main thread, like a page call. join returns before the
            // looper is drained, so the dialog is only posted by that call and appears at idle().
            Thread jsThread = new Thread(() -> {
                try {
                    page.showDialog(param);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            jsThread.start();
            jsThread.join();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Positive maps to ok and negative to cancel, and seqIdx is echoed so the page can
            // match each answer to its request.
            dialog.getButton(buttons[i]).performClick();
            assertEquals("talneRo.onShowDialogComplete({\"seqIdx\":" + i + ",\"button\":\"" + taps[i] + "\"})", js());
        }
    }

    @Test
    public void vibrationIsShortOrLong() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // short:true gives a 40 ms pulse and short:false gives 400 ms.
        page.vibrateDevice("{\"short\":true}");
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        page.vibrateDevice("{\"short\":false}");
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void nativeFunctionEchoesItsParam() throws Exception {
        // The param object comes back unchanged whatever the func name.
        page.useNativeFunction("{\"func\":\"any\",\"param\":{\"x\":1}}");
        assertEquals("talneRo.onUseNativeFunctionComplete({\"x\":1})", js());
    }
}
