package im.yixin.gamesdk.floater;

import android.animation.AnimatorListenerAdapter;

/**
 * 动画监听，只需覆写关心的回调
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
