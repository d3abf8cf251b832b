/*
 * Exercises StepActivity with two presenters that count their callbacks. TwoSteps registers step
 * one and then step two in initPresenter, both on the activity's container. The test checks that
 * the first step is shown after setup. It then checks that showNext moves forward and passes its
 * bundle on, and that back returns one step and then finishes the activity.
 */
package im.yixin.common.stepui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.plugin.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class StepActivityTest {

    /**
     * Counts each callback so the test can assert exactly when the activity calls it; text is
     * filled through BindView from the inflated layout.
     */
    static class Step extends StepPresenter {
        @BindView(viewId = android.R.id.text1)
        TextView text;
        String name;
        int shown;
        int forward;
        int backward;

        Step(Activity activity, StepController controller, ViewGroup container, String name) {
            super(activity, controller, container);
            this.name = name;
        }

        @Override
        protected int getLayoutId() {
            // The platform list-item layout holds the text1 view that the bound field needs.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public String getTitle() {
            // The activity's title follows the shown step's title, as asserted after each move.
            return "title " + name;
        }

        @Override
        public String getStep() {
            return name;
        }

        @Override
        public void onShow() {
            shown++;
        }

        @Override
        public void onStepForward() {
            forward++;
        }

        @Override
        public void onStepBackward() {
            backward++;
        }
    }

    public static class TwoSteps extends StepActivity {
        Step one;
        Step two;

        @Override
        protected int layout() {
            return R.layout.urs_login;
        }

        @Override
        protected void initPresenter() {
            // The steps are added in order after the super call, so one becomes the container's
            // child 0 and two its child 1.
            super.initPresenter();
            one = new Step(this, this, getContainer(), "one");
            two = new Step(this, this, getContainer(), "two");
            putPresenter(one);
            putPresenter(two);
        }
    }

    @Test
    public void showsTheFirstStepThenMovesForwardAndBack() {
        // PluginHost is given the application as both contexts before the activity is built.
        PluginHost.init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
        TwoSteps activity = Robolectric.buildActivity(TwoSteps.class).setup().get();
        assertNotNull(activity.one.text);
        assertEquals(0, activity.getContainer().getDisplayedChild());
        assertEquals(1, activity.one.shown);
        assertEquals("title one", activity.getTitle().toString());

        Bundle bundle = new Bundle();
        // showNext names the current step: one gets onStepForward, and two receives the bundle and
        // onShow.
        activity.showNext("one", bundle);
        assertEquals(1, activity.getContainer().getDisplayedChild());
        assertEquals(1, activity.one.forward);
        assertEquals(bundle, activity.two.getBundle());
        assertEquals(1, activity.two.shown);
        assertEquals("title two", activity.getTitle().toString());

        // The first back returns to step one, calling two's onStepBackward and showing one again,
        // so its shown count becomes 2.
        activity.onBackPressed();
        assertEquals(0, activity.getContainer().getDisplayedChild());
        assertEquals(1, activity.two.backward);
        assertEquals(2, activity.one.shown);

        // Back on the first step finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
