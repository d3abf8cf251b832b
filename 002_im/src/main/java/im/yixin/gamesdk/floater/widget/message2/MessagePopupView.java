/*
 * Shows a floating popup that steps through a queue of dialog messages one at a time. When
 * attached, it wires click handling, gets the queue from the owner widget's data manager and shows
 * the first message. Text and image messages share a header and each shows its own content view;
 * any other type is skipped. Closing moves to the next message, a button or image click marks the
 * message read and opens its URL, and an empty queue dismisses the owner.
 */
package im.yixin.gamesdk.floater.widget.message2;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.image.ImageLoader2;
import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.util.ListUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.floater.model.DialogMessage;
import im.yixin.gamesdk.floater.widget.BaseFloatView;
import im.yixin.gamesdk.tracker.HubbleTracker;

import java.util.List;

public class MessagePopupView extends BaseFloatView implements View.OnClickListener {

    private final MessagePopupWidget owner;

    /**
     * Message now on screen; the tracking and click paths read all their properties from it.
     */
    private DialogMessage currentMessage;
    /**
     * Remaining queue; showNext takes from the front, so each fetched message is shown at most
     * once.
     */
    private List<DialogMessage> messages;
    @ViewId(value = R2.id.close)
    private ImageView closeButton;
    @ViewId(value = R2.id.msg_title)
    private TextView titleView;
    @ViewId(value = R2.id.known)
    private Button confirmButton;
    @ViewId(value = R2.id.img_msg)
    private ImageView imageView;
    @ViewId(value = R2.id.text_msg)
    private TextView textView;
    @ViewId(value = R2.id.text_msg_layout)
    private View textContainer;

    public MessagePopupView(WindowManager.LayoutParams params, MessagePopupWidget owner) {
        super(params);
        this.owner = owner;
        ViewUtil.inflateView(getContext(), R.layout.dialog_msg_layout, this);
        ViewUtil.injectViews(this, this);
    }

    /**
     * Runs on attach: replaces the queue with the data manager's current dialog messages and shows
     * the first one, or dismisses the owner if there are none.
     */
    private void isScreenSizeChanged() {
        messages = owner.getDataManager().getDialogMessages();
        showNext();
    }

    /**
     * The close button is not wired here, because fillHeader enables or disables it for each
     * message.
     */
    private void updateContentHeight() {
        confirmButton.setOnClickListener(this);
        imageView.setOnClickListener(this);

        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void showCurrentMessage() {
        if (currentMessage == null) {
            showNext();
            return;
        }
        int messageType = currentMessage.getType();
        // The show event is logged before the type check, so a message of an unsupported type is
        // reported as shown and then skipped.
        HubbleTracker.getInstance().trackEventWithProperties("popupShow",
                HubbleTracker.toMap(new Pair<String, String>("type", currentMessage.getTypeName()),
                        new Pair<String, String>("hasbutton", currentMessage.hasButton()),
                        new Pair<String, String>("popmsgid", currentMessage.getId()),
                        new Pair<String, String>("closeable", currentMessage.isCloseAble())));
        // type 5 is shown as a text message, type 4 as an image message
        if (messageType == 5) {
            showTextMessage();
            return;
        } else if (messageType == 4) {
            showImageMessage();
            return;
        }
        // For a queue of [type 3, type 5], the type 3 message falls through to here and the type 5
        // message is shown instead.
        showNext();
    }

    private void fillHeader() {
        titleView.setText(currentMessage.getTitle());
        // INVISIBLE keeps the button's space in the header, and the listener is cleared so a
        // hidden button cannot close the message.
        closeButton.setVisibility(currentMessage.getEnableClose() ? VISIBLE : INVISIBLE);
        closeButton.setOnClickListener(currentMessage.getEnableClose() ? this : null);
    }

    private void showImageMessage() {
        fillHeader();
        textContainer.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        // The text container is hidden, and the image itself becomes the click target that opens
        // the URL.
        ImageLoader2.load(currentMessage.getImageUrl(), imageView);
    }

    private void showTextMessage() {
        fillHeader();
        textContainer.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        textView.setText(currentMessage.getContent());
        // The confirm button appears only when there is both a URL and button text, because
        // clicking it opens that URL.
        if (TextUtils.isEmpty(currentMessage.getUrl())
                || TextUtils.isEmpty(currentMessage.getButtonCopy())) {
            confirmButton.setVisibility(GONE);
        } else {
            confirmButton.setVisibility(VISIBLE);
            confirmButton.setText(currentMessage.getButtonCopy());
        }
        invalidate();
    }

    private void dismissOwner() {
        owner.dismiss();
    }

    private void showNext() {
        if (ListUtil.isEmpty(messages)) {
            dismissOwner();
            return;
        }
        // Removing the head shrinks the list, so repeated calls go through it in order and reach
        // dismissOwner once it is empty.
        currentMessage = messages.remove(0);
        showCurrentMessage();
    }

    private void openUrl() {
        UrlDispatcher.getInstance().dispatch(getContext(), currentMessage.getUrl());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Click wiring comes first, then the queue is loaded and the first message is shown.
        updateContentHeight();
        isScreenSizeChanged();
    }

    @Override
    public void onClick(View v) {
        // Closing does not mark the message read; it logs the close and moves on.
        if (v == closeButton) {
            HubbleTracker.getInstance().trackEventWithProperties("popupClose",
                    HubbleTracker.toMap(new Pair<String, String>("type", currentMessage.getTypeName()),
                            new Pair<String, String>("hasbutton", currentMessage.hasButton()),
                            new Pair<String, String>("popmsgid", currentMessage.getId())));
            showNext();
            return;
        }
        if (v == confirmButton || v == imageView) {
            HubbleTracker.getInstance().trackEventWithProperties("popupClick",
                    HubbleTracker.toMap(new Pair<String, String>("type", currentMessage.getTypeName()),
                            new Pair<String, String>("hasbutton", currentMessage.hasButton()),
                            new Pair<String, String>("popmsgid", currentMessage.getId()),
                            new Pair<String, String>("closeable", currentMessage.isCloseAble())));
            // The message stays on screen after it is marked read and its URL is opened; only the
            // close button moves to the next one. Clicks on any other view are ignored.
            owner.getDataManager().markMessageRead(currentMessage.getId());
            openUrl();
            return;
        }
    }
}
