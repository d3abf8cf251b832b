/*
 * Shows a one-time invite tip when a signed-in account finds an invite code on the clipboard. The
 * handler's message `what` codes are the state values themselves, so every message stores its code
 * in `state` and refreshes the floaters. The view goes through the states in order: onGetAccount
 * loads the invite info and scheduleShow moves to visible, the view then calls scheduleHide, which
 * moves to handled, and scheduleAutoDismiss moves to done 2 s later. Done unregisters the floater
 * from the key handler and notifies show_invite_done. The initial state and done both count as
 * authorization missing, which keeps the view hidden.
 */
package im.yixin.gamesdk.floater.widget.invite;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.util.ScreenUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.floater.FloaterManager;
import im.yixin.gamesdk.floater.model.InviteInfo;
import im.yixin.gamesdk.floater.widget.BaseActivityFloater;
import im.yixin.gamesdk.floater.widget.BaseFloatView;
import im.yixin.gamesdk.floater.widget.FloatLayoutParamsFactory;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.plugin.PluginHost;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 邀请码弹窗
 */
public class InviteFloater extends BaseActivityFloater {

    /**
     * Sizes in dp, converted to pixels by the getters; the width is 270 + 28 = 298 dp.
     */
    private static final int inviteHeight = 40, // 弹窗高度
            inviteMargin = 12,
            invitePlaceholder = 270 + 28;

    private String inviteNick, inviteIcon;
    /**
     * These values are also used as handler message codes. Starting in stateShown means
     * isAuthorizationMissing is true, so the view starts hidden.
     */
    int stateShown = 1,
            stateHandled = 2,
            stateVisible = 3,
            stateDone = 4;
    private AtomicInteger state = new AtomicInteger(stateShown);

    public InviteFloater(FloaterManager m) {
        super(m);
    }

    public String getNick() {
        return inviteNick;
    }

    public int getWidth() {
        return ScreenUtil.dipToPx(PluginHost.getHostContext(), invitePlaceholder);
    }

    public int getHeight() {
        return ScreenUtil.dipToPx(PluginHost.getHostContext(), inviteHeight);
    }

    public int getMargin() {
        return ScreenUtil.dipToPx(PluginHost.getHostContext(), inviteMargin);
    }

    @Override
    public void onEvent(String event) {
    }

    @Override
    protected BaseFloatView[] createFloatViews(Activity activity) {
        return new BaseFloatView[]{
                new InviteView(
                        FloatLayoutParamsFactory.createParams(invitePlaceholder, inviteHeight),
                        this)
        };
    }

    @Override
    protected boolean canAutoAttach() {
        // Once the tip is visible or done, it no longer attaches automatically.
        return !(isDoneState() || isVisibleState());
    }

    public boolean isShownState() {
        return state.get() == stateShown;
    }

    public boolean isDoneState() {
        return state.get() == stateDone;
    }

    @Override
    protected Handler.Callback createHandlerCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message code is the new state, so sending a state code is enough to move to
                // that state.
                state.set(msg.what);

                String desc = msg.toString();
                Logger.log(InviteFloater.class, "handler message :" + desc);

                // When done, the floater removes itself as a listener before notifying, so it does
                // not receive its own done event.
                if (isDoneState()) {
                    getKeyHandler().removeListener(InviteFloater.this);

                    getKeyHandler().notifyListeners("show_invite_done");
                }
                refreshFloaters();
                return false;
            }
        };
    }

    @Override
    public void onGetAccount(GameAccount account) {
        // A null account, or a clipboard without a code, leaves the floater in its initial, hidden
        // state.
        if (account == null) {
            return;
        }

        String inviteCode = InviteCodeReader.readInviteCodeFromClipboard();
        Logger.log(InviteFloater.class, "onGetAccount inviteCode:" + inviteCode);
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }

        inviteNick = account.getNick();
        getFloaterContainer().loadInviteInfo(inviteCode, new YXGameCallbackListener<InviteInfo>() {
            @Override
            public void callback(int code, InviteInfo info) {
                // 直接展示
                inviteIcon = info.getIcon();
                scheduleShow();

                refreshFloaters();
            }
        });
    }

    @Override
    public boolean isAuthorizationMissing() {
        // Hidden both before the tip appears and after it is done.
        return isDoneState() || isShownState() || super.isAuthorizationMissing();
    }

    public boolean isHandledState() {
        return state.get() == stateHandled;
    }

    public boolean isVisibleState() {
        return state.get() == stateVisible;
    }

    protected void scheduleHide() {
        // Moves to handled at once and cancels pending shown or done messages; unlike the other
        // two methods, it does not check for attachment.
        getHandler().removeMessages(stateShown);
        getHandler().removeMessages(stateDone);
        getHandler().sendEmptyMessage(stateHandled);
    }

    /**
     * 显示邀请码时
     */
    protected void scheduleShow() {
        if (!isAttached()) {
            return;
        }

        // All pending state changes except visible are dropped, and visible is sent at once.
        getHandler().removeMessages(stateShown);
        getHandler().removeMessages(stateDone);
        getHandler().removeMessages(stateHandled);
        getHandler().sendEmptyMessage(stateVisible);
    }

    /**
     * 显示邀请码完成时
     */
    protected void scheduleAutoDismiss() {
        if (!isAttached()) {
            return;
        }

        // Every pending state change is dropped, so calling this again restarts the 2 s countdown
        // to done.
        getHandler().removeMessages(stateShown);
        getHandler().removeMessages(stateHandled);
        getHandler().removeMessages(stateVisible);
        getHandler().removeMessages(stateDone);
        getHandler().sendEmptyMessageDelayed(stateDone, 2000); // 自动消失
    }

    public String getInviteIcon() {
        return inviteIcon;
    }
}
