/*
 * Tracks game foreground sessions and posts their start and end to the stat URL, doing nothing
 * while no login token is held. onGameStart posts active=1 for a new session. onGameEnd records
 * the end and arms a 20-second timer that posts active=-1 and clears both times, unless an
 * onGameStart within that time cancels it and continues the same session. Posts run on a small
 * thread pool, so lifecycle callers do not wait on the network.
 */
package im.yixin.gamesdk.api;

import android.os.Build;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.net.HttpClientHolder;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.open.sdk.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTimeSynchronous {
    private static GameTimeSynchronous sInstance;

    /**
     * Epoch milliseconds, with 0 meaning unset: a start with no end is a running session, and both
     * set means a session waiting out its end timer.
     */
    private long startTime = 0;
    private long endTime = 0;

    /*游戏退到后台，20秒没有切换回来，就切割当前数据*/
    private static final int DELAY = 20000;

    private final ThreadPoolExecutor threadPoolExecutor;

    private Timer mEndTimer;

    GameTimeSynchronous() {
        sInstance = this;
        // One core thread, growing to three only when the ten-slot queue is full; if all three are
        // busy and the queue is full, the oldest queued post is dropped.
        threadPoolExecutor = new ThreadPoolExecutor(1, 3, 300000L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.DiscardOldestPolicy());

        mEndTimer = new Timer();
    }

    public static synchronized GameTimeSynchronous get() {
        if (sInstance == null) {
            sInstance = new GameTimeSynchronous();
        }
        return sInstance;
    }

    private void reset() {
        startTime = 0;
        endTime = 0;
    }

    /**
     * Returns false without a token. A JSON error is only printed and the request still goes out;
     * true means the POST finished without throwing, whatever its HTTP status.
     */
    private boolean sentGameTime(int active) {
        if (TextUtils.isEmpty(AuthManager.getInstance().getToken())) {
            return false;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("op", "aos");
            jsonObject.put("osVer", MetaInfo.getOsVersion());
            jsonObject.put("deviceInfo", Build.DEVICE);
            jsonObject.put("deviceID", MetaInfo.getImei());
            jsonObject.put("sdkVer", String.valueOf(53));
            jsonObject.put("gameId", MetaInfo.getGameId());
            jsonObject.put("oauthLogin", active); //统计游戏运行的标示
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.info(GameTimeSynchronous.class, "PUSH登录信息:" + active);

        try {
            RequestBody body = HttpClientHolder.jsonBody(jsonObject.toString());
            Request.Builder builder = new Request.Builder();
            builder.url(SdkConfig.Urls.startStatUrl());
            builder.post(body);
            HttpClientHolder.newCall(builder.build()).execute().close();
            return true;
        } catch (Exception e) {
            Logger.error(GameTimeSynchronous.class, "sentGameTime time error", e);
        }

        return false;
    }


    private synchronized void synchronous(final int active) {
        try {
            this.threadPoolExecutor.execute(new Runnable() {

                public void run() {

                    try {
                        sentGameTime(active);
                    } catch (Exception ex) {
                        Logger.error(GameTimeSynchronous.class, "push time error", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.error(GameTimeSynchronous.class, "synchronous error", ex);
        }
    }

    public void onGameEnd() {
        if (StringUtil.isBlank(AuthManager.getInstance().getToken())) {
            return;
        }

        //游戏已退出后的重复调用
        if (startTime == 0 || System.currentTimeMillis() <= startTime) {
            // Reached with no recorded start or with a clock at or before it, which is taken as a
            // repeat call after the game ended: times are cleared and nothing is sent.
            reset();
        } else {
            endTime = System.currentTimeMillis();
            if (mEndTimer != null) {
                mEndTimer.cancel();
            }
            // Only the latest end keeps a live timer; an end at 5000 ms posts -1 at 25000 ms
            // unless onGameStart comes first.
            final Timer timer = new Timer();
            mEndTimer = timer;
            mEndTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronous(-1);
                    reset();
                    timer.cancel();
                }
            }, DELAY);
        }
    }

    public void onGameStart() {
        if (StringUtil.isBlank(AuthManager.getInstance().getToken())) {
            return;
        }

        // A start during a running session sends nothing and keeps the earlier start time.
        if (startTime != 0 && endTime == 0) {
            /*这样写能防止异常情况，当多次调用onGameStart，如果有onGameEnd的调用，则
            可以重置时间，如果没有onGameEnd的调用，无法重置时间。*/
            startTime = startTime <= System.currentTimeMillis() ? startTime : System.currentTimeMillis();
            return;
        } else if (endTime != 0 && startTime != 0) {
            // Example: start 1000, end 5000, start 15000: 10000 ms since the end is within DELAY,
            // so the timer is cancelled and the session continues. A later start, or an end not
            // after the start, clears both times and a new session begins below.
            if (endTime > startTime && System.currentTimeMillis() - endTime <= DELAY) {
                //沒超時
                startTime = startTime <= System.currentTimeMillis() ? startTime : System.currentTimeMillis();

                endTime = 0;
                mEndTimer.cancel();
                mEndTimer.purge();
                mEndTimer = null;

            } else {
                reset();
            }
        }

        if (startTime == 0 && endTime == 0) {
            startTime = System.currentTimeMillis();
            synchronous(1);
        }
    }
}
