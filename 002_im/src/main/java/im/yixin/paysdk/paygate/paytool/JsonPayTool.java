/*
 * Specializes the pay tool base for JSON responses: results are parsed into a JSONObject, and
 * checkState reports OK only if the client package from getClientPackage is installed or none is
 * named.
 */
package im.yixin.paysdk.paygate.paytool;

import android.os.Handler;
import android.text.TextUtils;

import im.yixin.common.util.PackageUtil;
import im.yixin.gamesdk.f.parser.ResultParser;
import im.yixin.gamesdk.f.parser.ResultParsers;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class JsonPayTool extends AbsPayTool<JSONObject> {
	
	public JsonPayTool(Handler handler, PayGoods order, PayType payType, Voucher voucher) throws PayToolNotSupportException {
		super(handler, order, payType, voucher);
	}
	
	@Override
	protected PaySdkState checkState() {
		return  this.isInstalled() ? PaySdkState.OK : PaySdkState.NOT_INSTALL_PAY_TOOL;
	}
	
	@Override
	protected ResultParser<JSONObject> createRequest() {
		return ResultParsers.jsonObjectParser();
	}

	/** 需要检查是否已安装的客户端包名，为空时不检查 */
	protected String getClientPackage() {
		return "";
	}

	/** 缓存当前的客户端的安装状态 */
	private static HashMap<String, Boolean> availabilityCache = new HashMap<String, Boolean>();
	
	protected boolean isInstalled() {
		String packageId = getClientPackage();
		// An empty package id means no client app is required, so the check passes.
		if (TextUtils.isEmpty(packageId)) {
			return true;
		}
		Boolean installed = availabilityCache.get(packageId);
		// The first check of a package id asks the package manager and caches the answer in the
		// static map shared by all subclasses.
		if (installed == null) {
			installed = PackageUtil.isPackageInstalled(packageId);
			availabilityCache.put(packageId, installed);
		}
		return installed;
	}
}
