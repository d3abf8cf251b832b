/*
 * Server flags on whether upgrading and signing are allowed, with unSupportDesc.
 */
package com.netease.epay.sdk.card.model;

public class UpgradeIdentityData {
    public boolean isAllowUpgrade;
    public boolean isAllowSign;
    public String unSupportDesc;
}
