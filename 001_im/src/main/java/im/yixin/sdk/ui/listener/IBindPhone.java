/*
 * Callbacks a phone-binding flow uses to report success and close.
 */
package im.yixin.sdk.ui.listener;

/**
 * 绑定手机的步骤回调给界面。
 */
public interface IBindPhone {

    void onBindSuccess();

    void closeActivity();
}
