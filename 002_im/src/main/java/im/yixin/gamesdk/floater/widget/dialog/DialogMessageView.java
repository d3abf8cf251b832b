/*
 * Floating view that shows queued dialog messages one at a time. When attached to a window, it
 * sets up the click listeners and takes the manager's message list as its queue. It then pops the
 * first entry. Each popped message is tracked, then drawn as text (type 5) or as an image (type
 * 4), and any other type is skipped. The close button advances to the next message, while a button
 * or image tap records the click and opens the URL without advancing. An empty queue calls
 * owner.showDialogOnce.
 */
package im.yixin.gamesdk.floater.widget.dialog;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.image.ImageLoader;
import im.yixin.common.util.ListUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.floater.model.DialogMessage;
import im.yixin.gamesdk.floater.widget.FloatView;
import im.yixin.gamesdk.tracking.HubbleTracker;

import java.util.List;

public class DialogMessageView extends FloatView implements View.OnClickListener {

    @BindView(viewId = R.id.msg_title)
    private TextView titleView;
    @BindView(viewId = R.id.close)
    private ImageView closeButton;
    @BindView(viewId = R.id.text_msg_layout)
    private View textMsgLayout;
    @BindView(viewId = R.id.known)
    private Button knownButton;
    @BindView(viewId = R.id.text_msg)
    private TextView textMsgView;
    @BindView(viewId = R.id.img_msg)
    private ImageView imageMsgView;
    /**
     * Used both to reach the float manager and to signal that the queue is done.
     */
    private final DialogFloater owner;
    private DialogMessage currentMessage;

    /**
     * Entries are removed from the head as they are shown, which changes whatever list the manager
     * returned.
     */
    private List<DialogMessage> pendingMessages;

    public DialogMessageView(WindowManager.LayoutParams lp, DialogFloater owner) {
        super(lp);
        this.owner = owner;
        ViewUtil.inflateView(getContext(), R.layout.dialog_msg_layout, this);
        // The bound fields refer to views from the layout inflated just above, so injection has to
        // follow inflation.
        ViewUtil.inject(this, this);
    }

    /**
     * Runs on every attach, so a reattached view reloads the queue from the manager and starts
     * again from its head.
     */
    private void isScreenSizeChanged() {
        pendingMessages = owner.getFloaterManager().getDialogMessages();
        showNextMessage();
    }

    /**
     * The close button is not wired here because its listener depends on each message's
     * enableClose flag.
     */
    private void updateHeightFromContent() {
        knownButton.setOnClickListener(this);
        imageMsgView.setOnClickListener(this);
        textMsgView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void showCurrentMessage() {
        // Reached when the queue holds a null entry, which is skipped by moving on.
        if (currentMessage == null) {
            showNextMessage();
            return;
        }
        int type = currentMessage.getType();
        // Tracking happens before the type check, so unsupported types are still reported as shown
        // before being skipped.
        HubbleTracker.getInstance().trackEvent3("popupShow", HubbleTracker.toMap(
                new Pair<String, String>("type", currentMessage.getTypeName()),
                new Pair<String, String>("hasbutton", currentMessage.hasButton()),
                new Pair<String, String>("popmsgid", currentMessage.getId()),
                new Pair<String, String>("closeable", currentMessage.isCloseAble())
        ));
        // type 5 is a text message, type 4 an image message
        if (type == 5) {
            showTextMessage();
        } else if (type == 4) {
            showImageMessage();
        } else {
            // Skipping recurses through the queue. For example, [type 3, type 5] tracks the type 3
            // entry, drops it, and then shows the type 5 entry.
            showNextMessage();
        }
    }

    private void bindTitleAndClose() {
        titleView.setText(currentMessage.getTitle());
        // INVISIBLE keeps the close button's space in the layout. Clearing its listener removes
        // the one set for an earlier closable message.
        closeButton.setVisibility(currentMessage.getEnableClose() ? View.VISIBLE : View.INVISIBLE);
        closeButton.setOnClickListener(currentMessage.getEnableClose() ? this : null);
    }

    private void showImageMessage() {
        bindTitleAndClose();
        textMsgLayout.setVisibility(GONE);
        imageMsgView.setVisibility(VISIBLE);
        // A tap on this image counts as a click in onClick and opens the message URL.
        ImageLoader.load(currentMessage.getImageUrl(), imageMsgView);
    }

    private void showTextMessage() {
        bindTitleAndClose();
        textMsgLayout.setVisibility(VISIBLE);
        imageMsgView.setVisibility(GONE);
        textMsgView.setText(currentMessage.getContent());
        // The button appears only when both the URL and the button copy are non-empty. For
        // example, a URL with empty copy hides it.
        if (!TextUtils.isEmpty(currentMessage.getUrl()) && !TextUtils.isEmpty(currentMessage.getButtonCopy())) {
            knownButton.setVisibility(VISIBLE);
            knownButton.setText(currentMessage.getButtonCopy());
        } else {
            knownButton.setVisibility(GONE);
        }
        invalidate();
    }

    private void onDialogsFinished() {
        // This is safe to reach more than once, because showDialogOnce acts only on its first
        // call.
        owner.showDialogOnce();
    }

    private void showNextMessage() {
        if (ListUtil.isEmpty(pendingMessages)) {
            onDialogsFinished();
        } else {
            // remove(0) shifts every remaining entry down by one.
            currentMessage = pendingMessages.remove(0);
            showCurrentMessage();
        }
    }

    private void openUrl() {
        UrlDispatcher.getInstance().dispatch(getContext(), currentMessage.getUrl());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are wired before the first message is drawn, so it is clickable as soon as it
        // appears.
        updateHeightFromContent();
        isScreenSizeChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            HubbleTracker.getInstance().trackEvent3("popupClose", HubbleTracker.toMap(
                    new Pair<String, String>("type", currentMessage.getTypeName()),
                    new Pair<String, String>("hasbutton", currentMessage.hasButton()),
                    new Pair<String, String>("popmsgid", currentMessage.getId())
            ));
            // Closing is the only action that advances the queue.
            showNextMessage();
        } else if (v == knownButton || v == imageMsgView) {
            HubbleTracker.getInstance().trackEvent3("popupClick", HubbleTracker.toMap(
                    new Pair<String, String>("type", currentMessage.getTypeName()),
                    new Pair<String, String>("hasbutton", currentMessage.hasButton()),
                    new Pair<String, String>("popmsgid", currentMessage.getId()),
                    new Pair<String, String>("closeable", currentMessage.isCloseAble())
            ));
            // The message stays on screen after the click. Only its id is marked as clicked, and
            // its URL is handed to UrlDispatcher.
            owner.getFloaterManager().markMessageClicked(currentMessage.getId());
            openUrl();
        }
    }
}
