/*
 * Shows an invite notice at the top of the screen once a logged-in account's clipboard holds an
 * invite code. onGetAccount reads the code, fetches the invite info and calls showInvite. State
 * changes go through the handler, whose message code is itself the new state (1 idle, 2 pending, 3
 * showing, 4 done). scheduleDone moves to done after 2 s; the handler then removes this attacher
 * from the dispatcher and dispatches a completion event. isNotAuthorized hides the view while idle
 * or done, so it appears only while pending or showing.
 */
package im.yixin.gamesdk.floater.widget.invite;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.util.ScreenUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.floater.FloatManager;
import im.yixin.gamesdk.floater.model.InviteInfo;
import im.yixin.gamesdk.floater.widget.FloaterAttacher;
import im.yixin.gamesdk.floater.widget.FloatParams;
import im.yixin.gamesdk.floater.widget.FloatView;
import im.yixin.gamesdk.meta.InnerGameAccount;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 游戏内邀请提醒
 * 屏幕顶部的邀请提示
 */
public class InviteFloat extends FloaterAttacher {
    /**
     * Sizes in dp; the getters convert them to pixels with the host context.
     */
    private static final int INVITE_WIDTH = 298;
    private static final int INVITE_HEIGHT = 40;
    private static final int INVITE_GAP = 12;

    private String inviteIcon;
    private String nickName;

    /**
     * These values double as handler message codes, so posting a code sets that state.
     */
    int STATE_IDLE = 1;
    int STATE_PENDING = 2;
    int STATE_SHOWING = 3;
    int STATE_DONE = 4;

    /**
     * Starts idle, which keeps the view hidden until a state message arrives.
     */
    private AtomicInteger state = new AtomicInteger(STATE_IDLE);

    public InviteFloat(FloatManager host) {
        super(host);
    }

    public String getNickName() {
        return nickName;
    }

    public int getInviteWidth() {
        return ScreenUtil.dpToPx(SdkInitializer.getHostContext(), INVITE_WIDTH);
    }

    public int getInviteHeight() {
        return ScreenUtil.dpToPx(SdkInitializer.getHostContext(), INVITE_HEIGHT);
    }

    public int getInviteGap() {
        return ScreenUtil.dpToPx(SdkInitializer.getHostContext(), INVITE_GAP);
    }

    @Override
    public void onEvent(String event) {

    }

    @Override
    protected FloatView[] createFloaters(Activity activity) {
        return new FloatView[]{new InviteView(FloatParams.createParams(INVITE_WIDTH, INVITE_HEIGHT), this)};
    }

    @Override
    protected boolean isAutoAttachEnabled() {
        // Auto-attach stops once the invite is showing or done.
        return !isDone() && !isShowing();
    }

    public boolean isIdle() {
        return state.get() == STATE_IDLE;
    }

    public boolean isDone() {
        return state.get() == STATE_DONE;
    }

    @Override
    protected Handler.Callback createHandlerCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every message writes its code into state before the done check and the refresh.
                state.set(msg.what);
                Logger.debug(InviteFloat.class, "handler message :" + msg.toString());
                if (isDone()) {
                    getFloatDispatcher().removeFloater(InviteFloat.this);
                    getFloatDispatcher().dispatch("show_invite_done");
                }
                refreshFloaters();
                return false;
            }
        };
    }

    @Override
    public void onGetAccount(InnerGameAccount account) {
        // A null account or empty clipboard code makes no fetch; the nickname is taken before the
        // request.
        if (account != null) {
            String inviteCode = InviteCodeParser.readInviteCode();
            Logger.debug(InviteFloat.class, "onGetAccount inviteCode:" + inviteCode);
            if (!TextUtils.isEmpty(inviteCode)) {
                nickName = account.getNick();
                getFloaterManager().fetch(inviteCode, new YXGameCallbackListener<InviteInfo>() {
                    @Override
                    public void callback(int code, InviteInfo info) {
                        // The icon is read and the invite shown whatever result code the callback
                        // gets.
                        inviteIcon = info.getIcon();
                        showInvite();
                        refreshFloaters();
                    }
                });
            }
        }
    }

    @Override
    public boolean isNotAuthorized() {
        // Idle and done both hide the view, leaving only pending and showing visible.
        return isDone() || isIdle() || super.isNotAuthorized();
    }

    public boolean isPending() {
        return state.get() == STATE_PENDING;
    }

    public boolean isShowing() {
        return state.get() == STATE_SHOWING;
    }

    /**
     * Drops queued idle and done changes and queues pending; unlike the others it does not check
     * attachment.
     */
    protected void markPending() {

        getHandler().removeMessages(STATE_IDLE);
        getHandler().removeMessages(STATE_DONE);
        getHandler().sendEmptyMessage(STATE_PENDING);
    }

    /**
     * Does nothing while detached; otherwise any queued change is replaced by showing.
     */
    protected void showInvite() {
        if (isAttached()) {

            getHandler().removeMessages(STATE_IDLE);
            getHandler().removeMessages(STATE_DONE);
            getHandler().removeMessages(STATE_PENDING);
            getHandler().sendEmptyMessage(STATE_SHOWING);
        }
    }

    /**
     * Clears every queued state so done arrives alone 2 s later.
     */
    protected void scheduleDone() {
        if (isAttached()) {
            getHandler().removeMessages(STATE_IDLE);
            getHandler().removeMessages(STATE_PENDING);
            getHandler().removeMessages(STATE_SHOWING);
            getHandler().removeMessages(STATE_DONE);
            getHandler().sendEmptyMessageDelayed(STATE_DONE, 2000);
        }
    }

    public String getInviteIcon() {
        return inviteIcon;
    }

}
