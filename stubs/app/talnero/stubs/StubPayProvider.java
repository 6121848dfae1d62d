/*
 * Stand-in for the billing service's SDK (billing services are not rebuilt here): it keeps what the page
 * registers and answers every purchase unpaid. Only a test's own call to setPaidForTest makes it answer paid.
 */
package app.talnero.stubs;

import android.content.Intent;

import org.json.JSONObject;

import app.talnero.bridge.PayProvider;
import app.talnero.bridge.SdkCallback;

public class StubPayProvider implements PayProvider {
    public SdkCallback callback = null;
    public JSONObject registered = null;
    private boolean paid = false;

    public StubPayProvider(SdkCallback callback_) {
        callback = callback_;
    }

    public void setPaidForTest(boolean paid_) {
        paid = paid_;
    }

    @Override
    public void register(JSONObject info) {
        registered = info;
        callback.onPayNotice("register", info.optString("item_id"), true, info.toString());
    }

    @Override
    public void payItem(String itemId, String itemType) {
        callback.onPayItemResult(itemId, paid, paid ? "paid" : "unpaid");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
