/*
 * Pay tool base whose availability check is whether a target app package is installed, with order
 * responses parsed as a plain JSONObject. A subclass names the package through
 * getTargetPackageName. The AbsPayTool constructor's checkSdkState call then turns a missing
 * package into NOT_INSTALL_PAY_TOOL.
 */
package im.yixin.paysdk.paygate.paytool;

import android.os.Handler;
import android.text.TextUtils;

import im.yixin.common.util.AppEnvironment;
import im.yixin.gamesdk.parser.ResponseParser;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付工具父类，需要检查是否已安装(目标app，还是sdk)
 */

public abstract class InstalledCheckPayTool extends AbsPayTool<JSONObject> {

    /**
     * Static and shared by all tools, so each package is queried once per process, and an app
     * installed or removed later is not noticed.
     */
    private static HashMap<String, Boolean> installCache = new HashMap<>();

    public InstalledCheckPayTool(Handler handler, PayGoods goods, PayType payType, Voucher voucher) throws PayToolNotSupportException {
        super(handler, goods, payType, voucher);
    }

    @Override
    protected PaySdkState checkSdkState() {
        if (!isInstalled()) {
            return PaySdkState.NOT_INSTALL_PAY_TOOL;
        }
        return PaySdkState.OK;
    }

    @Override
    protected ResponseParser<JSONObject> createRequest() {
        return ResultParsers.jsonObjectParser();
    }


    /**
     * 包名字符串，如果为空字符串就不需要验证
     */
    protected String getTargetPackageName() {
        return "";
    }

    protected boolean isInstalled() {
        String packageName = getTargetPackageName();
        // An empty name means no check, so a subclass that keeps the base name always passes.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        Boolean installed = installCache.get(packageName);
        if (installed == null) {
            installed = AppEnvironment.isPackageInstalled(packageName);
            installCache.put(packageName, installed);
        }
        return installed;
    }

}
