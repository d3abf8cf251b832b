package adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network SDK behind program 001's showAd (GcFramework): a rewarded video ad
 * of one ad unit. No ad is fetched: show() puts a plain window over the activity that "plays" for
 * VIDEO_MILLIS; the player's taps on it ("了解详情", "关闭") and the end of the play give the events.
 */
public class RewardVideoAd {
    public static final long VIDEO_MILLIS = 30000;
    public static final int ERROR_NO_UNIT = 1001;

    public interface Listener {
        void onAdShow();

        void onAdClick();

        void onVideoComplete();

        void onReward();

        /** completed: whether the video played to its end before the window was closed. */
        void onAdClose(boolean completed);

        void onError(int code, String message);
    }

    private final Activity activity;
    private final String unitId;
    private final Listener listener;
    private boolean completed;

    public RewardVideoAd(Activity activity, String unitId, Listener listener) {
        this.activity = activity;
        this.unitId = unitId;
        this.listener = listener;
    }

    public void show() {
        if (TextUtils.isEmpty(unitId) || activity.isFinishing()) {
            listener.onError(ERROR_NO_UNIT, "no ad unit " + unitId);
            return;
        }
        final Dialog window = new Dialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText("广告 " + unitId);
        Button details = new Button(activity);
        details.setText("了解详情");
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                listener.onAdClose(completed);
            }
        });
        content.addView(title);
        content.addView(details);
        content.addView(close);
        window.setContentView(content);
        window.setCancelable(false);
        window.show();
        listener.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (window.isShowing()) {
                    completed = true;
                    listener.onVideoComplete();
                    listener.onReward();
                }
            }
        }, VIDEO_MILLIS);
    }
}
