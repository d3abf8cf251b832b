package im.yixin.sdk;

import android.app.Application;

/**
 * 易信沙盒SDK的Application，游戏的Application继承它。
 */
public class YxApplication extends Application {
}
