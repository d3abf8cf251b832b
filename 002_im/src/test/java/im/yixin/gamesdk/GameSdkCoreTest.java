package im.yixin.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.TokenManager;
import im.yixin.gamesdk.authorization.model.TokenInfo;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.gamesdk.meta.GameAccount;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameSdkServer;
import standin.StandInRunner;

/**
 * The game SDK core as program 003 drives it: init, login with an OAuth code from the YX app, the
 * saved token, and the account info request with the codes the SDK maps (200, 401, 900, others).
 * The SDK is built once per process, as a game builds it; each login waits for the SDK's own
 * account fetch to end (1000 to the game, or the 900 dialog) before the next request.
 */
@RunWith(StandInRunner.class)
public class GameSdkCoreTest {
    /** The codes the game's init listener heard: 0 init, 1000 login, 1001 logout, 1002 switch. */
    private static final List<Integer> events = new ArrayList<>();
    private static YXGameApi api;
    private static Activity game;

    private static YXGameApi sdk() {
        if (api == null) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
            api = YXGameApiFactory.init(game, (code, data) -> events.add(code));
            waitFor(() -> events.contains(0));
        }
        return api;
    }

    /**
     * The user approves the game in the YX app, which returns the code to the game; the login is
     * reported to the game once the account (with its mobile bound) is in: 1000, or 1002 when it
     * is not the account of the last login.
     */
    private static void loginAs(String account) {
        GameSdkServer.bindMobile(account);
        String code = GameSdkServer.authorize(sdk().getGameId(), account);
        events.clear();
        api.login(game, code);
        waitFor(() -> events.contains(1000) || events.contains(1002));
    }

    private static Object[] accountInfo() throws Exception {
        Object[] answer = new Object[2];
        sdk().getAccountInfo((code, account) -> {
            answer[0] = code;
            answer[1] = account;
        });
        waitFor(() -> answer[0] != null);
        return answer;
    }

    private static void useToken(String token) {
        TokenInfo info = new TokenInfo();
        info.setAccessToken(token);
        AuthManager.getInstance().getTokenManager().updateTokenEntry(info, true);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aCodeLoginSavesTheTokenThatAFreshStartReads() throws Exception {
        loginAs("player1");
        assertEquals(api.getToken(), TokenInfo.fromJson(SdkPrefs.getToken()).getAccessToken());
        TokenManager restarted = new TokenManager();
        assertEquals(0, restarted.getLoginStatus());
        assertEquals(api.getToken(), restarted.getToken());
    }

    @Test
    public void accountInfoIsTheServersUserInfo() throws Exception {
        loginAs("player2");
        Object[] answer = accountInfo();
        assertEquals(0, answer[0]);
        GameAccount account = (GameAccount) answer[1];
        assertEquals("player2", account.getAccountId());
        assertEquals("player2", account.getNick());
        assertTrue(account.isRegisterUser());
    }

    @Test
    public void aServerNoticeIs900AndLoginShowsItsMessage() throws Exception {
        GameSdkServer.notice("player3", "请先完成实名认证");
        String code = GameSdkServer.authorize(sdk().getGameId(), "player3");
        api.login(game, code);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先完成实名认证", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aTokenOfAnotherGameIsRefusedWithItsCodeAndNoAccount() throws Exception {
        sdk();
        // a token the open platform gave another game
        String code = GameSdkServer.authorize("ga2000000002", "player4");
        String reply = new OkHttpClient().newCall(new Request.Builder().url("https://open.yixin.im/oauth/token"
                + "?client_id=ga2000000002&client_secret=other&grant_type=authorization_code&code=" + code).build())
                .execute().body().string();
        useToken(new JSONObject(reply).getString("access_token"));
        Object[] answer = accountInfo();
        assertEquals(403, answer[0]);
        assertNull(answer[1]);
    }

    @Test
    public void aTokenTheServerNeverIssuedIs401AndLogsOutAndTheNextLoginStillRuns() throws Exception {
        sdk();
        useToken("0123456789abcdef");
        events.clear();
        Object[] answer = accountInfo();
        assertEquals(401, answer[0]);
        assertNull(answer[1]);
        assertEquals(1001, (int) events.get(0));
        assertNull(api.getToken());
        assertEquals("", SdkPrefs.getToken());

        loginAs("player5");
        assertEquals(0, accountInfo()[0]);
    }
}
