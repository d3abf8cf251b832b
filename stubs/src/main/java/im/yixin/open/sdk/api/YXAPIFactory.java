package im.yixin.open.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import im.yixin.open.sdk.channel.YXMessageUtil;

/**
 * Stand-in (YX open SDK): the bridge to the YX app (package im.yixin). It reports the app as
 * installed only when the device has it; the answers it hands on come as YX messages to the
 * game's entry activity (content yixin://onresp?appid=..., its own requests yixin://sendreq?appid=...,
 * checked by its checksum).
 */
public class YXAPIFactory {

    private static final String YX_PACKAGE = "im.yixin";

    public static IYXAPI createYXAPI(final Context context, final String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                if (!isYXAppInstalled()) {
                    return false;
                }
                context.sendBroadcast(new Intent(YXAPIBaseBroadcastReceiver.ACTION_REGISTER).setPackage(YX_PACKAGE)
                        .putExtra(YXAPIBaseBroadcastReceiver.EXTRA_APP_ID, appId)
                        .putExtra(YXAPIBaseBroadcastReceiver.EXTRA_APP_PACKAGE, context.getPackageName()));
                return true;
            }

            /** The YX app keeps no registration the game could take back. */
            @Override
            public void unRegisterApp() {
            }

            @Override
            public boolean isYXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(YX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isSupportOauth() {
                return isYXAppInstalled();
            }

            @Override
            public boolean isSupportCollect() {
                return isYXAppInstalled();
            }

            /** Opens the YX app with the request; false when it is not installed. */
            @Override
            public boolean sendRequest(BaseReq req) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(YX_PACKAGE);
                if (intent == null) {
                    return false;
                }
                intent.putExtra("_yxapi_command_type", req.getType());
                intent.putExtra("_yxapi_basereq_transaction", req.transaction);
                intent.putExtra("_yxmessage_content", "yixin://sendreq?appid=" + appId);
                intent.putExtra("_yxmessage_appPackage", context.getPackageName());
                if (req instanceof SendAuthToYX.Req) {
                    SendAuthToYX.Req auth = (SendAuthToYX.Req) req;
                    intent.putExtra("_yxapi_sendauth_req_state", auth.state);
                    intent.putExtra("_yxapi_sendauth_req_scope", auth.scope);
                    intent.putExtra("_yxapi_sendauth_req_redirect_url", auth.redirectUrl);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            /**
             * Hands a YX answer meant for this app, or the YX app's request to show a message (yixin://sendreq),
             * to the handler; false for anything else.
             */
            @Override
            public boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                String content = extras == null ? null : extras.getString("_yxmessage_content");
                if (content == null || !content.startsWith("yixin://onresp") && !content.startsWith("yixin://sendreq")
                        || !appId.equals(Uri.parse(content).getQueryParameter("appid"))) {
                    return false;
                }
                String checkSum = YXMessageUtil.generateCheckSum(content + extras.getLong("_yxmessage_sdkVersion"),
                        extras.getString("_yxmessage_appPackage"));
                if (!checkSum.equals(extras.getString("_yxmessage_checksum"))) {
                    return false;
                }
                if (content.startsWith("yixin://sendreq")) {
                    ShowYXMessageFromYX.Req req = new ShowYXMessageFromYX.Req();
                    req.transaction = extras.getString("_yxapi_basereq_transaction");
                    req.extInfo = extras.getString("_yxapi_showmessage_req_extinfo");
                    handler.onReq(req);
                    return true;
                }
                BaseResp resp = extras.getInt("_yxapi_command_type") == SendAuthToYX.TYPE ? new SendAuthToYX.Resp()
                        : new SendMessageToYX.Resp();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
