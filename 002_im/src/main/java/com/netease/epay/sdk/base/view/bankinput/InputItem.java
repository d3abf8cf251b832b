package com.netease.epay.sdk.base.view.bankinput;

import android.view.View;

/**
 * One row of an InputLayout: its type (2 ID number, 3 bank, 4 holder's name, 5 CVV2, 6 valid
 * date); a row with a listener is chosen by a click instead of typed.
 */
public class InputItem {
    public final int type;
    public View.OnClickListener listener;
    public String cacheContent;
    InputItemLayout layout;

    InputItem(int type) {
        this.type = type;
    }

    String getHint() {
        switch (type) {
            case 2:
                return "证件号码";
            case 3:
                return "银行";
            case 4:
                return "持卡人姓名";
            case 5:
                return "卡背面三位数字";
            case 6:
                return "有效期 月/年";
            default:
                return null;
        }
    }

    public void setContent(String content) {
        cacheContent = content;
        if (layout != null) {
            layout.setContent(content);
        }
    }

    public String getContent() {
        return layout != null ? layout.getContent() : cacheContent;
    }
}
