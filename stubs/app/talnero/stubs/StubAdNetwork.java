/*
 * Stand-in for the ad network's SDK (ad services are not rebuilt here): it hands out a placeholder ad for any
 * non-empty unit id and refuses an empty one. The ad is one solid shape with the word "Ad"; a tap on a banner
 * is a click, a tap on a full-screen ad closes it, reported as seen to the end. No network is used.
 */
package app.talnero.stubs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StubAdNetwork {
    public static final int ERROR_NO_UNIT_ID = 1;

    public interface Listener {
        void onAdLoaded(View ad);

        void onAdFailed(int code, String msg);

        void onAdClicked();

        void onAdClosed(boolean complete);
    }

    public static void requestAd(Context context, String unitId, boolean fullScreen, boolean reward, final Listener listener) {
        if (unitId == null || unitId.length() == 0) {
            listener.onAdFailed(ERROR_NO_UNIT_ID, "no unit id");
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView ad = new TextView(context);
        ad.setText(reward ? "Ad - Reward" : "Ad");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        if (fullScreen) {
            ad.setTextSize(32);
            ad.setBackgroundColor(reward ? 0xFF2E7D32 : 0xFF1565C0);
            ad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClosed(true);
                }
            });
        } else {
            ad.setBackgroundColor(0xFFE65100);
            ad.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked();
                }
            });
        }
        listener.onAdLoaded(ad);
    }
}
