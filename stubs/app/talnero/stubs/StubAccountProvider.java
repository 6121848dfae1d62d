/*
 * Stand-in for the sign-in service's SDK (sign-in services are not rebuilt here): login() signs in one local
 * player on this device, with a new random id, and answers through the SdkCallback; nothing leaves the device.
 */
package app.talnero.stubs;

import android.content.Intent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.talnero.bridge.AccountProvider;
import app.talnero.bridge.SdkCallback;

public class StubAccountProvider implements AccountProvider {
    public SdkCallback callback = null;
    public JSONObject player = null;

    public StubAccountProvider(SdkCallback callback_) {
        callback = callback_;
    }

    @Override
    public void login() {
        if (player == null) {
            try {
                JSONObject data = new JSONObject();
                data.put("playerId", UUID.randomUUID().toString());
                data.put("playerName", "Player");
                player = data;
            } catch (JSONException e) {
                callback.onLoginResult(false, new JSONObject());
                return;
            }
        }
        callback.onLoginResult(true, player);
    }

    @Override
    public void checkLogin() {
        callback.onIsLoginResult(player != null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
