package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mobidroid.log.Logger;
import com.netease.mobidroid.pageview.FragmentAgent;
import com.netease.mobidroid.pageview.ScreenTracker;

/**
 * DATracker is the main class of the tracking library. Create a singleton by using {@link #enableTracker(Activity activity, String appkey, String channel, String version)} method.
 * and you can access it following.
 * <p/>
 * <pre>
 * DATracker mDATracker;
 * mDATracker = DATracker.getInstance();
 * mDATracker.trackEvent();
 * mDATracker.upload();
 * </pre>
 */
public final class DATracker {
    private static final String THREAD_EXCEPTION_TAG = "DA.ThreadException";
    private static final String TAG = "DA.DATracker";
    private static final HandlerThread trackerThread = createHandlerThread(SessionHandler.class.getSimpleName());
    private static volatile DATracker instance;
    private final HashSet<String> disabledActivities = new HashSet<String>();
    private Context context = null;
    private Handler handler;
    People people;

    /**
     * A private constructor that creates a DATracker.
     *
     * @param context         Application context to be used to maintain the state.
     * @param appKey          The appKey of the application.
     * @param channel         Input the channel name as the attribution.
     * @param version         An application version parameter as the attribution.
     * @param crashEnabled    Whether enable crash report. Default is true.
     * @param adTrackerEnable Whether enable Da Ad tracker. Default is false.
     */
    private DATracker(Context context, String appKey, String channel, String version, boolean crashEnabled, boolean adTrackerEnable) {
        if (context == null) {
            return;
        }
        this.context = context;
        if (appKey == null || appKey.length() == 0) {
            return;
        }
        handler = new SessionHandler(context, appKey, channel, version, trackerThread.getLooper(), crashEnabled, adTrackerEnable);
        handler.sendMessage(handler.obtainMessage(0));

        if (Build.VERSION.SDK_INT >= 14) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            ScreenTracker.init(context);
        }

