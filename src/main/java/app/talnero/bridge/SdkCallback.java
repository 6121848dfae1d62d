/*
 * Results the providers report back to the bridge, for sign-in checks, logins, purchases and
 * payment notices.
 */
package app.talnero.bridge;

import org.json.JSONObject;

public interface SdkCallback {
    void onIsLoginResult(boolean login);

    void onLoginResult(boolean succ, JSONObject data);

    void onPayItemResult(String itemId, boolean succ, String msg);

    void onPayNotice(String evtName, String itemId, boolean succ, String msg);
}
