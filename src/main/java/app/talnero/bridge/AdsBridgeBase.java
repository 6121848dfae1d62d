/*
 * Default receiver for ad events that AdUnit raises on the UI thread. Each callback only writes a
 * debug line under the bridge's log tag. A subclass can override any of them to pass the event
 * elsewhere.
 */
package app.talnero.bridge;

import android.util.Log;

public class AdsBridgeBase {
    public void onAdsLoaded(String unitId) {
        Log.d(TalneRoBridge.logTag, "onAdsLoaded :" + unitId);
    }

    public void onAdsError(String unitId, int errorCode, String msg) {
        Log.d(TalneRoBridge.logTag, "onAdsError :" + unitId + " code: " + errorCode + " msg: " + msg);
    }

    public void onAdsShow(String unitId) {
        Log.d(TalneRoBridge.logTag, "onAdsShow :" + unitId);
    }

    public void onAdsClick(String unitId) {
        Log.d(TalneRoBridge.logTag, "onAdsClick :" + unitId);
    }

    public void onAdsClose(String unitId, boolean complete) {
        Log.d(TalneRoBridge.logTag, "onAdsClose :" + unitId + " complete: " + complete);
    }

    public void onAdsResize(String unitId, int w, int h) {
        Log.d(TalneRoBridge.logTag, "onAdsResize :" + unitId + " " + w + "x" + h);
    }
}
