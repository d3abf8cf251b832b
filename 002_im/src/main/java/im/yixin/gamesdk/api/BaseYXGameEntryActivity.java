package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.open.sdk.api.IYXAPICallbackEventHandler;

/**
 * Base of the host's yxapi.YXEntryActivity: hands the intent the YX app sent to the SDK, which
 * calls back onReq or onResp. Started in a new process, before the game has called init, there is
 * no SDK to take the intent, and the page closes.
 */
public abstract class BaseYXGameEntryActivity extends Activity implements IYXAPICallbackEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIYXGameApi() == null) {
            finish();
            return;
        }
        getIYXGameApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getIYXGameApi().handleIntent(intent, this);
    }

    public YXGameApi getIYXGameApi() {
        return YXGameApiFactory.get();
    }
}
