/*
 * Wraps one ad placement for the page. load asks the ad network for a view on the UI thread. The
 * listener callbacks store that view and forward each event to the AdsBridgeBase. show adds the
 * stored view to the factory's shared ads layout, positions it and, for banners, reports its size.
 * The adView field is the shared state: it is null until a load succeeds, and remove resets it
 * when a newer ad arrives or a full-screen ad closes, so load must come before each show or show
 * reports an error.
 */
package app.talnero.bridge;

import android.view.View;
import android.widget.FrameLayout;

import app.talnero.stubs.StubAdNetwork;

public class AdUnit implements StubAdNetwork.Listener {
    public static final int BANNER = 0;
    public static final int INTERSTITIAL = 1;
    public static final int REWARD = 2;

    public AdsFactory factory = null;
    public AdsBridgeBase bridge = null;
    public String unitId = "";
    public int type = BANNER;
    /**
     * Pixel margins inside the ads layout, set through AdsFactory.setAdPosition and applied by
     * place.
     */
    public int left = 0;
    public int top = 0;
    public View adView = null;

    public AdUnit(AdsFactory factory_, AdsBridgeBase bridge_, String unitId_, int type_) {
        factory = factory_;
        bridge = bridge_;
        unitId = unitId_;
        type = type_;
    }

    public void load() {
        factory.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any type other than BANNER asks for a full-screen ad, and only REWARD asks for
                // the reward variant.
                StubAdNetwork.requestAd(factory.activity, unitId, type != BANNER, type == REWARD, AdUnit.this);
            }
        });
    }

    public void show() {
        factory.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView == null) {
                    bridge.onAdsError(unitId, -1, "ad not loaded");
                    return;
                }
                // A view left attached by an earlier show is not added again, since addView throws
                // for a view that already has a parent.
                if (adView.getParent() == null) {
                    factory.adsLayout.addView(adView);
                }
                place();
                adView.setVisibility(View.VISIBLE);
                bridge.onAdsShow(unitId);
                if (type == BANNER) {
                    bridge.onAdsResize(unitId, adView.getLayoutParams().width, adView.getLayoutParams().height);
                }
            }
        });
    }

    public void hide() {
        factory.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        });
    }

    //把横幅放到left,top(像素), 仅在已显示时
    public void place() {
        if (adView == null || adView.getParent() == null) {
            return;
        }
        // The view has a parent here, so the FrameLayout has already turned its plain layout
        // params into FrameLayout params and the cast holds.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        adView.setLayoutParams(params);
    }

    public void remove() {
        if (adView != null) {
            factory.adsLayout.removeView(adView);
        }
        adView = null;
    }

    @Override
    public void onAdLoaded(View ad) {
        // An ad arriving over an older one first drops the older view from the layout.
        remove();
        adView = ad;
        bridge.onAdsLoaded(unitId);
    }

    @Override
    public void onAdFailed(int code, String msg) {
        bridge.onAdsError(unitId, code, msg);
    }

    @Override
    public void onAdClicked() {
        bridge.onAdsClick(unitId);
    }

    @Override
    public void onAdClosed(boolean complete) {
        // A closed ad is discarded, so showing it again needs a fresh load.
        remove();
        bridge.onAdsClose(unitId, complete);
    }
}
