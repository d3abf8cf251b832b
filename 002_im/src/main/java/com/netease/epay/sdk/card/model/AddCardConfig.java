package com.netease.epay.sdk.card.model;

/**
 * How the add-card pages look for one flow (type 2: add a card to pay, 4: add a card and upgrade
 * the identity).
 */
public class AddCardConfig {
    public int type;
    public String titleFirstPage;
    public String titleSecondPage;
    public String titleThirdPage;
    public String tipsFirstPage;
    public boolean isShowStepView;
    public boolean isShowNameFirstPage;
    public boolean isAlwaysShowNameInputSecondPage;
}
