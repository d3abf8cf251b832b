/*
 * Supplies an IPayChooser placeholder whose shown getters all return null.
 */
package com.netease.epay.sdk.pay.checkout;

import com.netease.epay.sdk.base.model.IPayChooser;

/**
 * Desc: 空IPayChooser，字段将全部为null
 */

public abstract class NullPayChooser implements IPayChooser{
    /**
     * Each call returns a new anonymous instance. getBankId, getDesp, getLabel and getTitle return
     * null and isUsable returns false, so callers must handle null text.
     */
    public static IPayChooser createEmpty(){
        return new NullPayChooser(){
            @Override
            public String getBankId() {
                return null;
            }

            @Override
            public String getDesp() {
                return null;
            }

            @Override
            public String getLabel() {
                return null;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public boolean isUsable() {
                return false;
            }
        };
    }
}
