package com.bradaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.bradaza.gcframework.controller.GCServiceController;

import standin.FrameworkServer;
import standin.StandInRunner;

/** The framework server's services to the engine: server list, avatars, shares, redeem codes and its pages. */
@RunWith(StandInRunner.class)
public class ServicesTest extends Program001Support {
    /**
     * A format string: %s takes the roleId, and the role is always on server s2.
     */
    private static final String ROLE = "{\"roleId\":\"%s\",\"roleName\":\"hero\",\"userLevel\":\"3\",\"gameServerId\":\"s2\",\"gameServerName\":\"S2\"}";

    private Activity playing(String account, String roleId) throws Exception {
        Activity player = started();
        login(player, account);
        bridge.SDK_SubmitExtendData(player, "login", String.format(ROLE, roleId));
        // Waits until any report carries this roleId, so later services can see the role. REPORTS
        // is read under its lock.
        settle(() -> {
            synchronized (FrameworkServer.REPORTS) {
                return FrameworkServer.REPORTS.stream().anyMatch(r -> roleId.equals(r.get("roleId")));
            }
        });
        return player;
    }

    private static String page(String url) throws Exception {
        // A blocking HTTP GET that returns the whole response body as text.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private static String answer(String callback) throws Exception {
        settle(() -> !sent(callback).isEmpty());
        return sent(callback).get(0);
    }

    @Test
    public void theServerListShowsThePlayersRoleOnItsServer() throws Exception {
        bridge.getGameServerList(playing("gcsvc1", "svc1"));
        String list = answer("serverListCb");
        assertTrue(list, list.contains("{\"serverId\":\"s1\",\"serverName\":\"S1\"}"));
        // s1 has no role for this account, so it is listed with id and name only; s2 adds the role
        // just submitted.
        assertTrue(list, list.contains("{\"serverId\":\"s2\",\"serverName\":\"S2\",\"roleId\":\"svc1\",\"roleName\":\"hero\"}"));
    }

    @Test
    public void thePicturePickedBecomesTheRolesAvatar() throws Exception {
        Activity player = playing("gcsvc2", "svc2");
        File picture = File.createTempFile("avatar", ".png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        bridge.uploadAvatar(player);
        // uploadAvatar only starts a content picker. The test answers it by calling
        // onActivityResult with the avatar request code and the temp file's URI.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        bridge.onActivityResult(player, GCServiceController.REQUEST_PICK_AVATAR, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(answer("uploadAvatarCb"), answer("uploadAvatarCb").startsWith("Main.uploadAvatarCb {\"code\":0,"));

        bridge.getAvatar(player, "svc2");
        String avatar = Base64.encodeToString(Files.readAllBytes(picture.toPath()), Base64.NO_WRAP);
        // The expected avatar is the file's bytes in unwrapped base64, with "/" written as "\/",
        // as it appears in the JSON message.
        assertTrue(answer("getAvatarCb"), answer("getAvatarCb").contains("\"avatar\":\"" + avatar.replace("/", "\\/") + "\""));
    }

    @Test
    public void aShareIsRecordedAndItsPageShowsThePictureAndTexts() throws Exception {
        Activity player = playing("gcsvc3", "svc3");
        File picture = File.createTempFile("share", ".png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // This plain share passes an empty picture path, and only its code is checked.
        bridge.share(player, "invite", "", "邀请", "一起玩", "msg");
        bridge.mashupShare(player, "invite", picture.getPath(), "合照", "来看", "msg");
        String share = answer("shareCb");
        String mashup = answer("mashupShareCb");
        assertTrue(share, share.startsWith("Main.shareCb {\"code\":0,"));
        // Cuts the URL from "https:" up to the closing "\"}" of the message and turns "\/" back
        // into "/".
        String url = mashup.substring(mashup.indexOf("https:"), mashup.lastIndexOf("\"}")).replace("\\/", "/");
        // The page shows the title, the picture inline as base64 of the three bytes written above,
        // then the two texts.
        assertEquals("<h1>合照</h1><img src=\"data:image;base64,AQID\"><p>来看</p><p>msg</p>", page(url));
    }

    @Test
    public void aRedeemCodeGivesItsRewardsOnceAnAccount() throws Exception {
        FrameworkServer.addRedeemCode("301", "GIFT-SVC4", "钻石x100");
        Activity player = playing("gcsvc4", "svc4");
        bridge.redeemCode(player, "GIFT-SVC4");
        settle(() -> !sent("redeemCodeCb").isEmpty());
        bridge.redeemCode(player, "GIFT-SVC4");
        settle(() -> sent("redeemCodeCb").size() == 2);
        // A second redeem of the same code by the same account gets code 2 instead of the rewards.
        assertEquals("Main.redeemCodeCb {\"code\":0,\"message\":\"兑换成功\",\"data\":{\"redeemCode\":\"GIFT-SVC4\",\"rewards\":\"钻石x100\"}}", sent("redeemCodeCb").get(0));
        assertTrue(sent("redeemCodeCb").get(1), sent("redeemCodeCb").get(1).startsWith("Main.redeemCodeCb {\"code\":2,"));
    }

    @Test
    public void theQuestionnaireAndUserCentreOpenTheServersPagesForTheAccount() throws Exception {
        Activity player = playing("gcsvc5", "svc5");
        bridge.showQuestionnaire(player);
        // Each service starts a view intent, and the URI it carries is fetched directly to check
        // the served page.
        Uri questionnaire = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        bridge.userCenter(player);
        Uri userCenter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertTrue(page(questionnaire.toString()).startsWith("<h1>游戏体验问卷</h1>"));
        // The user centre lists the account's gcUserName, and here its list is empty.
        assertEquals("<h1>用户中心</h1><p>Wangyi_gcsvc5</p><ul></ul>", page(userCenter.toString()));
    }
}