        people = new PeopleImpl();
    }

    static HandlerThread createHandlerThread(String name) {
        // 10 is the background thread priority
        HandlerThread handlerThread = new HandlerThread(name, 10);
        handlerThread.start();
        return handlerThread;
    }

    private void requestFlush() {
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Enqueue a event to List in memory , will upload when it triggered upload logic .
     *
     * @param eventName The eventName of the event to be added.
     * @param eventId   The event id of the event to be added.
     * @param lat       The latitude of the current geographic location of device
     * @param lng       The longitude of the current geographic location of device
     * @param from      Refer to the Activity to the current Event
     * @param to        Refer to the Activity jump to from the current Event
     * @param eventArgs Argument of the packaged event .
     */
    private void enqueueEvent(String eventName, int eventId, double lat, double lng, String from, String to, Map<String, String> eventArgs, boolean formerlyCustomEvent) {
        enqueueNamedEvent("e", eventName, eventId, lat, lng, from, to, eventArgs, formerlyCustomEvent);
    }

    private void enqueueNamedEvent(String eventType, String eventName, int eventId, double lat, double lng, String from, String to, Map<String, String> eventArgs, boolean formerlyCustomEvent) {
        if (eventName == null || eventName.length() == 0) {
            Logger.debug(TAG, "Invalid event id");
            return;
        }

        // ignore any invalid event Id under 0
        if (eventId < 0) {
            eventId = 0;
        }

        if (handler == null) {
            return;
        }
        TrackEvent trackEvent = new TrackEvent(eventType, eventName, eventId, lat, lng, from, to, eventArgs, formerlyCustomEvent);
        handler.sendMessage(handler.obtainMessage(4, trackEvent));
    }

    private boolean sanitizeProperties(Map<String, String> properties) {
        if (properties == null) {
            return false;
        }
        if (properties.containsKey(null)) {
            properties.remove(null);
        }
        return true;
    }

    /**
     * Add a event of type "ie" to queue.
     *
     * @param eventName The eventName of the event to be added.
     * @param eventId   The event id of the event to be added.
     * @param lat       The latitude of the current geographic location of device
     * @param lng       The longitude of the current geographic location of device
     * @param from      Refer to the Activity to the current Event
     * @param to        Refer to the Activity jump to from the current Event
     * @param eventArgs Argument of the packaged event .
     */
    private void enqueueInfoEvent(String eventName, int eventId, double lat, double lng, String from, String to, Map<String, String> eventArgs, boolean formerlyCustomEvent) {
        enqueueNamedEvent("ie", eventName, eventId, lat, lng, from, to, eventArgs, formerlyCustomEvent);
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Enable the DATracker singleton.
     * You will only need to call this method once.
     *
     * @param context A reference to the current Context .
     * @param appKey  The appKey of the application.
     * @param channel The channel of users .
     * @param version The application version .
     * @return A DATracker instance for use.
     */
    public static DATracker enableTracker(Activity context, String appKey, String channel, String version) {
        return enableTracker(context, appKey, channel, version, true, false);
    }

    public static synchronized DATracker enableTracker(Activity context, String appKey, String channel, String version, boolean crashEnabled, boolean adTrackerEnable) {
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null && appKey != null && appKey.length() > 0) {
                    instance = new DATracker(context.getApplicationContext(), appKey, channel, version, crashEnabled, adTrackerEnable);
                }
            }
        }
        return instance;
    }

    public static DATracker enableTracker(Context context, String appKey, String channel, String version) {
        return enableTracker(context, appKey, channel, version, true, false);
    }

    public static synchronized DATracker enableTracker(Context context, String appKey, String channel, String version, boolean crashEnabled, boolean adTrackerEnable) {
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null && appKey != null && appKey.length() > 0) {
                    instance = new DATracker(context.getApplicationContext(), appKey, channel, version, crashEnabled, adTrackerEnable);
                }
            }
        }
        return instance;
    }

    /**
     * @return the shared DATracker instance, or null if it is not enabled
     */
    public static synchronized DATracker getInstance() {
        if (instance == null) {
            Logger.debug(TAG, "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    /**
     * Clear all the saved Super Properties, will clear only in the future data
     */
    public void clearSuperProperties() {
        handler.sendMessage(handler.obtainMessage(26));
    }

    /**
     * Clear all the cached timed events.
     * If you do not need to calculate the duration of a timed event before close an app, call this method to clear all.
     */
    public void clearTimedEvents() {
        handler.sendMessage(handler.obtainMessage(22));
    }

    /**
     * Called automatically when an activity pauses. Must be called on the main thread.
     */
    public void close() {
        if (!isMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "close cannot be called outside main thread.");
            return;
        }
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(2));
    }

    /**
     * Get all the saved Super Properties
     *
     * @return the super properties HashMap
     */
    public Map<String, String> currentSuperProperties() {
        return ((SessionHandler) handler).getSuperProperties();
    }

    /**
     * Get all the cached timed events.
     *
     * @return the current timed events map.
     */
    public Map<String, EventTimer> currentTrackTimer() {
        return ((SessionHandler) handler).getEventTimers();
    }

    /**
     * Enable mobile campaign feature
     *
     */
    public void enableCampaign() {
        Logger.debug(TAG, "Enable mobile campaign feature");
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(8));
    }

    public void enableLocationAccess(boolean locationEnable) {
        Config.getInstance().setLocationAccessEnabled(locationEnable);
    }

    public void enablePageTrack(boolean enabled) {
        Config.getInstance().setPageTrackEnabled(enabled);
    }

    /**
     * Exclude the given activities from automatic tracking.
     *
     * @param disabledActivities names of the activities not to be tracked automatically
     */
    public void filterAutoTrackActivities(HashSet<String> disabledActivities) {
        if (disabledActivities == null) {
            return;
        }
        for (String activityName : disabledActivities) {
            if (activityName != null) {
                this.disabledActivities.add(activityName);
            }
        }
    }

    /**
     * Get the unique identifier:deviceId
     *
     * @return deviceId
     */
    public String getDeviceId() {
        return DeviceInfo.getDeviceId(context);
    }

    public HashSet<String> getDisabledActivity() {
        return disabledActivities;
    }

    /**
     * Get the people interface {@link People}.
     *
     * @return People instance
     */
    public People getPeople() {
        return people;
    }

    public String getUserId() {
        SessionHandler sessionHandler = (SessionHandler) handler;
        if (sessionHandler == null) {
            return null;
        }
        return sessionHandler.getUserId();
    }

    /**
     * Associate all future events with the given user id.
     *
     * @param userId the id of the user to log in
     */
    public void loginUser(String userId) {
        handler.sendMessage(handler.obtainMessage(10, userId));
    }

    /**
     * After invoke this method, all events after invoke this method will not associate to the user instance
     */
    public void logoutUser() {
        handler.sendMessage(handler.obtainMessage(11));
    }

    /**
     * Startup a timer for a mission, timer will be started immediately
     *
     * @param missionName name of a mission/stage concept
     */
    public void trackOnMissionBegan(String missionName) {
        handler.sendMessage(handler.obtainMessage(12, missionName));
    }

    /**
     * Finish a mission successfully
     *
     * @param missionName name of mission to be finished
     */
    public void trackOnMissionAccomplished(String missionName) {
        handler.sendMessage(handler.obtainMessage(13, missionName));
    }

    /**
     * Finish a mission failed
     *
     * @param missionName name of mission to be finished
     * @param reason      reason of the failure
     */
    public void trackOnMissionFailed(String missionName, String reason) {
        handler.sendMessage(handler.obtainMessage(14, new Pair2(missionName, reason)));
    }

    /**
     * Set up page visit status callback method, need to be invoked inside onHiddenChanged
     *
     * @param fragment the current fragment
     * @param hidden   The fragment visibility
     */
    public void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        if (!isMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "onFragmentHiddenChanged cannot be called outside main thread.");
            return;
        }
        FragmentAgent.setFragmentHidden(fragment, hidden);
    }

    /**
     * Set up page visit status callback method, need to be invoked inside {@link android.app.Fragment#onPause() Fragment#onPause()}
     *
     * @param fragment the current fragment
     */
    public void onFragmentPause(Fragment fragment) {
        if (!isMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "onFragmentPause cannot be called outside main thread.");
            return;
        }
        FragmentAgent.onFragmentPause(fragment);
    }

    public void onFragmentPause(android.support.v4.app.Fragment fragment) {
        if (!isMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "onFragmentPause cannot be called outside main thread.");
            return;
        }
        FragmentAgent.onFragmentPause(fragment);
    }

    /**
     * Set up page visit status callback method, need to be invoked inside {@link android.app.Fragment#onResume() Fragment#onResume()}
     *
     * @param fragment the current fragment
     */
    public void onFragmentResume(Fragment fragment) {
        if (!isMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "onFragmentResume cannot be called outside main thread.");
            return;
        }
        FragmentAgent.onFragmentResume(fragment);
    }

    public void onFragmentResume(android.support.v4.app.Fragment fragment) {
        if (!isMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "onFragmentResume cannot be called outside main thread.");
            return;
        }
        FragmentAgent.onFragmentResume(fragment);
    }

    /**
     * Register super properties, while register super properties , event/profile etc. will also carry this super properties
     *
     * @param properties A Map contains the super properties to be registered.
     */
    public void registerSuperProperties(Map<String, String> properties) {
        if (!sanitizeProperties(properties)) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(23, properties));
    }

    /**
     * Register super properties once and register does not changed .if the super property has already been set, it will not be overwritten.
     *
     * @param properties A Map contains the super properties to be registered once.
     */
    public void registerSuperPropertiesOnce(Map<String, String> properties) {
        if (!sanitizeProperties(properties)) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(24, properties));
    }

    /**
     * Called automatically when an activity resumes. Must be called on the main thread.
     */
    public void resume() {
        if (!isMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "resume cannot be called outside main thread.");
            return;
        }
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(5));
    }

    public void setAutoUploadOn(boolean enable) {
        handler.sendMessage(handler.obtainMessage(15, Boolean.valueOf(enable)));
    }

    /**
     * Open debug mode.
     *
     * @param debugMode open or close debug mode
     */
    public void setDebugMode(boolean debugMode) {
        Config.getInstance().setDebugMode(debugMode);
    }

    /**
     * Set the interval of flushing data.
     *
     * @param flushInterval the flush interval
     */
    public void setFlushInterval(long flushInterval) {
        Config.getInstance().setFlushInterval(flushInterval);
    }

    public void setFlushBulkSize(int flushBulkSize) {
        Config.getInstance().setFlushBulkSize(flushBulkSize);
    }

    /**
     * Set page visit status when Fragment visibility changed.
     *
     * @param fragment       the current fragment
     * @param isVisibleToUser Fragment visibility
     */
    public void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (!isMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "setFragmentUserVisibleHint cannot be called outside main thread.");
            return;
        }
        FragmentAgent.setFragmentUserVisibleHint(fragment, isVisibleToUser);
    }

    public void setLocation(double latitude, double longitude) {
        handler.sendMessage(handler.obtainMessage(17, new Pair2(latitude, longitude)));
    }

    public void setSendOnWifiOn(boolean sendOnWifiOn) {
        handler.sendMessage(handler.obtainMessage(16, Boolean.valueOf(sendOnWifiOn)));
    }

    /**
     * Open common data interaction interface in H5 pages
     * Below API level 17 it is only opened when isY is true
     *
     * @param webView         instance
     * @param isY             whether to open it below API level 17 as well
     * @param loginAttributes extra data handed to the JavaScript interface
     */
    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webView, boolean isY, JSONObject loginAttributes) {
        if (Build.VERSION.SDK_INT < 17 && !isY) {
            Logger.info(TAG, "For applications targeted to API level JELLY_BEAN or below, this feature NOT SUPPORTED");
            return;
        }
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new AppWebViewInterface(context, loginAttributes), "HubbleData_APP_JS_Bridge");
        }
    }

    /**
     * Open common data interaction interface in H5 pages
     * Below API level 17 it is only opened when isY is true
     *
     * @param webView webView instance
     * @param isY     whether to open it below API level 17 as well
     */
    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webView, boolean isY) {
        showUpWebView(webView, isY, null);
    }

    /**
     * Track a comment event. Event arguments are set as a Map<String, String>:
     * <p/>
     * <pre>
     *   Map<String, String> properties = new HashMap<String, String>();
     *   properties.put("content", content);
     *   properties.put("from", from);
     * </pre>
     *
     * @param content A comment text string for this event
     * @param from    A topic for this event
     */
    public void trackComment(String content, String from) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", content);
        map.put("from", from);
        enqueueInfoEvent("da_comment", 0, 0, 0, "", "", map, false);
    }

    /**
     * Track a event by event name.
     *
     * @param eventName   Event Name
     * @param latitude    latitude
     * @param longitude   longitude
     */
    public void trackEvent(String eventName, double latitude, double longitude) {
        enqueueEvent(eventName, 0, latitude, longitude, "", "", null, false);
    }

    /**
     * Track a event by event name.
     *
     * @param eventName   Event Name
     * @param eventId     Event Id
     * @param latitude    latitude
     * @param longitude   longitude
     * @param from        source page
     * @param to          target page
     * @param eventParam  Event parameters
     */
    @Deprecated
    public void trackEvent(String eventName, int eventId, double latitude, double longitude, String from, String to, Map<String, String> eventParam) {
        enqueueEvent(eventName, eventId, latitude, longitude, from, to, eventParam, false);
    }

    /**
     * Track a event by event name.
     *
     * @param eventName   Event Name
     * @param latitude    latitude
     * @param longitude   longitude
     * @param eventParam  Event parameters
     */
    public void trackEvent(String eventName, double latitude, double longitude, Map<String, String> eventParam) {
        enqueueEvent(eventName, 0, latitude, longitude, "", "", eventParam, false);
    }

    /**
     * Track a event by event name.
     * For example:
     * track login event {@code tracker.trackEvent("login"); }
     *
     * @param eventName Event Name
     */
    public void trackEvent(String eventName) {
        enqueueEvent(eventName, 0, 0, 0, "", "", null, false);
    }

    /**
     * Track a event by event name.
     *
     * @param eventName Event Name
     * @param eventId   Event Id
     */
    public void trackEvent(String eventName, int eventId) {
        enqueueEvent(eventName, eventId, 0, 0, "", "", null, false);
    }

    /**
     * Track a event by event name.
     *
     * @param eventName   Event Name
     * @param eventId     Event Id
     * @param latitude    latitude
     * @param longitude   longitude
     * @param eventParam  Event parameters
     */
    public void trackEvent(String eventName, int eventId, double latitude, double longitude, Map<String, String> eventParam) {
        enqueueEvent(eventName, eventId, latitude, longitude, "", "", eventParam, false);
    }

    /**
     * Track a event by event name and id with additional args.
     *
     * @param eventName  Event Name
     * @param eventId    Event Id
     * @param eventParam Event parameters
     */
    public void trackEvent(String eventName, int eventId, Map<String, String> eventParam) {
        enqueueEvent(eventName, eventId, 0, 0, "", "", eventParam, false);
    }

    /**
     * Track a event by event. Event arguments setting as a Map<String, String>
     * Example: putting in a name of a blog post and the length of the article will look like the following:
     * <p/>
     * <pre>
     *   Map<String, String> properties = new HashMap<String, String>();
     *   properties.put("EventDescription", "/a/path/to/events.log");
     *   properties.put("EventType", "request");
     * </pre>
     * <p/>
     * <code>trackEvent("eventName", properties); </code>
     *
     * @param eventName Event Name
     * @param eventParam  Event parameters
     */
    public void trackEvent(String eventName, Map<String, String> eventParam) {
        enqueueEvent(eventName, 0, 0, 0, "", "", eventParam, false);
    }

    /**
     * Track a event by event name and Id
     *
     * @param eventName Event Name
     * @param eventId   Event Id
     * @param from      source page
     * @param to        target page
     */
    @Deprecated
    public void trackEvent(String eventName, int eventId, String from, String to) {
        trackEvent(eventName, eventId, from, to, null);
    }

    /**
     * Track a event by event Id and name with additional args
     *
     * @param eventName   Event Name
     * @param eventId     Event Id
     * @param from        source page
     * @param to          target page
     * @param eventParam  Event parameters
     */
    @Deprecated
    public void trackEvent(String eventName, int eventId, String from, String to, Map<String, String> eventParam) {
        enqueueEvent(eventName, eventId, 0, 0, from, to, eventParam, false);
    }

    /**
     * 追踪一个指定数据类型并带有关联属性的事件。
     * 事件属性通过一个Map<String, String> properties设置
     *
     * @param type        数据类型
     * @param eventName   事件名
     * @param eventId     事件ID
     * @param latitude    当前位置的纬度信息
     * @param longitude   当前位置的经度信息
     * @param from        页面来源
     * @param to          当前页面
     * @param eventParam 事件属性
     */
    @Deprecated
    public void trackEvent(String type, String eventName, int eventId, double latitude, double longitude, String from, String to, Map<String, String> eventParam) {
        enqueueNamedEvent(type, eventName, eventId, latitude, longitude, from, to, eventParam, true);
    }

    /**
     * 追踪一个指定数据类型并带有关联属性的事件。
     * 事件属性通过一个Map<String, String> properties设置
     *
     * @param type        数据类型
     * @param eventName   事件名
     * @param eventId     事件ID
     * @param latitude    当前位置的纬度信息
     * @param longitude   当前位置的经度信息
     * @param eventParam 事件属性
     */
    public void trackEvent(String type, String eventName, int eventId, double latitude, double longitude, Map<String, String> eventParam) {
        enqueueNamedEvent(type, eventName, eventId, latitude, longitude, "", "", eventParam, false);
    }

    /**
     * Track a event by event name.
     *
     * @param eventName Event name
     * @param from      source page
     * @param to        target page
     */
    @Deprecated
    public void trackEvent(String eventName, String from, String to) {
        trackEvent(eventName, 0, from, to, null);
    }

    /**
     * Track a event. Event arguments setting as a Map<String, String>
     *
     * @param eventName  Event Name
     * @param from       source page
     * @param to         target page
     * @param eventParam Event parameters
     */
    @Deprecated
    public void trackEvent(String eventName, String from, String to, Map<String, String> eventParam) {
        trackEvent(eventName, 0, from, to, eventParam);
    }

    /**
     * Track event exception in application and send exception info (exception name and reason) to server
     *
     * @param exception Exception to be handled
     */
    public void trackException(Exception exception) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("name", exception.toString());
        eventParams.put("reason", exception.getLocalizedMessage());
        enqueueInfoEvent("da_except", 0, 0, 0, "", "", eventParams, false);
    }

    /**
     * Track event exception in application and send exception info (exception name and callstack) to server
     *
     * @param exception Exception to be handled
     */
    public void trackExceptionWithCallstack(Exception exception) {
        try {
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("name", exception.toString());
            eventParams.put("reason", exception.getLocalizedMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            exception.printStackTrace(pw);
            pw.flush();
            sw.flush();
            eventParams.put("callstack", sw.toString());
            enqueueInfoEvent("da_except", 0, 0, 0, "", "", eventParams, false);
        } catch (Throwable e) {
            Logger.debug(TAG, "Error occured during track exception with callstack");
        }
    }

    /**
     * Track a favorite for a event , send favorite event to server
     *
     * @param from refer to the topic of the favorite
     */
    public void trackFavorite(String from) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("from", from);
        enqueueInfoEvent("da_favorite", 0, 0, 0, "", "", eventParams, false);
    }

    /**
     * Track a screen view .
     *
     * @param screenUrl name or url of the screen.
     */
    public void trackScreen(String screenUrl) {
        handler.sendMessage(handler.obtainMessage(18, screenUrl));
    }

    /**
     * Track a search event , send search keywords and search type to server.
     *
     * @param keyword    search content , input as keywords.
     * @param searchType search type or the channel
     */
    public void trackSearch(String keyword, String searchType) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("keyword", keyword);
        eventParams.put("searchType", searchType);
        enqueueInfoEvent("da_search", 0, 0, 0, "", "", eventParams, false);
    }

    /**
     * Track a share event , send share content and from platform to to platform to server .
     *
     * @param content  share content
     * @param fromWhat refer to the topic of share
     * @param toWhat   refer to the platform of the share to
     */
    public void trackShare(String content, String fromWhat, String toWhat) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("content", content);
        eventParams.put("from", fromWhat);
        eventParams.put("to", toWhat);
        enqueueInfoEvent("da_share", 0, 0, 0, "", "", eventParams, false);
    }

    /**
     * Start tracking a event passed in trackTimer, event default timeunit is MILLISECONDS.
     *
     * @param eventName You may want to get the same name of the event name in trackEvent method. Count the time of the event name that match.
     */
    public void trackTimer(String eventName) {
        trackTimer(eventName, TimeUnit.MILLISECONDS);
    }

    /**
     * Start tracking a event passed in trackTimer, event timeunit is given by method parameter.
     *
     * @param eventName You may want to get the same name of the event name in trackEvent method. Count the time of the event name that match.
     * @param timeUnit  Given time unit
     */
    public void trackTimer(String eventName, TimeUnit timeUnit) {
        if (eventName == null || timeUnit == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(19, new Pair2(eventName, timeUnit)));
    }

    /**
     * Remove a registered super property.
     *
     * @param superPropertyName name of the super property to remove
     */
    public void unregisterSuperProperty(String superPropertyName) {
        if (superPropertyName == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(25, superPropertyName));
    }

    /**
     * Request an upload of the stored events.
     */
    public void upload() {
        handler.sendMessage(handler.obtainMessage(3));
    }

    /**
     * Event Timer Class
     */
    public static class EventTimer {

        private long eventAccumulatedDuration;
        private long occurTime = System.currentTimeMillis();
        private long startTime = System.currentTimeMillis();
        private final TimeUnit timeUnit;

        EventTimer(TimeUnit unit) {
            timeUnit = unit;
            eventAccumulatedDuration = 0;
        }

        long computeDuration() {
            long duration = timeUnit.convert(System.currentTimeMillis() - startTime + eventAccumulatedDuration, TimeUnit.MILLISECONDS);
            return duration < 0 ? 0 : duration;
        }

        /**
         * @return eventAccumulatedDuration
         */
        public long getEventAccumulatedDuration() {
            return eventAccumulatedDuration;
        }

        /**
         * get occur time of a event
         *
         * @return occurTime
         */
        public long getOccurTime() {
            return occurTime;
        }

        /**
         * get start time
         *
         * @return startTime
         */
        public long getStartTime() {
            return startTime;
        }

        /**
         * @param eventAccumulatedDuration value
         */
        public void setEventAccumulatedDuration(long eventAccumulatedDuration) {
            this.eventAccumulatedDuration = eventAccumulatedDuration;
        }

        /**
         * set start time
         *
         * @param startTime start time
         */
        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            return "\"EventTimer\":{" +
                    "\"timeUnit\":" + timeUnit + ", " +
                    "\"occurTime\":" + occurTime + ", " +
                    "\"startTime\":" + startTime + ", " +
                    "\"eventAccumulatedDuration\":" + eventAccumulatedDuration + "}";
        }

    }

    /**
     * Interface for setting user profile properties.
     */
    public interface People {
        /**
         * Clear all user charges ,this will remove all the user charge .
         */
        void clearCharges();

        /**
         * When a user decide to delete and reset all of his/her info, use this to delete all user profile
         */
        void deleteUser();

        /**
         * Set a user's property
         *
         * @param property name of the property
         * @param value    value of the property
         */
        void set(String property, String value);

        /**
         * Set a user's properties via property sets
         *
         * @param properties A Map contains the user properties to be set
         */
        void set(Map<String, String> properties);

        /**
         * Set user account .
         *
         * @param account The account of User
         */
        People setAccount(String account);

        /**
         * Set user Birthday .
         *
         * @param birthday The Birthday of User
         */
        People setBirthday(Date birthday);

        /**
         * Set user gender .
         *
         * @param gender The gender of User
         */
        People setGender(int gender);

        /**
         * Set user location .
         *
         * @param country ref of user country
         * @param region  ref of user region
         * @param city    ref of city
         */
        void setLocation(String country, String region, String city);


        /**
         * Set a user's property once, if already set once, property will be ignored.
         *
         * @param property name of the property
         * @param value    value of the property
         */
        void setOnce(String property, String value);

        /**
         * Set a user's properties once, if already set once, property will be ignored.
         *
         * @param properties A Map containing user profile properties to set if they haven't ever been set
         */
        void setOnce(Map<String, String> properties);

        /**
         * Store the basic information of the User , including the account,
         * real name ,
         * date of birth ,
         * gender .
         *
         * @param account The account of a User
         * @param realName The realName of a User
         * @param birthday The birthday of a User
         * @param gender  The gender of a User
         */
        void setPopulationAttributes(String account, String realName, Date birthday, int gender);

        /**
         * Set user real name .
         *
         * @param realName The realName of User .
         */
        People setRealName(String realName);

        /**
         * Track a user charge with specified amount and properties.
         *
         * @param amount amount of charge
         * @param property       properties of charge
         */
        void trackCharge(double amount, Map<String, String> property);

        /**
         * Track a user charge.
         *
         * @param amount amount of charge.
         */
        void trackCharge(double amount);

        /**
         * Delete existing properties in a user with unset in future data fields.
         *
         * @param propertyName A name of a specify property will unset
         */
        void unset(String propertyName);
    }

    private class PeopleImpl implements People {
        private static final String TAG = "DA.PeopleImpl";

        @Override
        public void clearCharges() {
            handler.sendMessage(handler.obtainMessage(35));
        }

        @Override
        public void deleteUser() {
            handler.sendMessage(handler.obtainMessage(33));
        }

        @Override
        public void set(String property, String value) {
            if (property == null || value == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(29, new Pair2<String, String>(property, value)));
        }

        @Override
        public void set(Map<String, String> properties) {
            if (!sanitizeProperties(properties)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(28, properties));
        }

        @Override
        public People setAccount(String account) {
            if (account == null) {
                return this;
            }
            try {
                JSONObject stringProperty = new JSONObject();
                stringProperty.put("$account", account);
                handler.sendMessage(handler.obtainMessage(36, stringProperty));
            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setBirthday(Date birthday) {
            if (birthday == null) {
                return this;
            }
            try {
                JSONObject stringProperty = new JSONObject();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                stringProperty.put("$birthday", df.format(birthday));
                handler.sendMessage(handler.obtainMessage(36, stringProperty));
            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setGender(int gender) {
            try {
                JSONObject stringProperty = new JSONObject();
                stringProperty.put("$gender", gender);
                handler.sendMessage(handler.obtainMessage(36, stringProperty));
            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }


        @Override
        public void setLocation(String country, String region, String city) {
            if (country == null || region == null || city == null) {
                return;
            }
            try {
                JSONObject stringProperty = new JSONObject();
                stringProperty.put("$country", country);
                stringProperty.put("$region", region);
                stringProperty.put("$city", city);
                handler.sendMessage(handler.obtainMessage(36, stringProperty));
            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
        }

        @Override
        public void setOnce(String property, String value) {
            if (property == null || value == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(31, new Pair2<String, String>(property, value)));
        }

        @Override
        public void setOnce(Map<String, String> properties) {
            if (!sanitizeProperties(properties)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(30, properties));
        }

        @Override
        public void setPopulationAttributes(String account, String realName, Date birthday, int gender) {
            if (account == null || realName == null || birthday == null) {
                return;
            }
            try {
                JSONObject stringProperty = new JSONObject();
                stringProperty.put("$account", account);
                stringProperty.put("$realName", realName);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                stringProperty.put("$birthday", df.format(birthday));
                stringProperty.put("$gender", gender);
                handler.sendMessage(handler.obtainMessage(36, stringProperty));
            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }

        }

        @Override
        public People setRealName(String realName) {
            if (realName == null) {
                return this;
            }
            try {
                JSONObject stringProperty = new JSONObject();
                stringProperty.put("$realName", realName);
                handler.sendMessage(handler.obtainMessage(36, stringProperty));
            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public void trackCharge(double amount) {
            trackCharge(amount, new HashMap<String, String>());
        }

        @Override
        public void trackCharge(double amount, Map<String, String> property) {
            if (!sanitizeProperties(property)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(34, new Pair2<Double, Map<String, String>>(amount, property)));

        }

        @Override
        public void unset(String property) {
            if (property == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(32, property));
        }
    }

    @TargetApi(14)
    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private int startedActivityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DATracker.this.close();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            DATracker.this.resume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount += 1;
            if (startedActivityCount == 1) {
                DATracker.this.handler.sendMessage(handler.obtainMessage(20));
                Logger.debug(TAG, "The app comes to the foreground");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount -= 1;
            if (startedActivityCount == 0) {
                DATracker.this.handler.sendMessage(handler.obtainMessage(21));
                Logger.debug(TAG, "The app enters into the background");
            }
        }
    }

    /**
     * Reports uncaught exceptions as crash events.
     *
     */
    public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            try {
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("name", ex.toString());
                eventParams.put("threadId", String.valueOf(thread.getId()));
                eventParams.put("threadName", thread.getName());
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw, true);
                ex.printStackTrace(pw);
                pw.flush();
                sw.flush();
                eventParams.put("callstack", sw.toString());

                DATracker dataAnalysysTracker = DATracker.getInstance();
                if (dataAnalysysTracker != null) {
                    dataAnalysysTracker.enqueueInfoEvent("da_crash", 0, 0, 0, "", "", eventParams, false);
                }
            } catch (Throwable e) {
                Logger.debug(TAG, "Error occured during track uncaught exception");
            }
        }

    }

    static final class Pair2<F, S> {
        public final F first;
        public final S second;

        public Pair2(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }
}
