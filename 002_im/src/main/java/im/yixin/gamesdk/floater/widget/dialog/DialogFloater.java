/*
 * Shows server-supplied dialog messages once per instance, after a game account arrives.
 * onGetAccount waits one second on the handler and then calls requestMessages, which asks the
 * float manager for messages only on its first run. If the list is empty or no activity is
 * attached, showDialogOnce finishes at once. Otherwise the attached activity goes to hookActivity,
 * and createFloaters supplies a single DialogMessageView. That view calls showDialogOnce when its
 * queue runs out, which unhooks the activity and broadcasts DIALOG_MSG_HAS_SHOWN.
 */
package im.yixin.gamesdk.floater.widget.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import im.yixin.common.util.ListUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.floater.FloatManager;
import im.yixin.gamesdk.floater.model.DialogMessage;
import im.yixin.gamesdk.floater.widget.FloatParams;
import im.yixin.gamesdk.floater.widget.FloatView;
import im.yixin.gamesdk.floater.widget.NoAutoFloaterAttacher;
import im.yixin.gamesdk.floater.widget.events.EventNames;
import im.yixin.gamesdk.meta.InnerGameAccount;

import java.util.List;

public class DialogFloater extends NoAutoFloaterAttacher {

    /**
     * Set only by showDialogOnce and never reset, so the finish step and its event happen at most
     * once per instance.
     */
    private boolean dialogShown = false;

    /**
     * Repeated account callbacks each post a delayed request, and this flag lets only the first
     * one reach the manager.
     */
    private boolean messagesRequested = false;

    public DialogFloater(FloatManager floatManager) {
        super(floatManager);
    }

    /**
     * Dispatched events are ignored by this floater.
     */
    @Override
    public void onEvent(String signal) {
    }

    private void requestMessages() {
        if (messagesRequested) return;
        messagesRequested = true;
        getFloaterManager().requestDialogMessages(new YXGameCallbackListener<List<DialogMessage>>() {
            public void onResult(int code, List<DialogMessage> data) {
                // Finishing here still sends DIALOG_MSG_HAS_SHOWN, so listeners waiting for that
                // event are not left hanging.
                if (ListUtil.isEmpty(data)) {
                    // no dialogs, do not hook activity
                    showDialogOnce();
                } else {
                    Activity activity = getAttachedActivity();
                    if (activity == null) {
                        // no activity to show on, finish right away
                        showDialogOnce();
                    } else {
                        hookActivity(activity);
                    }
                }
            }

            @Override
            public void callback(int code, Object data) {
                // Casts the raw payload to a List and forwards it to onResult. A non-list payload
                // would throw ClassCastException here.
                this.onResult(code, (List<DialogMessage>) data);
            }
        });
    }

    @Override
    protected FloatView[] createFloaters(Activity activity) {
        // Exactly one view with default float params, handed this floater so it can finish the
        // flow.
        return new FloatView[]{new DialogMessageView(FloatParams.createDefaultParams(), this)};
    }

    public boolean isDialogShown() {
        return dialogShown;
    }

    protected void showDialogOnce() {
        if (!dialogShown) {
            dialogShown = true;
            // The activity detached here is the one that goes to unhookActivity.
            unhookActivity(detachAndGetActivity());
            getFloatDispatcher().dispatch(EventNames.DIALOG_MSG_HAS_SHOWN);
        }
    }

    @Override
    protected Handler.Callback createHandlerCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false leaves every message to the Handler's normal handling.
                return false;
            }
        };

    }

    @Override
    protected boolean isRetainFloaters() {
        return true;
    }

    @Override
    public void onGetAccount(InnerGameAccount account) {
        // A null account, or a flow already finished, schedules nothing.
        if (account == null || isDialogShown()) return;
        // request the dialog messages one second later
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestMessages();
            }
        }, 1000);
    }
}
