/*
 * Tests the SDK web page that UrlLauncher opens, and its JSON-RPC bridge, driven the way the
 * page's script drives it. Each call builds a request, base64-encodes it behind
 * WebViewJsBridge.DISPATCH_PREFIX and hands it to the chrome client's onJsPrompt, then reads the
 * javascript evaluated in reply. game() lazily builds the host activity and the SDK, and sdkPage
 * calls it first so that SdkConfig.host is set. nextStarted looks for started activities in two
 * places, and waitFor idles the main looper until replies that arrive later are in.
 */
package im.yixin.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import im.yixin.common.util.ClipboardUtils;
import im.yixin.common.web.activity.CustomWebViewActivity;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.activity.LoginSelectorActivity;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.plugin.PluginHost;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import launch.Device;
import standin.GameSdkServer;
import standin.StandInRunner;

/**
 * The SDK's web page as the game SDK opens it (UrlLauncher), and the page's calls into the JS
 * bridge, made the way its script makes them: a prompt carrying the base64 JSON-RPC request.
 */
@RunWith(StandInRunner.class)
public class WebPageTest {
    /**
     * Built lazily by game(), and null until the first call in a test.
     */
    private Activity game;

    /** The game's activity; the SDK is built once per process, as a game builds it. */
    private Activity game() {
        if (game == null) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
            // the installed game is signed (the SDK's web requests carry its signature)
            shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                    new Signature[]{new Signature("3082010a0282010100c0ffee")};
            // The init callback ignores every code and data.
            YXGameApiFactory.init(game, (code, data) -> { });
        }
        return game;
    }

    /** An address on the game SDK's server (the SDK's host once it is built). */
    private String sdkPage(String path) {
        // Called for its side effect: building the SDK sets SdkConfig.host.
        game();
        return SdkConfig.host + path;
    }

    /** The page UrlLauncher starts for url, built as Android builds the started activity. */
    private CustomWebViewActivity open(String url) {
        // The launcher's start is recorded on the game activity, then taken and built into a live
        // page.
        UrlLauncher.openUrlInApp(game(), url, true);
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(CustomWebViewActivity.class, started).setup().get();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.yx_game_sdk_webview);
    }

    /** The page calls method through its bridge script; returns the script the page is sent back. */
    private static String call(Activity page, int id, String method, String params) throws Exception {
        // Fields follow JSON-RPC 2.0; params is put as a JSON string, not as a nested object.
        JSONObject request = new JSONObject().put("jsonrpc", "2.0").put("id", id).put("method", method)
                .put("params", params);
        // NO_WRAP keeps the base64 on one line, so the prefix and payload form a single prompt
        // string.
        String prompt = WebViewJsBridge.DISPATCH_PREFIX
                + Base64.encodeToString(request.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        WebView web = webView(page);
        // JsPromptResult has no public constructor, so one is built by reflection around a
        // receiver proxy that returns null for every call.
        JsResult.ResultReceiver receiver = (JsResult.ResultReceiver) Proxy.newProxyInstance(
                JsResult.class.getClassLoader(), new Class<?>[]{JsResult.ResultReceiver.class}, (p, m, a) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ClassParameter.from(JsResult.ResultReceiver.class, receiver));
        // The bridge must claim the prompt by returning true.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), prompt, "", result));
        // Idle so the reply posted to the main looper is evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /**
     * The next activity started, by this test's activities or by the SDK through its host context:
     * the app it was built with, which Robolectric replaces for each later test.
     */
    private static Intent nextStarted() {
        // The current application's record is tried first; if it is empty, the host context's
        // ActivityThread instrumentation is read through its private mMainThread field.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            ActivityThread host = ReflectionHelpers.getField(
                    ((ContextWrapper) PluginHost.getHostContext()).getBaseContext(), "mMainThread");
            started = ReflectionHelpers.callInstanceMethod(shadowOf(host.getInstrumentation()), "getNextStartedActivity");
        }
        return started;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s of wall time; each round advances the paused main looper by 100 ms,
        // so delayed posts run as well.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String reply(int id, String result) {
        // The exact script the bridge evaluates to answer request id with result.
        return "javascript:window.jsonRPC.onMessage({\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"result\":" + result + "})";
    }

    @Test
    public void thePageOpensWithItsUrlCloseButtonAndProgressAndGetsTheBridgeScriptWhenLoaded() {
        String url = sdkPage("/notice?id=1");
        CustomWebViewActivity page = open(url);
        WebView web = webView(page);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.yx_game_sdk_close).getVisibility());
        // onPageStarted is called by hand; it opens the loading dialog whose message is checked.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        TextView loading = ShadowDialog.getLatestDialog().findViewById(R.id.easy_progress_dialog_message);
        assertEquals("加载中...", loading.getText().toString());

        // Progress 40 shows the bar; 100 hides it and sends the bridge's ready call to the page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, page.findViewById(R.id.yx_game_sdk_webview_content_progress).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.yx_game_sdk_webview_content_progress).getVisibility());
        assertEquals("javascript:window.jsonRPC.ready()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void theBridgeAnswersTheNetworkTypeAndReadsBackWhatThePageStored() throws Exception {
        CustomWebViewActivity page = open(sdkPage("/activity"));
        // Sets the network type the bridge then reports for the host context.
        Device.network(PluginHost.getHostContext(), "wifi");
        assertEquals(reply(1, "{\"network_type\":\"wifi\"}"), call(page, 1, "getNetworkType", "{}"));

        // Stores 7 under level; the read returns the number unchanged as JSON.
        call(page, 2, "storageWrite", "{\"key\":\"level\",\"value\":7}");
        assertEquals(reply(3, "{\"key\":\"level\",\"value\":7}"), call(page, 3, "storageRead", "{\"key\":\"level\"}"));
    }

    @Test
    public void openUrlOpensSdkPagesInThePageAndOutyxgamesdkPagesInTheBrowser() throws Exception {
        CustomWebViewActivity page = open(sdkPage("/activity"));
        String gift = sdkPage("/gift?id=3");
        // An address on the SDK's host opens in another CustomWebViewActivity, with the address as
        // its load-URL extra.
        call(page, 1, "openURL", new JSONObject().put("url", gift).toString());
        Intent inSdk = nextStarted();
        assertEquals(CustomWebViewActivity.class.getName(), inSdk.getComponent().getClassName());
        assertEquals(gift, inSdk.getStringExtra(CustomWebViewActivity.EXTRA_LOAD_URL));

        // The outyxgamesdk=true query sends the address to a browser through ACTION_VIEW.
        String out = "https://news.example/today?outyxgamesdk=true";
        call(page, 2, "openURL", new JSONObject().put("url", out).toString());
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(out, browser.getDataString());

        // A local-action scheme address starts no activity.
        call(page, 3, "openURL", "{\"url\":\"yixin://local_actions/user_info\"}");
        assertNull(nextStarted());
    }

    @Test
    public void openVideoHandsTheVideoToAPlayer() throws Exception {
        call(open(sdkPage("/guide")), 1, "openVideo", "{\"url\":\"https://video.example/guide.mp4\"}");
        Intent player = nextStarted();
        assertEquals("https://video.example/guide.mp4", player.getDataString());
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
    }

    @Test
    public void httpRelayAnswersThePageWithTheServersReply() throws Exception {
        CustomWebViewActivity page = open(sdkPage("/activity"));
        String config = sdkPage("/api/aos/sdk/config");
        // The relay answers only after the server replies, so the wait matches on this request's
        // id.
        call(page, 1, "httpRelay", new JSONObject().put("url", config).put("data", "{}").toString());
        waitFor(() -> shadowOf(webView(page)).getLastEvaluatedJavascript().contains("\"id\":1,"));
        String js = shadowOf(webView(page)).getLastEvaluatedJavascript();
        // Cuts the JSON message out of the javascript call, from the first brace to the last.
        JSONObject message = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertEquals(200, message.getJSONObject("result").getInt("code"));
    }

    @Test
    public void shareToTheSystemOffersTheChooserWithThePagesText() throws Exception {
        CustomWebViewActivity page = open(sdkPage("/invite"));
        // systemShare wraps an ACTION_SEND carrying the description as text inside a chooser; the
        // title is not asserted.
        call(page, 1, "shareToWeb", "{\"to\":\"systemShare\",\"data\":{\"title\":\"邀请\",\"desc\":\"一起来玩\"}}");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("一起来玩", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backOnTheCertificationPageAsksToConfirmThenLogsOutToTheLoginScreen() throws Exception {
        game();
        // Server state for newplayer is arranged so that logging in leads to the certification
        // page awaited below.
        GameSdkServer.bindMobile("newplayer");
        GameSdkServer.unregistered("newplayer");
        YXGameApi api = YXGameApiFactory.get();
        api.login(game, GameSdkServer.authorize(api.getGameId(), "newplayer"));
        Intent[] started = new Intent[1];
        // Login may start other activities first, so each pass takes one recorded start until one
        // names CustomWebViewActivity.
        waitFor(() -> (started[0] = nextStarted()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(CustomWebViewActivity.class.getName()));
        assertTrue(started[0].getStringExtra(CustomWebViewActivity.EXTRA_LOAD_URL).startsWith(SdkConfig.Urls.certificationBaseUrl()));
        CustomWebViewActivity page = Robolectric.buildActivity(CustomWebViewActivity.class, started[0]).setup().get();
        // On the certification page the close button is hidden.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.yx_game_sdk_close).getVisibility());

        // Back does not finish the page at once; it opens a confirm dialog.
        page.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出后将回到登录界面，是否确认返回？", shadowOf(confirm).getMessage().toString());
        assertFalse(page.isFinishing());
        // Confirming finishes the page, clears the token and starts the login selector.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertNull(api.getToken());
        assertEquals(LoginSelectorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineThePageShowsTheOverlayAndATapLoadsItOnceOnline() {
        String url = sdkPage("/activity");
        // Opened offline, the page loads nothing and adds a tappable overlay as the content view's
        // last child.
        Device.network(RuntimeEnvironment.getApplication(), "none");
        CustomWebViewActivity page = open(url);
        assertNull(shadowOf(webView(page)).getLastLoadedUrl());
        ViewGroup content = page.findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("网络连接失败触摸屏幕重新加载", ((TextView) overlay.getChildAt(0)).getText().toString());

        Device.network(RuntimeEnvironment.getApplication(), "wifi");
        // Back online, a tap loads the URL and removes the overlay.
        overlay.performClick();
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        assertNull(overlay.getParent());
    }

    @Test
    public void theFileChooserHandsThePickedImageToThePage() {
        CustomWebViewActivity page = open(sdkPage("/profile"));
        Uri[][] picked = new Uri[1][];
        WebView web = webView(page);
        // The callback records the picked URIs, and the chrome client must accept the request.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null));
        // The gallery intent is wrapped in a chooser that is started for result.
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // Returning RESULT_OK with the image as data hands a one-element array to the callback.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0][0]);
    }

    @Test
    public void wxAndYxSharesNeedTheirAppsAndGoToThemWhenInstalled() throws Exception {
        CustomWebViewActivity page = open(sdkPage("/invite"));
        String wx = "{\"to\":\"wxFriend\",\"data\":{\"desc\":\"邀请码 A1\"}}";
        call(page, 1, "shareToWeb", wx);
        // Without the target package installed, the share only shows a toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // Once installed, the share asks for confirmation; confirming copies the description to
        // the clipboard and launches the app's launcher activity.
        Device.install(page, "com.tencent.mm");
        call(page, 2, "shareToWeb", wx);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("邀请码 A1", ClipboardUtils.getText(page));
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted().getComponent().getClassName());

        String yx = "{\"to\":\"yxLine\",\"data\":{\"desc\":\"邀请码 A1\"}}";
        call(page, 3, "shareToWeb", yx);
        assertEquals("未安装易信", ShadowToast.getTextOfLatestToast());
        // This share needs its package too and, once installed, goes straight to the share
        // activity with the description as EXTRA_TEXT, with no dialog.
        Device.install(page, "im.yixin");
        call(page, 4, "shareToWeb", yx);
        Intent toYx = nextStarted();
        assertEquals("im.yixin.activity.share.ShareToSnsActivity", toYx.getComponent().getClassName());
        assertEquals("邀请码 A1", toYx.getStringExtra(Intent.EXTRA_TEXT));
    }
}
