/*
 * Creates AdUnit objects of the three kinds around one activity and one shared ads layout, and
 * moves or destroys them. View changes are posted to the UI thread through runOnUiThread, so a
 * call from another thread does not touch views directly.
 */
package app.talnero.bridge;

import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class AdsFactory {
    public AppCompatActivity activity = null;
    public WebView webView = null;
    public FrameLayout adsLayout = null;

    public AdsFactory(AppCompatActivity activity_, WebView webView_, FrameLayout adsLayout_) {
        activity = activity_;
        webView = webView_;
        adsLayout = adsLayout_;
    }

    public AdUnit createBannerAd(AdsBridgeBase bridge, String unitId) {
        return new AdUnit(this, bridge, unitId, AdUnit.BANNER);
    }

    public AdUnit createInterstitialAd(AdsBridgeBase bridge, String unitId) {
        return new AdUnit(this, bridge, unitId, AdUnit.INTERSTITIAL);
    }

    public AdUnit createRewardAd(AdsBridgeBase bridge, String unitId) {
        return new AdUnit(this, bridge, unitId, AdUnit.REWARD);
    }

    /**
     * The unit's view is removed and cleared on the UI thread; the AdUnit object itself can still
     * be loaded again.
     */
    public void destroyAd(final AdUnit adUnit) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adUnit.remove();
            }
        });
    }

    /**
     * Only banners take a position, so a null or full-screen unit answers false. The margins are
     * stored at once and applied on the UI thread. place does nothing while the banner is not
     * shown, and show applies the stored margins later.
     */
    public boolean setAdPosition(final AdUnit adUnit, int left, int top) {
        if (adUnit == null || adUnit.type != AdUnit.BANNER) {
            return false;
        }
        adUnit.left = left;
        adUnit.top = top;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adUnit.place();
            }
        });
        return true;
    }
}
