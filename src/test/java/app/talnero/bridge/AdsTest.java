/*
 * Exercises ad units through the page-facing calls and checks both the views in the ads layer and
 * the events sent back to the page. The banner test walks the whole cycle of create, load, show,
 * move, hide and destroy. The reward test checks full-screen size and closing by tap. The error
 * test covers an empty unit id, showing before loading, and positioning an unknown or full-screen
 * unit.
 */
package app.talnero.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends BridgeTestBase {
    @Before
    public void setUp() {
        start();
    }

    @Test
    public void bannerLoadsShowsMovesHidesAndGoes() throws Exception {
        String unit = "{\"unit_id\":\"b1\"}";
        // create answers with a JSON result directly instead of an event.
        assertTrue(new JSONObject(page.createBannerAd(unit)).getBoolean("succ"));
        page.loadAds(unit);
        assertEquals("talneRo.onAdsLoad({\"unit_id\":\"b1\"})", js());

        page.showAds(unit);
        View ad = adsLayout.getChildAt(0);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The stub banner is 320 density-independent pixels wide, e.g. density 2.0 gives 640.
        int w = (int) (320 * activity.getResources().getDisplayMetrics().density);
        // The wrapper talneRo.onAdsResize(...) is stripped to parse its JSON argument.
        assertEquals(w, new JSONObject(js().replaceAll("^talneRo.onAdsResize\\((.*)\\)$", "$1")).getInt("width"));

        page.setPositionAds("{\"unit_id\":\"b1\",\"left\":10,\"top\":20}");
        assertTrue(js().contains("\"succ\":true"));
        // The margins land on the view shown above, because place edits that view's own layout
        // params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);

        page.hideAds(unit);
        assertEquals(View.GONE, ad.getVisibility());
        page.destroyAds(unit);
        // destroyAds takes the view out of the layer, leaving no children.
        assertEquals(0, adsLayout.getChildCount());
    }

    @Test
    public void rewardCoversTheGameAndClosesComplete() throws Exception {
        String unit = "{\"unit_id\":\"r1\"}";
        page.createRewardAd(unit);
        page.loadAds(unit);
        page.showAds(unit);
        View ad = adsLayout.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().height);

        // A tap on a full-screen stub ad reports a close seen to the end, and the close discards
        // the view.
        ad.performClick();
        assertEquals("talneRo.onAdsClose({\"unit_id\":\"r1\",\"isComplete\":true})", js());
        assertEquals(0, adsLayout.getChildCount());
    }

    @Test
    public void errorsReachThePage() throws Exception {
        page.createInterstitialAd("{\"unit_id\":\"\"}");
        // The stub refuses an empty unit id at load time.
        page.loadAds("{\"unit_id\":\"\"}");
        assertTrue(js().startsWith("talneRo.onAdsError({\"unit_id\":\"\""));

        page.createBannerAd("{\"unit_id\":\"b2\"}");
        // Showing before any load reports the not-loaded error.
        page.showAds("{\"unit_id\":\"b2\"}");
        assertTrue(js().startsWith("talneRo.onAdsError({\"unit_id\":\"b2\""));

        // An unknown unit id answers false instead of raising an error event.
        page.setPositionAds("{\"unit_id\":\"nosuch\",\"left\":0,\"top\":0}");
        assertTrue(js().contains("\"succ\":false"));
        // the full-screen unit "" takes no position
        page.setPositionAds("{\"unit_id\":\"\",\"left\":0,\"top\":0}");
        assertTrue(js().contains("\"succ\":false"));
    }
}
