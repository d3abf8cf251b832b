package com.netease.epay.sdk.base.ui;

/**
 * Marks an SdkFragment whose dialog fills the screen (its own layout draws the dialog look).
 */
public interface IFullScreenDialogFragment {
}
