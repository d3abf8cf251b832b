/*
 * Controls the one-time message popup. When an account is reported, it waits a second, asks the
 * data manager for dialog messages, and then either shows the popup view or dismisses. Dismissal
 * happens at most once, makes isDialogShown true and broadcasts a shown event to the tracker's
 * listeners.
 */
package im.yixin.gamesdk.floater.widget.message2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import im.yixin.common.util.ListUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.floater.FloaterManager;
import im.yixin.gamesdk.floater.model.DialogMessage;
import im.yixin.gamesdk.floater.widget.BaseFloatView;
import im.yixin.gamesdk.floater.widget.BaseFloaterWidget;
import im.yixin.gamesdk.floater.widget.FloatLayoutParamsFactory;
import im.yixin.gamesdk.meta.GameAccount;

import java.util.List;

public class MessagePopupWidget extends BaseFloaterWidget {

    /**
     * Set only by dismiss and never cleared here; once it is set, onGetAccount stops scheduling
     * loads.
     */
    private boolean dialogShown;
    private boolean requesting;

    public MessagePopupWidget(FloaterManager floater) {
        super(floater);
    }

    private void loadMessages() {
        // This class never resets requesting, so only the first call sends a request and later
        // scheduled loads return at once.
        if (requesting) return;
        requesting = true;

        getDataManager().loadDialogMessages(new YXGameCallbackListener<List<DialogMessage>>() {
            @Override
            public void callback(int code, List<DialogMessage> result) {
                // An empty result or a missing activity ends the flow through dismiss, so the
                // shown event is broadcast even when nothing was displayed.
                if (ListUtil.isEmpty(result)) {
                    dismiss();
                } else {
                    Activity activity = getCurrentActivity();
                    if (activity == null) {
                        dismiss();
                    } else {
                        showWidget(activity);
                    }
                }
            }
        });
    }

    @Override
    protected BaseFloatView[] createViews(Activity activity) {
        // The view reads its messages from the data manager itself when it is attached.
        return new BaseFloatView[]{new MessagePopupView(FloatLayoutParamsFactory.createDefaultParams(), this)};
    }

    @Override
    protected boolean isDismissable() {
        return true;
    }

    @Override
    protected Handler.Callback createHandlerCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false leaves every message to the Handler's default handling.
                return false;
            }
        };
    }

    @Override
    public void onGetAccount(GameAccount account) {
        if (account != null) {
            if(isDialogShown()) {
                return;
            }
            // A null account does nothing; otherwise loading is delayed by 1000 ms on the widget's
            // handler.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMessages();
                }
            }, 1000);
        }
    }

    protected void dismiss() {
        if (dialogShown) return;
        dialogShown = true;
        dismissWidget(getWidgetActivity());
        getTracker().notifyListeners("dialog_msg_has_shown");
    }

    @Override
    public void onMessage(String message) {
    }

    public boolean isDialogShown() {
        return dialogShown;
    }
}
