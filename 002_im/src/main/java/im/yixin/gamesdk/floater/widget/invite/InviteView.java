/*
 * A floating view that shows the inviter's avatar and a welcome tip, centered horizontally near
 * the top of the screen. onShown shows or hides the view based on its owner's state. When the view
 * first becomes visible it calls scheduleHide, and in the handled state it starts the 2 s
 * auto-dismiss. It reloads the avatar and text on every show.
 */
package im.yixin.gamesdk.floater.widget.invite;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.log.Logger;
import im.yixin.common.image.ImageLoader2;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.floater.widget.BaseFloatView;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * 邀请提示视图。
 */
public class InviteView extends BaseFloatView {

    @ViewId(R2.id.yx_game_sdk_avatar)
    private ImageView avatarView;
    @ViewId(R2.id.tip)
    private TextView tipView;

    private final InviteFloater owner;

    public InviteView(WindowManager.LayoutParams lp, InviteFloater owner) {
        super(lp);
        this.owner = owner;
        ViewUtil.inflateView(getContext(), R.layout.intived_view, this);
        ViewUtil.injectViews(this, this);

        // Centered: with a 1080 px screen and an 894 px popup, x = (1080 - 894) / 2 = 93; y is the
        // margin plus 48.
        setPosition((getScreenWidth() - owner.getWidth()) / 2, //居中
                owner.getMargin() + 48);
    }

    private void updateVisibility(boolean wantHidden) {
        int visibility = wantHidden ? View.GONE : View.VISIBLE;

        int oldVisibility = getVisibility();
        Logger.log(InviteView.class, "updateVisibility visibility:" + oldVisibility + ", expect: " + visibility);
        // Nothing happens when the visibility is unchanged, so scheduleHide runs only on a change
        // from not visible to visible.
        if (oldVisibility == visibility) {
            return;
        }

        setFloatViewVisibility(visibility);

        if (oldVisibility != View.VISIBLE && visibility == View.VISIBLE) {
            owner.scheduleHide();
        }
    }

    private void updateContentHeight() {
        owner.scheduleAutoDismiss();
    }

    @Override
    public void onShown() {
        Logger.log(InviteView.class, "================sync start============");
        updateVisibility(owner.isAuthorizationMissing());

        // Once visible in the handled state, the 2 s auto-dismiss starts.
        if(getVisible() && owner.isHandledState()) { // 自动触发
            updateContentHeight();
        }

        isScreenSizeChanged();
    }

    @Override
    public void onHidden() {
    }

    @Override
    protected void applyCurrentPosition() {
        // The centered position is recalculated before every apply, so it follows screen size
        // changes.
        setPosition((getScreenWidth() - owner.getWidth()) / 2, owner.getMargin()+48);
        super.applyCurrentPosition();
    }

    @Override
    protected boolean keepsRelativePosition() {
        return true;
    }

    public void isScreenSizeChanged() {
        // Reloads the avatar and rebuilds the tip from the inviter's nick and the host app's
        // label.
        ImageLoader2.loadCircle(owner.getInviteIcon(), avatarView, R.drawable.yx_game_sdk_avatar_default);
        String tip = PluginHost.getPluginResources().getString(R.string.welcome_invite_tip, owner.getNick(), PluginHost.getAppLabel(getContext()));
        tipView.setText(tip);
    }
}
