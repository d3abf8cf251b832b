package com.netease.epay.sdk.card.ui;

import com.netease.epay.sdk.card.model.AddCardConfig;

/** The activity hosting the add-card pages. */
public interface AddCardConfigProvider {
    AddCardConfig getAddCardConfig();
}
