/*
 * A floating menu button for an Android SDK, drawn as two overlay windows that share one set of
 * window layout parameters. One window holds the round point that the user drags and taps. The
 * other holds the expanded item bar, which is revealed by animating its clip bounds. A five-state
 * machine in transit() moves between hidden, standby, dimmed wait, expanded and drag, and it runs
 * one animated step at a time while mTransitting is set. A Handler posts a message 3000 ms after
 * the point settles, which dims an idle point or collapses an open menu. The point docks to the
 * left or right edge, and its x offset is always measured from that edge.
 */
package im.yixin.sdk.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.IntentUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.interf.YxIFloatView;
import im.yixin.sdk.ui.activity.SmallNumberActivity;
import im.yixin.sdk.ui.activity.WebViewActivity;

/**
 * A process-wide singleton: views are inflated on showFloat() and removed on hideFloat(), while
 * position, docking side and state fields persist on the one instance.
 */
public class FloatViewImpl implements YxIFloatView {

    protected static final String TAG = "FloatViewImpl";

    /**
     * HIDE is not yet shown, STANDBY is the full point, WAIT is the dimmed half-point, EXPANDED
     * has the item bar open, and DRAG follows the finger; DRAG is entered directly from the touch
     * listener, not through transit().
     */
    private enum FloatViewState {
        HIDE,
        WAIT,
        STANDBY,
        EXPANDED,
        DRAG,
    }

    /**
     * Handler message code; the delay is in milliseconds and is re-posted at the end of each
     * transition that lands in STANDBY or EXPANDED, never after landing in WAIT.
     */
    private static final int AUTO_TRANSIT = 1;
    private static final long AUTO_TRANSIT_DELAY = 3000;

    /**
     * Kept from the first getInstance() call for the lifetime of the singleton, and used for
     * system services, resources and starting activities.
     */
    private Context mContext;

    /**
     * Drives the window's x/y through the shared mFLParams; rebuilt in initUI() so it always
     * targets the currently inflated point layout.
     */
    private WindowLayoutAnimator mFLAnimator;
    /**
     * Used only below API 21, where the point slides by animating its own margins instead of the
     * layout's translationX.
     */
    private MarginLayoutAnimator mFVAnimator;

    private WindowManager     mWindowManager;
    /**
     * One LayoutParams object is passed to both windows, so moving or flipping gravity on it and
     * then calling updateViewLayout keeps the point and the menu aligned; it is not reset by
     * hideFloat(), so the last position survives a hide and show.
     */
    private WindowManager.LayoutParams mFLParams;

    /**
     * Docking side; mFLParams.x, gravity, padding swaps and clip rectangles are all interpreted
     * relative to it.
     */
    private boolean mLeft = true;//是否在左边
    private boolean mHideIdentify = false;//隐藏身份浮点点击事件（实名认证）

