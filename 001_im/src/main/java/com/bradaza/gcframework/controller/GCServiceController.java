/*
 * Sends the account's service requests to the framework server, each built from makeUserParams
 * plus its own fields and answered to the game through answerTo. Avatar upload spans two calls:
 * uploadAvatar keeps the callback in a static field and opens a picker, and avatarPicked, given
 * the picker's result, takes that callback, reads the picture as Base64 and sends it. share sends
 * the texts and an optional picture, and on success opens the system chooser with the returned
 * shareUrl. showPage opens a server page in whichever app handles the link.
 */
package com.bradaza.gcframework.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ApiCodes;
import com.bradaza.gcframework.config.ConfigKeys;
import com.bradaza.gcframework.config.ConfigStrings;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.request.DataRequestManager;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.UrlBuilder;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.Okio;

/**
 * The framework server's services to the game: its server list, the roles' avatars, shares,
 * redeem codes, and its questionnaire and user centre pages.
 */
public class GCServiceController extends GCBaseController {
    /**
     * The request code of the picture picker uploadAvatar opens; its answer comes back through
     * GcFramework.sdkOnActivityResult.
     */
    public static final int REQUEST_PICK_AVATAR = 7001;
    /**
     * The callback of the pending pick. A second uploadAvatar before the answer replaces it, so
     * only the last caller hears back.
     */
    private static GCInterfaceCallback avatarCallback;

    public void getServerList(GCInterfaceCallback interfaceCallback) {
        DataRequestManager.getInstance().serverList(makeUserParams(), answerTo(interfaceCallback));
    }

    public void getAvatar(String role, GCInterfaceCallback interfaceCallback) {
        JsonObject params = makeUserParams();
        params.addProperty("role", role);
        DataRequestManager.getInstance().getAvatar(params, answerTo(interfaceCallback));
    }

    /**
     * The player picks a picture; it becomes the current role's avatar (avatarPicked).
     */
    public void uploadAvatar(Activity activity, GCInterfaceCallback interfaceCallback) {
        avatarCallback = interfaceCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_AVATAR);
    }

    public void avatarPicked(Activity activity, int resultCode, Intent data) {
        // The callback is taken and cleared first, so one pick answers at most once; a repeated or
        // stray result finds null and is ignored.
        GCInterfaceCallback interfaceCallback = avatarCallback;
        avatarCallback = null;
        if (interfaceCallback == null) {
            return;
        }
        // A cancelled picker, or a result without a content Uri, reaches the game as onCancel with
        // AVATAR_PICK_CANCEL rather than as a failure.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            interfaceCallback.onCancel(UrlBuilder.buildResult(ApiCodes.AVATAR_PICK_CANCEL, ConfigStrings.getInstance().getValue(ConfigKeys.MSG_AVATAR_PICK_CANCEL)));
            return;
        }
        JsonObject params = makeUserParams();
        try {
            // The whole picture is read into memory and put into the request as Base64.
            params.addProperty("avatar", base64(activity.getContentResolver().openInputStream(data.getData())));
        } catch (IOException e) {
            // A picture that cannot be read goes through answerTo's failure path, so the game gets
            // REQUEST_FAILED with the exception text on the UI thread.
            answerTo(interfaceCallback).onFailed(UrlBuilder.formatException(e));
            return;
        }
        DataRequestManager.getInstance().uploadAvatar(params, answerTo(interfaceCallback));
    }

    /**
     * Records the share (type share or mashup) with its picture and texts at the server, then
     * offers the texts and the link of its page to the apps that can send them on.
     */
    public void share(final Activity activity, String type, String shareFrom, String imagePath, final String title, final String desc, String publicMsg, final GCInterfaceCallback interfaceCallback) {
        JsonObject params = makeUserParams();
        params.addProperty("type", type);
        params.addProperty("shareFrom", shareFrom);
        params.addProperty("title", title);
        params.addProperty("desc", desc);
        params.addProperty("publicMsg", publicMsg);
        try {
            // A null or empty imagePath sends the share with no image field.
            if (!TextUtils.isEmpty(imagePath)) {
                params.addProperty("image", base64(new FileInputStream(imagePath)));
            }
        } catch (IOException e) {
            answerTo(interfaceCallback).onFailed(UrlBuilder.formatException(e));
            return;
        }
        // The inner callback gets answerTo's wrapped result on the UI thread, so it can start the
        // chooser directly. Only errCode 0 reaches onSuccess and opens it.
        DataRequestManager.getInstance().share(params, answerTo(new GCInterfaceCallback() {
            @Override
            public void onSuccess(String result) {
                // shareUrl is read from the data of the wrapped result and added after desc and a
                // space; for example, desc "Join me" gives "Join me " followed by the URL.
                String shareUrl = GsonHelper.getGson().fromJson(result, JsonObject.class).getAsJsonObject(FlagValues.KEY_DATA).get("shareUrl").getAsString();
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, title);
                send.putExtra(Intent.EXTRA_TEXT, desc + " " + shareUrl);
                activity.startActivity(Intent.createChooser(send, title));
                // The game hears success once the chooser is opened, not when anything is actually
                // sent.
                interfaceCallback.onSuccess(result);
            }

            @Override
            public void onFailed(String result) {
                interfaceCallback.onFailed(result);
            }

            @Override
            public void onCancel(String result) {
                interfaceCallback.onCancel(result);
            }
        }));
    }

    public void redeemCode(String redeemCode, GCInterfaceCallback interfaceCallback) {
        JsonObject params = makeUserParams();
        params.addProperty("redeemCode", redeemCode);
        DataRequestManager.getInstance().redeemCode(params, answerTo(interfaceCallback));
    }

    /**
     * Opens the server's page (questionnaire, userCenter) for the account in the browser.
     */
    public void showPage(Activity activity, String page) {
        // No answer goes back to the game. The built address is logged and then handed to
        // whichever app handles ACTION_VIEW.
        String url = DataRequestManager.getInstance().pageUrl(page, makeUserParams());
        GCLogUtil.log("page", url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Reads the stream to its end and returns it as Base64 on one line, because NO_WRAP adds no
     * line breaks; the stream is closed even when reading fails. Example: the bytes 0x01 0x02 0x03
     * give "AQID".
     */
    private static String base64(InputStream in) throws IOException {
        try {
            return Base64.encodeToString(Okio.buffer(Okio.source(in)).readByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }
}
