/*
 * Step names passed to StepController.addPresenter; AccountStepHelper picks among the verification
 * and tip steps.
 */
package im.yixin.gamesdk.authorization.activity;

public interface StepKeys {
    String INPUT_MOBILE = "input_mobile";
    String VERIFY_CODE = "verify_code";
    String VERIFY_CODE_PWD = "verify_code_pwd";
    String YIXIN_USER_TIP = "yixin_user_tip";

    String INPUT_EMAIL = "input_email";
    String VERIFY_PWD = "verify_pwd";
    String COMPLETE_MOBILE = "complete_mobile";
}
