/*
 * Abstract splash screen: on creation it registers with ApiChecker, paints the window background
 * with the colour the subclass returns, then immediately hands control to the subclass.
 */
package im.yixin.gamesdk.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;

import im.yixin.gamesdk.util.ApiChecker;

/**
 * <h1>开机启动页面Activity</h1> <h2>使用说明：</h2> <ol> <li>新建一个Activity继承自YXSplashActivity。</li>
 * <li>实现YXSplashActivity内的两个抽象方法。</li> <li>在小游戏的AndroidManifest中指定启动画面的Activity。</li> </ol>
 */
public abstract class YXSplashActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiChecker.getInstance().setApiSplashActivity();
        getWindow().setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
        // Called synchronously inside onCreate, so the subclass can start the next activity or
        // finish here; no timed delay precedes it.
        onSplashStop();
    }

    /**
     * 返回启动页面的背景颜色
     * @return background color
     */
    public abstract int getBackgroundColor();

    /**
     * 在onCreate中设置完背景后被回调
     */
    public abstract void onSplashStop();

}
