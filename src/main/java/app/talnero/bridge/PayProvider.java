/*
 * Declares item registration and purchase calls the bridge forwards to a billing service.
 */
package app.talnero.bridge;

import org.json.JSONObject;

public interface PayProvider extends ActivityResultHandler {
    void register(JSONObject info);

    void payItem(String itemId, String itemType);
}
