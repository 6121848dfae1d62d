/*
 * Checks sign-in and purchase answers as the page sees them. It drives the bridge's page-facing
 * methods and reads the last script sent to the WebView.
 */
package app.talnero.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.talnero.stubs.StubPayProvider;

@RunWith(RobolectricTestRunner.class)
public class AccountPayTest extends BridgeTestBase {
    @Before
    public void setUp() {
        start();
    }

    @Test
    public void loginSignsInAPlayer() {
        // Before any login the stub holds no player, so the check fails.
        page.isLogin("{}");
        assertEquals("talneRo.onIsLoginFail({\"isLogin\":false})", js());
        page.login("{}");
        // The id is a random UUID, 36 characters of hex digits and hyphens, so only its shape is
        // matched.
        assertTrue(js().matches("talneRo.onLoginSucc\\(\\{\"playerId\":\"[-0-9a-f]{36}\",\"playerName\":\"Player\"\\}\\)"));
        page.isLogin("{}");
        assertEquals("talneRo.onIsLoginSucc({\"isLogin\":true})", js());
    }

    @Test
    public void paymentIsUnpaidUnlessTheTestSaysPaid() throws Exception {
        page.payServiceRegister("{\"item_id\":\"gems\"}");
        assertTrue(js().startsWith("talneRo.onPayNotice({\"evt_name\":\"register\",\"item_id\":\"gems\",\"succ\":true"));

        String item = "{\"item_id\":\"gems\",\"item_type\":\"inapp\"}";
        page.payItem(item);
        assertEquals("talneRo.onPayItemResp({\"item_id\":\"gems\",\"succ\":false,\"msg\":\"unpaid\"})", js());
        ((StubPayProvider) page.payProvider).setPaidForTest(true);
        // After the paid flag is set, the same purchase answers paid; the flag is reachable only
        // through the cast to the stub type.
        page.payItem(item);
        assertEquals("talneRo.onPayItemResp({\"item_id\":\"gems\",\"succ\":true,\"msg\":\"paid\"})", js());
    }
}
