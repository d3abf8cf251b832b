/*
 * Sends the submitted password to the security_validate.htm endpoint, reusing the fragment and
 * response callback held by PwdValidator.
 */
package com.netease.epay.sdk.psw.verifypwd;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.VerifyPwdController;

import org.json.JSONObject;

public class SecurityValidator extends PwdValidator {
    public SecurityValidator(VerifyPwdFragment fragment) {
        super(fragment);
    }

    @Override
    public void onPasswordSubmit(String str) {
        JSONObject jSONObject = new JsonBuilder().addBizType().build();
        JSONObject jSONObject2 = new JSONObject();
        LogicUtil.jsonPut(jSONObject2, "validContent", str);

        // Long-password fragments put the value under pwdValidItem; any other fragment type, such
        // as ShortPwdFragment, uses shortPwdValidItem.
        LogicUtil.jsonPut(jSONObject, fragment instanceof LongPwdFragment ? "pwdValidItem" : "shortPwdValidItem", jSONObject2);
        VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
        // The uuid is added only while a verifyPwd controller is registered; otherwise the request
        // goes out without it.
        if (controller != null) {
            LogicUtil.jsonPut(jSONObject, "uuid", controller.uuid);
        }
        HttpClient.startRequest("security_validate.htm", jSONObject, false, this.fragment.getActivity(), callback);
    }
}