    /*当前的视图状态*/
    private FloatViewState mCurState = FloatViewState.HIDE;
    /*关键动画是否正在执行*/
    private boolean mTransitting = false;
    /*屏幕大小*/
    private Point mWinSize = new Point();

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls getInstance(); that thread needs a Looper. The auto step only applies from STANDBY or
     * EXPANDED, and transit() ignores it while an animation is running.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AUTO_TRANSIT) {
                switch (mCurState) {
                    case STANDBY :
                        transit(FloatViewState.WAIT);
                        break;

                    case EXPANDED :
                        transit(FloatViewState.STANDBY);
                        break;

                    default :
                        break;
                }
            }
        }
    };

    /**
     * Views of the collapsed window, which shows only the point because its bar is hidden in
     * initUI().
     */
    private ImageView         mFloatView;
    private LinearLayout      mFloatViewBar;
    private FrameLayout       mFloatLayout;

    /**
     * Views of the second inflation of the same layout, used as the expanded menu; its point image
     * is kept in step with mFloatView on each image change.
     */
    private ImageView         mFloatView2;
    private LinearLayout      mFloatViewBar2;
    private FrameLayout       mFloatLayout2;

    private LinearLayout      mFloatItemUser2;
    private LinearLayout      mFloatItemGift2;
    private LinearLayout      mFloatItemSmall2;

    //展开状态的宽度
    private int               mExpandedWidth;
    //非展开状态窗口的宽度
    private int               mCollapsedWidth;
    //传说中的悬浮点高度
    private int               mFloatViewBarHeight;

    //float touch x coord
    private float             mDragStartX;
    //float touch y coord
    private float             mDragStartY;
    //float's x coord when dragging
    private int               mDragStartLayoutX;
    //float's y coord when dragging
    private int               mDragStartLayoutY;

    //dp -> px
    public static int dip2px(Context context, float dpValue) {
        // Rounds half up by adding 0.5 before truncating: 48 dp at density 3.0 gives 144.5 and
        // then 144 px, and at density 1.5 gives 72.5 and then 72 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static FloatViewImpl instance;

    /**
     * Synchronized so that concurrent first calls create one instance; later calls ignore their
     * context argument.
     */
    public synchronized static FloatViewImpl getInstance(Context context) {
        if (instance == null) {
            instance = new FloatViewImpl(context);
        }
        return instance;
    }

    private FloatViewImpl(Context context) {
        mContext = context;
        // Provisional value only: initUI() overwrites it with the measured height of the point
        // layout.
        mFloatViewBarHeight = dip2px(context, 48);
    }

    @Override
    public void hideIdentify() {
        mHideIdentify=true;
    }

    /**
     * Idempotent while the point layout exists; after hideFloat() nulls it, a call inflates and
     * attaches fresh views using the retained params and side.
     */
    private void createFloatView() {

        if (mFloatLayout != null) {
            return;
        }

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Params are built once; x starts at 0 against the docking edge and y at 150 px from the
        // top, and later drags change them in place.
        if (mFLParams == null) {

            mFLParams = new WindowManager.LayoutParams();

            mFLParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mFLParams.format = PixelFormat.RGBA_8888;   // 背景透明
            // FLAG_NOT_FOCUSABLE keeps key input with the window underneath while the overlay
            // still takes touches.
            mFLParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;              // 不能抢占聚焦点
            mFLParams.gravity = Gravity.TOP | (mLeft ? Gravity.LEFT : Gravity.RIGHT);  // 调整悬浮窗口至顶部左侧或右侧
            // 以屏幕左上角为原点，设置x、y初始值
            mFLParams.x = 0;
            mFLParams.y = 150;
            mFLParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  // 设置悬浮窗口长宽数据
            mFLParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        //膨胀布局
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because WindowManager.addView supplies the layout params.
        mFloatLayout = (FrameLayout) inflater.inflate(ResourceUtils.getLayoutId(mContext, "yixin_sdk_float_layout"), null);

        // The menu window is attached first and then hidden, so it exists for measuring in
        // initUI() but stays invisible until expanded.
        mFloatLayout2 = (FrameLayout) inflater.inflate(ResourceUtils.getLayoutId(mContext, "yixin_sdk_float_layout"), null);
        mWindowManager.addView(mFloatLayout2, mFLParams);
        mFloatLayout2.setVisibility(View.GONE);

        mWindowManager.addView(mFloatLayout, mFLParams);
        initUI();

        // The state is forced to HIDE so that the following transit(STANDBY) from showFloat()
        // takes the _HIDE_to_STANDBY path.
        mCurState = FloatViewState.HIDE;
        mFloatLayout.setVisibility(View.GONE);
    }

    private void initUI() {
        // Screen size is read once per inflation; the snap decision in _DRAG_to_STANDBY compares
        // against its width.
        mWindowManager.getDefaultDisplay().getSize(mWinSize);

        mFloatView = (ImageView) mFloatLayout.findViewById(ResourceUtils.getId(mContext, "yixin_sdk_iv_float"));
        mFloatView2 = (ImageView) mFloatLayout2.findViewById(ResourceUtils.getId(mContext, "yixin_sdk_iv_float"));
        Log.e(TAG, "initUI: "+mFloatView+"==="+mFloatView2 );
        mFloatViewBar = (LinearLayout) mFloatLayout.findViewById(ResourceUtils.getId(mContext, "yixin_sdk_item_lay"));
        mFloatViewBar2 = (LinearLayout) mFloatLayout2.findViewById(ResourceUtils.getId(mContext, "yixin_sdk_item_lay"));

        mFloatItemUser2 = (LinearLayout) mFloatLayout2.findViewById(ResourceUtils.getId(mContext, "yixin_sdk_float_item_user_lay"));
        mFloatItemGift2 = (LinearLayout) mFloatLayout2.findViewById(ResourceUtils.getId(mContext, "yixin_sdk_float_item_gift_lay"));
        mFloatItemSmall2 = (LinearLayout) mFloatLayout2.findViewById(ResourceUtils.getId(mContext, "yixin_sdk_float_item_small_lay"));

        // Both animators capture the just-inflated views, so they must be created after inflation
        // and before any transition runs.
        mFLAnimator = new WindowLayoutAnimator(mFloatLayout, mFLParams);
        mFVAnimator = new MarginLayoutAnimator(mFloatView);

        // Hiding the bar in the first window leaves only the point, which is why that window's
        // measured width is taken as the collapsed width below.
        mFloatViewBar.setVisibility(View.GONE);
        // When docked right, the bar's left and right padding are swapped so the items sit
        // mirrored against the right edge; _DRAG_to_STANDBY swaps them again whenever the side
        // changes.
        if (!mLeft) {
            int tmp = mFloatViewBar2.getPaddingLeft();
            int padding = mFloatViewBar2.getPaddingRight();
            mFloatViewBar2.setPadding(padding, 0, tmp, 0);
        }

        FrameLayout.LayoutParams fvlp = (FrameLayout.LayoutParams) mFloatView2.getLayoutParams();
        fvlp.gravity = mLeft ? Gravity.LEFT : Gravity.RIGHT;
        mFloatView2.setLayoutParams(fvlp);

        //展开状态窗口的宽度成员初始化
        mFloatLayout2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED specs gives each window's natural size before any layout
        // pass: the full menu width here, and the point-only width next.
        mExpandedWidth = mFloatLayout2.getMeasuredWidth();

        //非展开状态窗口的宽度成员初始化
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The same measure also supplies the point layout's height, which replaces the dp value
        // from the constructor and is later used both as the point's height and as its width when
        // snapping.
        mCollapsedWidth = mFloatLayout.getMeasuredWidth();

        //悬浮点的高度成员初始化
        mFloatViewBarHeight = mFloatLayout.getMeasuredHeight();

        // Touch handling drives dragging and tapping: it returns true on ACTION_DOWN so the rest
        // of the gesture is delivered, and the result decides whether the event is treated as
        // handled.
        mFloatView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN :
                        // While an animation runs the gesture is refused, so a drag can never
                        // start in the middle of a transition.
                        if (mTransitting) {
                            return false;
                        }
                        // The drag origin is recorded only in STANDBY, because only STANDBY can
                        // turn into DRAG on the next move.
                        if (mCurState == FloatViewState.STANDBY) {
                            mDragStartX = event.getRawX();
                            mDragStartY = event.getRawY();
                            mDragStartLayoutX = mFLParams.x;
                            mDragStartLayoutY = mFLParams.y;
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE :
                        float x = event.getRawX();
                        float y = event.getRawY();

                        float detX = x - mDragStartX;
                        float detY = y - mDragStartY;

                        if (mCurState != FloatViewState.DRAG) {
                            if (mCurState == FloatViewState.STANDBY) {
                                // A 6 px slop on either axis separates a drag from a tap; for
                                // example, a move of dx=4, dy=7 starts dragging, while dx=5, dy=5
                                // does not.
                                if (Math.abs(detX) > 6 || Math.abs(detY) > 6) {
                                    mCurState = FloatViewState.DRAG;
                                }
                            }
                        }

                        if (mCurState == FloatViewState.DRAG) {
                            float detXX = detX;
                            // mFLParams.x counts from the right edge when docked right, so a
                            // rightward finger move must shrink x; dx=+40 becomes -40.
                            if (!mLeft) {
                                detXX = -detXX;
                            }

                            mFLAnimator.setTranslation(mDragStartLayoutX + detXX, mDragStartLayoutY + detY);
                            return true;
                        }

                        // Moves that are not drags fall through to return false.
                        break;  //end of case MotionEvent.ACTION_MOVE

                    case MotionEvent.ACTION_CANCEL :
                        if (mCurState == FloatViewState.DRAG) {
                            transit(FloatViewState.STANDBY);
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_UP :

                        if (mCurState == FloatViewState.DRAG) {
                            transit(FloatViewState.STANDBY);
                            return true;
                        }
                        // Coordinates are relative to the point view; a release outside the
                        // collapsed width or the point height is not treated as a tap.
                        if (event.getX() < 0 || event.getX() > mCollapsedWidth
                                || event.getY() < 0 || event.getY() > mFloatViewBarHeight) {
                            return false;
                        }

                        switch (mCurState) {
                            case STANDBY :
                                transit(FloatViewState.EXPANDED);
                                return true;

                            case EXPANDED :
                                transit(FloatViewState.STANDBY);
                                return true;

                            // Tapping the dimmed point restores it to standby; it does not open
                            // the menu in the same tap.
                            case WAIT :
                                transit(FloatViewState.STANDBY);
                                return true;

                            case HIDE :
                                break;

                            case DRAG :
                                break;

                            default :
                                break;
                        }
                        break;  //end of case MotionEvent.ACTION_UP

                    default :
                        break;

                }

                return false;
            }
        });


        // The three menu items live only in the expanded window, so only that window's copies get
        // click handling.
        mFloatItemGift2.setOnClickListener(mFloatItemClickListener);
        mFloatItemUser2.setOnClickListener(mFloatItemClickListener);
        mFloatItemSmall2.setOnClickListener(mFloatItemClickListener);
    }

    /**
     * Every item hides the float first. The user item opens WebViewActivity with a URL extra; the
     * small item opens the alt accounts (SmallNumberActivity); the gift item clears the session and
     * reports a logout through the SDK listener.
     */
    private View.OnClickListener mFloatItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mFloatItemUser2.getId()) {
                hideFloat();
                IntentUtils.startAty(mContext, WebViewActivity.class, "URL","http://api.games-portal.example/view/html/userCenter.html?");
            } else if (v.getId() == mFloatItemSmall2.getId()) {
                hideFloat();
                IntentUtils.startAty(mContext, SmallNumberActivity.class);
            } else if (v.getId() == mFloatItemGift2.getId()) {
                hideFloat();
                // The session is cleared and the login flag reset before the host is notified
                // through the SDK event listener, so the listener sees the logged-out state.
                SessionUtils.clearSession();
                YxSdk.getInstance().setLoginState(false);
                YxSdk.getInstance().getSdkEventListener().onLogoutLogin();
            }
        }
    };

    @Override
    public void openUCenter() {
        hideFloat();
    }

    public void openIdentify() {
        hideFloat();
    }

    /**
     * Clearing the singleton means the next getInstance() builds a new object with default side,
     * position and state, while showFloat() on an old reference returns early.
     */
    @Override
    public void removeFloat() {
        hideFloat();
        instance = null;
    }

    @Override
    public void showFloat() {
        // Guards against use of a reference whose singleton has been cleared by removeFloat().
        if (instance == null) return;
        createFloatView();
        // On a fresh inflation this runs HIDE to STANDBY; if the views already exist, the current
        // state decides the step (EXPANDED collapses, STANDBY does nothing).
        transit(FloatViewState.STANDBY);
    }

    @Override
    public void hideFloat() {
        // Pending auto steps are dropped first so none fires against views that are about to be
        // removed.
        mHandler.removeCallbacksAndMessages(null);

        if (mFloatLayout != null) {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            }
            mWindowManager.removeView(mFloatLayout);
            mWindowManager.removeView(mFloatLayout2);
            // Nulling both layouts makes the next createFloatView() inflate again, and lets the
            // running animation end listeners see that the float is gone.
            mFloatLayout = null;
            mFloatLayout2 = null;
        }
    }

    /**
     * Target state of the running transition; each _X_to_Y method sets it at the start, and it is
     * committed to mCurState when the step completes.
     */
    private FloatViewState mDstState;
    private void transit(FloatViewState dstState) {

        // Only one transition runs at a time; requests made while mTransitting is true are
        // dropped, not queued.
        if (mTransitting) {
            return;
        }

        // The allowed moves are any state to STANDBY, STANDBY to EXPANDED, and STANDBY to WAIT;
        // any other pair is ignored.
        switch (dstState) {
            case STANDBY : {

                switch (mCurState) {
                    case EXPANDED :
                        _EXPANDED_to_STANDBY();
                        break;

                    case WAIT :
                        _WAIT_to_STANDBY();
                        break;

                    case HIDE :
                        _HIDE_to_STANDBY();
                        break;

                    case DRAG :
                        _DRAG_to_STANDBY();
                        break;

                    case STANDBY :
                        break;

                    default :
                        break;
                }

            } break;

            case EXPANDED : {

                switch (mCurState) {
                    case STANDBY :
                        _STANDBY_to_EXPANDED();
                        break;
                    default :
                        break;
                }

            } break;

            case WAIT : {

                switch (mCurState) {
                    case STANDBY :
                        _STANDBY_to_WAIT();
                        break;
                    default :
                        break;
                }

            } break;

            // HIDE and DRAG are never reached through transit(); hiding goes through hideFloat()
            // and dragging through the touch listener.
            case HIDE : {

            } break;

            case DRAG : {

            } break;

            default :
                break;
        }
    }

    /**
     * 设置不适用动画时悬浮点的位置
     */
    private void _resetFVMargin() {
        // Below API 21 the slide animations move the point through its margins; zeroing both
        // margins stops a value from the old side from offsetting the point after a side change or
        // re-show.
        if (Build.VERSION.SDK_INT < 21) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mFloatView.getLayoutParams();
            mlp.leftMargin = 0;
            mlp.rightMargin = 0;
            mFloatView.setLayoutParams(mlp);
        }
    }

    /**
     * 状态转移：隐藏状态 -> 标准状态
     */
    private void _HIDE_to_STANDBY() {
        // This step has no animation, so the flag is set and cleared around a synchronous body and
        // the state is committed immediately.
        mTransitting = true;
        mDstState = FloatViewState.STANDBY;

        mHandler.removeMessages(AUTO_TRANSIT);
        mFloatLayout.setVisibility(View.VISIBLE);
        // The point is placed flush against its docking edge and keeps the retained y.
        mFLParams.x = 0;
        mWindowManager.updateViewLayout(mFloatLayout, mFLParams);

        mTransitting = false;
        // The state is committed before the layouts are updated and the auto step is queued, so
        // the later auto message sees STANDBY and dims the point after 3 s.
        mCurState = mDstState;
        if (mFloatLayout != null){
            mWindowManager.updateViewLayout(mFloatLayout, mFLParams);
        }
        if (mFloatLayout2 != null){
            mWindowManager.updateViewLayout(mFloatLayout2, mFLParams);
        }
        _resetFVMargin();
        Message msg = mHandler.obtainMessage(AUTO_TRANSIT);
        mHandler.sendMessageDelayed(msg, AUTO_TRANSIT_DELAY);
    }

    /**
     * 状态转移：待命状态 -> 标准状态
     */
    private void _WAIT_to_STANDBY() {
        // The full logo and normal colours are restored before the slide, so the point appears
        // whole as it slides in.
        mTransitting = true;
        mDstState = FloatViewState.STANDBY;

        mHandler.removeMessages(AUTO_TRANSIT);
        mFloatView.setImageResource(ResourceUtils.getDrawableId(mContext, "yixin_sdk_floatpoint_logo"));
        mFloatView2.setImageResource(ResourceUtils.getDrawableId(mContext, "yixin_sdk_floatpoint_logo"));
        mFloatView.setColorFilter(null);


        // The point slides in from half its size outside the edge. Below API 21 the point's
        // leftMargin or rightMargin is animated through MarginLayoutAnimator, and from API 21 the
        // layout's translationX is used, which needs a positive start on the right: with a height
        // of 144 px the motion runs from -72 (left) or +72 (right) to 0 over 300 ms.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(
                Build.VERSION.SDK_INT < 21 ?
                        mFVAnimator
                        :
                        mFloatLayout
                ,
                Build.VERSION.SDK_INT < 21 ?
                        (mLeft ? "leftMargin" : "rightMargin")
                        :
                        "translationX"
                ,
                Build.VERSION.SDK_INT < 21 ?
                        -mFloatViewBarHeight / 2
                        :
                        mLeft ? -mFloatViewBarHeight / 2 : mFloatViewBarHeight / 2
                ,
                0
                );
        oa.setDuration(300);

        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Committing the state only at the end keeps taps and drags blocked for the whole
                // slide, and the new auto step starts the 3 s idle countdown again.
                mTransitting = false;
                mCurState = mDstState;
                Message msg = mHandler.obtainMessage(AUTO_TRANSIT);
                mHandler.sendMessageDelayed(msg, AUTO_TRANSIT_DELAY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
    }

    /**
     * 状态转移：标准状态 -> 待命状态
     */
    private void _STANDBY_to_WAIT() {
        mTransitting = true;
        mDstState = FloatViewState.WAIT;
        mHandler.removeMessages(AUTO_TRANSIT);

        Log.d(TAG, "_STANDBY_to_WAIT() called"+mFloatView+"==="+mFloatView2+"==="+mContext+"==="+ResourceUtils.getDrawableId(mContext, mLeft ? "yixin_sdk_floatpoint_logo_left" : "yixin_sdk_floatpoint_logo_right"));

        // Switches to the side-specific half logo and desaturates only the point window's image
        // through a ColorMatrix with saturation 0.
        mFloatView.setImageResource(ResourceUtils.getDrawableId(mContext, mLeft ? "yixin_sdk_floatpoint_logo_left" : "yixin_sdk_floatpoint_logo_right"));
        mFloatView2.setImageResource(ResourceUtils.getDrawableId(mContext, mLeft ? "yixin_sdk_floatpoint_logo_left" : "yixin_sdk_floatpoint_logo_right"));
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
        mFloatView.setColorFilter(colorFilter);


        // The start and end values are both 0, so nothing moves; the 300 ms run only delays the
        // commit to WAIT while mTransitting blocks other steps.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(
                Build.VERSION.SDK_INT < 21 ?
                        mFVAnimator
                        :
                        mFloatLayout
                ,
                Build.VERSION.SDK_INT < 21 ?
                        (mLeft ? "leftMargin" : "rightMargin")
                        :
                        "translationX"
                ,
                Build.VERSION.SDK_INT < 21 ?
                        0
                        :
                        mLeft ? 0 : 0
                ,
                 0
        );
        oa.setDuration(300);

        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // No auto step is queued here, so the point stays dimmed until the user taps it.
                mTransitting = false;
                mCurState = mDstState;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
    }

    /**
     * 状态转移：展开状态 -> 标准状态
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void _EXPANDED_to_STANDBY() {
        // The collapse animates the menu bar's clip bounds, which need API 18 as the TargetApi
        // annotation marks.
        mTransitting = true;
        mDstState = FloatViewState.STANDBY;

        mHandler.removeMessages(AUTO_TRANSIT);

        // The clip shrinks from the full bar to half a collapsed width on the docked side; for
        // example, with an expanded width of 600 and a collapsed width of 150, docked right it
        // goes from (0,0,600,h) to (525,0,600,h) over 500 ms.
        final ObjectAnimator oa = ObjectAnimator.ofObject(mFloatViewBar2, "clipBounds",
                new RectEvaluator(),
                new Rect(0, 0, mExpandedWidth, mFloatViewBarHeight),
                mLeft ?
                        new Rect(0, 0, mCollapsedWidth / 2, mFloatViewBarHeight)
                        :
                        new Rect(mExpandedWidth - mCollapsedWidth / 2, 0, mExpandedWidth, mFloatViewBarHeight)
                );
        oa.setDuration(500);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTransitting = false;
                mCurState = mDstState;
                // The menu window is hidden once the clip has closed, unless hideFloat() already
                // removed it during the animation.
                if (mFloatLayout2 != null) {
                    mFloatLayout2.setVisibility(View.GONE);
                }

                Message msg = mHandler.obtainMessage(AUTO_TRANSIT);
                mHandler.sendMessageDelayed(msg, AUTO_TRANSIT_DELAY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void _STANDBY_to_EXPANDED() {
        // The menu window is made visible before the clip opens, so the reveal starts from the
        // half-width rectangle on the docked side and grows to the full bar.
        mFloatLayout2.setVisibility(View.VISIBLE);
        mTransitting = true;
        mDstState = FloatViewState.EXPANDED;

        mHandler.removeMessages(AUTO_TRANSIT);

        final ObjectAnimator oa = ObjectAnimator.ofObject(mFloatViewBar2, "clipBounds",
                new RectEvaluator(),
                mLeft ?
                        new Rect(0, 0, mCollapsedWidth / 2, mFloatViewBarHeight)
                        :
                        new Rect(mExpandedWidth - mCollapsedWidth / 2, 0, mExpandedWidth, mFloatViewBarHeight)
                ,
                new Rect(0, 0, mExpandedWidth, mFloatViewBarHeight)
                );
        oa.setDuration(500);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Queuing the auto step means an open menu collapses by itself after 3 s unless
                // hidden first.
                mTransitting = false;
                mCurState = mDstState;
                Message msg = mHandler.obtainMessage(AUTO_TRANSIT);
                mHandler.sendMessageDelayed(msg, AUTO_TRANSIT_DELAY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
    }

    /**
     * 状态转移：拖动状态 -> 标准状态，松手后吸附到较近的一侧
     */
    private void _DRAG_to_STANDBY() {
        mTransitting = true;
        mDstState = FloatViewState.STANDBY;

        mHandler.removeMessages(AUTO_TRANSIT);

        // The point's centre is mFLParams.x plus half its size from the docked edge. For example,
        // with a screen width of 1080 and a size of 144, a left-docked x of 600 puts the centre at
        // 672, which is past 540, so the point moves to the right; a right-docked point with its
        // centre nearer the right edge stays right.
        boolean oldLeft = mLeft;
        // mFLParams.x 是相对于当前停靠一侧的距离
        if (mLeft && (mFLParams.x + (mFloatViewBarHeight / 2)) > mWinSize.x / 2
                || !mLeft && (mFLParams.x + (mFloatViewBarHeight / 2)) < mWinSize.x / 2) {
            mLeft = false;
        } else {
            mLeft = true;
        }

        // On a side change, the menu point's gravity, the bar padding and the window gravity are
        // all flipped so both windows mirror to the new edge.
        if (oldLeft != mLeft) {
            FrameLayout.LayoutParams fvlp = (FrameLayout.LayoutParams) mFloatView2.getLayoutParams();
            fvlp.gravity = mLeft ? Gravity.LEFT : Gravity.RIGHT;
            mFloatView2.setLayoutParams(fvlp);

            int tmp = mFloatViewBar2.getPaddingLeft();
            int padding = mFloatViewBar2.getPaddingRight();
            mFloatViewBar2.setPadding(padding, 0, tmp, 0);

            mFLParams.gravity = Gravity.TOP | (mLeft ? Gravity.LEFT : Gravity.RIGHT);

            // x is re-expressed from the new edge: the left offset 600 becomes 1080 - 600 - 144 =
            // 336 from the right.
            mFLParams.x = mWinSize.x - mFLParams.x - mFloatViewBarHeight;
        }
        // WindowLayoutAnimator.setTranslationX is found by the property name; it writes
        // mFLParams.x and updates only the point window, easing it from the current offset to 0
        // against the edge over 300 ms.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(mFLAnimator,
                "translationX", mFLParams.x, 0);
        oa.setDuration(300);

        oa.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mTransitting = false;
                mCurState = mDstState;
                // If the float was hidden mid-animation the views are gone, so the state is still
                // committed but the layout updates and the auto step are skipped.
                if (mFloatLayout == null || mFloatLayout2 == null) {
                    return;
                }
                // The menu window is brought in line with the final position and gravity only
                // here, since the animator moved the point window alone.
                mWindowManager.updateViewLayout(mFloatLayout, mFLParams);
                mWindowManager.updateViewLayout(mFloatLayout2, mFLParams);
                _resetFVMargin();
                Message msg = mHandler.obtainMessage(AUTO_TRANSIT);
                mHandler.sendMessageDelayed(msg, AUTO_TRANSIT_DELAY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        oa.start();
    }

    /**
     * Exposes window x, y, width and height as float setters so ObjectAnimator can animate
     * WindowManager layout fields by property name.
     */
    private class WindowLayoutAnimator {

        private View                     mView;
        private WindowManager.LayoutParams mParams;

        public WindowLayoutAnimator(View view, WindowManager.LayoutParams params) {
            mView = view;
            mParams = params;
        }

        /**
         * Writes the field even when the view is detached, and pushes it to WindowManager only
         * while the view still has a parent, so an animation outliving hideFloat() just changes
         * the stored params.
         */
        public void setTranslationX(float x) {
            mParams.x = (int) x;
            if (mView != null
                    && mView.getParent() != null
                    && mParams != null) {
                mWindowManager.updateViewLayout(mView, mParams);
            }
        }

        public void setTranslationY(float y) {
            mParams.y = (int) y;
            if (mView != null
                    && mView.getParent() != null
                    && mParams != null) {
                mWindowManager.updateViewLayout(mView, mParams);
            }
        }

        /**
         * Used for dragging, where x and y change together and one updateViewLayout call per move
         * event is enough.
         */
        public void setTranslation(float x, float y) {
            mParams.x = (int) x;
            mParams.y = (int) y;
            if (mView != null
                    && mView.getParent() != null
                    && mParams != null) {
                mWindowManager.updateViewLayout(mView, mParams);
            }
        }

        public void setWidth(float width) {
            mParams.width = (int) width;
            if (mView != null
                    && mView.getParent() != null
                    && mParams != null) {
                mWindowManager.updateViewLayout(mView, mParams);
            }
        }

        public void setHeight(float height) {
            mParams.height = (int) height;
            if (mView != null && mView.getParent() != null && mParams != null) {
                mWindowManager.updateViewLayout(mView, mParams);
            }
        }
    }

    /**
     * Exposes the point's left and right margins as float setters under the property names
     * "leftMargin" and "rightMargin", used by the slide animations below API 21.
     */
    private class MarginLayoutAnimator {

        private View mView;

        public MarginLayoutAnimator(View view) {
            mView = view;
        }

        /**
         * The value is truncated to whole pixels, and the view must carry MarginLayoutParams,
         * which the cast requires.
         */
        public void setLeftMargin(float leftMargin) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            lp.leftMargin = (int) leftMargin;
            if (mView != null) {
                mView.setLayoutParams(lp);
            }
        }

        public void setRightMargin(float rightMargin) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mView.getLayoutParams();
            lp.rightMargin = (int) rightMargin;
            if (mView != null) {
                mView.setLayoutParams(lp);
            }
        }
    }

}
