/*
 * Drives a multi-step flow in which each StepPresenter owns one child view of a ViewAnimator, kept
 * at the same index as the presenter in mPresenters. The current step is tracked by its string
 * key. show tells the outgoing presenter the direction, switches the key, then displays and titles
 * the incoming presenter. onCreate builds an empty list and shows the first presenter, and
 * presenters come in through putPresenter and createPresenter. Back navigation walks the list
 * backwards until the first step hands control to the base activity.
 */
package im.yixin.common.stepui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ViewAnimator;

import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多步骤进度页面的父Activity
 */
public class StepActivity extends BaseActivity implements StepController {

    @ViewId(R2.id.container)
    private ViewAnimator mContainer;

    private List<StepPresenter> mPresenters;
    /**
     * Key of the visible step. Lookups compare it with TextUtils.equals, so a null key matches a
     * presenter whose step is null.
     */
    private String mCurrentStep;

    @Override
    protected int layout() {
        return 0;
    }

    /**
     * 销毁上一个Presenter: the outgoing presenter is told whether the flow moves forward or back
     * @param isNext 是向后还是向前
     */
    private void destroyPresenter(boolean isNext) {
        StepPresenter presenter = getPresenter();
        if (presenter != null) {
            if (isNext) {
                presenter.onStepForward();
            } else {
                presenter.onStepBackward();
            }
        }
    }

    private StepPresenter getPresenter() {
        for (StepPresenter presenter : mPresenters) {
            if (TextUtils.equals(presenter.getStep(), mCurrentStep)) {
                return presenter;
            }
        }
        return null;
    }

    private boolean isFirstStep(String step) {
        // A step that is not in the list maps to -1, so it is never the first step.
        return mapStepToViewIndex(step) == 0;
    }

    private boolean isLastStep(String step) {
        // With an empty list, size - 1 is -1, so an unknown step counts as the last step.
        return mapStepToViewIndex(step) == mPresenters.size() - 1;
    }

    private int mapStepToViewIndex(String step) {
        int count = mPresenters.size();
        for (int i = 0; i < count; i++) {
            StepPresenter presenter = mPresenters.get(i);
            if (TextUtils.equals(presenter.getStep(), step)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the step after currentStep in list order, or currentStep itself when it is the last
     * step or unknown. With steps [A, B, C], nextStep("B") returns "C".
     */
    private String nextStep(String currentStep) {
        int count = mPresenters.size();
        boolean next = false;
        for (int i = 0; i < count; i++) {
            String step = mPresenters.get(i).getStep();
            if (next) {
                return step;
            }

            if (TextUtils.equals(step, currentStep)) {
                next = true;
            }
        }

        return currentStep;
    }

    private String previousStep(String currentStep) {
        int count = mPresenters.size();
        // Starts as currentStep so the first step maps to itself. With [A, B, C],
        // previousStep("B") returns "A" and previousStep("A") also returns "A".
        String previous = currentStep;
        for (int i = 0; i < count; i++) {
            String step = mPresenters.get(i).getStep();
            if (TextUtils.equals(step, currentStep)) {
                return previous;
            }
            previous = step;
        }
        return currentStep;
    }

    private void update(Bundle bundle, boolean isNext) {
        if (mPresenters == null || mPresenters.size() == 0) {
            // With no presenters there is nothing to display, so the activity closes.
            finish();
            return;
        }

        // The view index and presenter index match because putPresenter inserts both at the same
        // position.
        mContainer.setDisplayedChild(mapStepToViewIndex(mCurrentStep));
        StepPresenter presenter = getPresenter();
        if (presenter != null) {
            // Only forward moves rebind the bundle; both directions set the title. Going back
            // re-shows the hidden presenter as it was.
            if (isNext) {
                presenter.setBundle(bundle);
                presenter.onShow();
                setTitle(presenter.getTitle());
            } else {
                presenter.onShow();
                setTitle(presenter.getTitle());
            }
        }
    }

    @Override
    public void addPresenter(String currentStep, String nextStep, boolean showImmediately,
                             Bundle bundle) {
        // A presenter is created only once per step. If nextStep is already in the list, the
        // existing one is reused.
        int index = mapStepToViewIndex(nextStep);
        if (index == -1) {
            StepPresenter presenter = createPresenter(nextStep);
            if (presenter == null) {
                return;
            }
            index = mapStepToViewIndex(currentStep);
            // The new presenter goes right after currentStep, so with [A, B], addPresenter("A",
            // "C", ...) gives [A, C, B]. An unknown currentStep gives index -1, and the presenter
            // is inserted at the front.
            putPresenter(index + 1, presenter);
        }

        if (showImmediately) {
            showNext(currentStep, bundle);
        }
    }

    @Override
    public void done() {
    }

    @Override
    public Bundle getBundle() {
        return null;
    }

    public ViewAnimator getContainer() {
        return mContainer;
    }

    protected void initPresenter() {
        // The container must be bound before the list is built, because every presenter view is
        // added to it.
        if (mContainer == null) {
            throw new IllegalArgumentException("should contain view animator");
        }

        mPresenters = new ArrayList<>();
    }

    protected void initStep() {
        if (mPresenters.size() == 0) {
            return;
        }
        StepPresenter presenter = mPresenters.get(0);
        mCurrentStep = presenter.getStep();
        // The first step is shown as a forward move: bound, shown and titled.
        update(getBundle(), true);
    }

    @Override
    public void onBackPressed() {
        StepPresenter presenter = getPresenter();
        if (presenter != null) {
            // A presenter may consume the back press itself, and then the step does not change.
            if (presenter.isBackHandled()) {
                return;
            }
            showPrevious(mCurrentStep, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPresenter();
        // Order matters: initStep reads the list that initPresenter creates.
        initStep();
    }

    protected void putPresenter(int index, StepPresenter presenter) {
        // A negative index appends both the view and the presenter, which keeps the two sequences
        // aligned.
        if (index < 0) {
            mContainer.addView(presenter.getView());
            mPresenters.add(presenter);
            return;
        }
        mContainer.addView(presenter.getView(), index);
        mPresenters.add(index, presenter);
    }

    protected void putPresenter(StepPresenter presenter) {
        putPresenter(-1, presenter);
    }

    @Override
    public void show(String step, Bundle bundle, boolean isNext) {
        // Runs before mCurrentStep changes so the direction callback reaches the outgoing
        // presenter, not the incoming one.
        destroyPresenter(isNext);
        mCurrentStep = step;
        update(bundle, isNext);
    }

    @Override
    public void showNext(String currentStep, Bundle bundle) {
        // On the last step showNext does nothing, so no forward callback fires.
        if (isLastStep(currentStep)) {
            return;
        }

        String nextStep = nextStep(currentStep);
        show(nextStep, bundle, true);
    }

    @Override
    public void showPrevious(String currentStep, Bundle bundle) {
        if (isFirstStep(currentStep)) {
            // Backing out of the first step goes to BaseActivity's own back handling instead of
            // moving to another step.
            super.onBackPressed();
            return;
        }

        String previousStep = previousStep(currentStep);
        show(previousStep, bundle, false);
    }

    protected StepPresenter createPresenter(String name) {
        // Returning null makes addPresenter give up without changing anything. An override can
        // build a presenter for the given step name.
        return null;
    }
}
