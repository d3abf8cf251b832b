package im.yixin.common.stepui.activity;

import android.os.Bundle;

public interface StepController {

    /**
     * @param step     当前步骤
     * @param bundle   setBundle(bundle)
     * @param showNext true: 显示下一个Presenter，并设置bundle false: 显示前一个Presenter，bundle无效
     */
    void show(String step, Bundle bundle, boolean showNext);

    void showNext(String step, Bundle bundle);

    /**
     * Inserts nextStep after prevStep if it is not yet present. With showNow, it advances from
     * prevStep to whatever step follows it.
     */
    void addPresenter(String prevStep, String nextStep, boolean showNow, Bundle nextPresenterBundle);

    void showPrevious(String step, Bundle bundle);

    Bundle getBundle();

    void done();
}
