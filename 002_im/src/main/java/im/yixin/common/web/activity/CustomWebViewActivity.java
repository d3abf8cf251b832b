/*
 * Hosts a WebView page inside a container sized from the start URL's `sdkFrameSize` query
 * parameter, and loads that URL once the network is available. When the network is down, a
 * full-screen white overlay is shown, and tapping it retries the load. A JsBridge is built over
 * the WebView and this activity; the bridge reports page, progress and loading events back through
 * the WebPageView methods and decides title-bar visibility and back handling. A custom
 * WebChromeClient opens a chooser offering the gallery and, when possible, the camera;
 * onActivityResult delivers the picked or captured image back to the page. Lifecycle callbacks
 * forward visibility to the bridge, and onDestroy detaches and destroys the WebView.
 */
package im.yixin.common.web.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import im.yixin.common.dialog.EasyProgressDialog;
import im.yixin.common.image.ImageUtil;
import im.yixin.common.log.Logger;
import im.yixin.common.util.NetworkUtil;
import im.yixin.common.util.ScreenUtil;
import im.yixin.common.web.JsBridge;
import im.yixin.common.web.UrlSchemeInterceptor;
import im.yixin.common.web.WebPageView;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomWebViewActivity extends BaseActivity implements OnClickListener, WebPageView {
    public static final String EXTRA_LOAD_URL = "load_url";
    public static final String EXTRA_CLOSE_VISIBILITY = "close_visibility";
    /**
     * Set once the first load has been attempted; after that, handleLoadUrl(true) reloads the
     * current page instead of loading firstUrl again.
     */
    protected boolean isUrlLoaded = false;
    private EasyProgressDialog dialog = null;
    private JsBridge handler;
    private String firstUrl;
    @ViewId(R2.id.container)
    private View container;
    @ViewId(R2.id.yx_game_sdk_webview)
    protected WebView webview;
    @ViewId(R2.id.yx_game_sdk_float_title_bar)
    private View mTitleBar;
    @ViewId(R2.id.btn_game_sdk_back)
    private View mBack;
    @ViewId(R2.id.float_title_bar_text)
    private TextView mTitleBarText;
    @ViewId(R2.id.yx_game_sdk_close)
    private View mClose;
    @ViewId(R2.id.yx_game_sdk_webview_content_progress)
    private ProgressBar mProgressBar;
    private View root;
    private RelativeLayout netErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the intent carries no `load_url` extra; loadUrl then does nothing.
        firstUrl = getIntent().getStringExtra(EXTRA_LOAD_URL);
        resetContainerSize(firstUrl);
        initViews();
        initWebView();
        // The close button is hidden only when the extras exist and explicitly set
        // `close_visibility` to false; no extras, or a missing key, shows it.
        setCloseVisibility(getIntent().getExtras() == null || getIntent().getExtras().getBoolean(EXTRA_CLOSE_VISIBILITY, true));
    }


    /**
     * Without `sdkFrameSize` the activity is locked to portrait and the container keeps its layout
     * size. A value such as `360x640_640x360` uses the part before `_` in portrait and the part
     * after it in landscape, each read as width x height in dp. A part without an `x` leaves the
     * size unchanged.
     */
    private void resetContainerSize(String url) {
        Uri uri = Uri.parse(url);
        String size = uri.getQueryParameter("sdkFrameSize");
        if (TextUtils.isEmpty(size)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        // With a frame size given, orientation follows the activity underneath instead of being
        // forced.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        String[] countryCodes = size.split("_");
        String current = ScreenUtil.isPortrait() ? countryCodes[0] : countryCodes[1];
        String[] mDimen = current.split("x");
        if (mDimen.length < 2) {
            return;
        }
        int containerWidth = ScreenUtil.dipToPx(Integer.parseInt(mDimen[0]));
        int containerHeight = ScreenUtil.dipToPx(Integer.parseInt(mDimen[1]));
        int screenWidth = ScreenUtil.getDisplayWidth(PluginHost.getHostContext());
        int screenHeight = ScreenUtil.getDisplayHeight(PluginHost.getHostContext());
        // An oversized dimension is cut to the screen size minus 100 px, not to the full screen;
        // for example, 2000 px wanted on a 1080 px wide display gives 980 px.
        containerWidth = containerWidth > screenWidth ? screenWidth - 100 : containerWidth;
        containerHeight = containerHeight > screenHeight ? screenHeight - 100 : containerHeight;
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = containerWidth;
        layoutParams.height = containerHeight;
        container.setLayoutParams(layoutParams);
    }

    @Override
    public void setTitle(String title) {
        // Titles are dropped while the title bar is hidden; updateTitleBar alone decides that
        // visibility.
        if (mTitleBar.getVisibility() != View.VISIBLE) {
            return;
        }
        mTitleBarText.setText(title);
        mTitleBarText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCloseVisibility(boolean visibility) {
        if (mClose != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does
            // not shift.
            mClose.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void initViews() {
        // The window content frame; the network error overlay is added to and removed from it.
        root = findViewById(android.R.id.content);
        if (mClose != null) {
            mClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (mBack != null) {
            mBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes through onBackPressed, so the bridge and the URL scheme interceptor
                    // get the same first chance as with the hardware back key.
                    onBackPressed();
                }
            });
        }
        // Uses the WebView field, so view injection must already have happened when initViews
        // runs.
        HubbleTracker.getInstance().enableWebViewTracking(webview, true);
    }


    /**
     * Request code for the single-Uri upload callback `mUploadMessage`; INPUT_FILE_REQUEST_CODE
     * serves the Uri[] flow started by onShowFileChooser.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    private ValueCallback<Uri> mUploadMessage;

    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Path of the pending camera capture; onShowFileChooser stores it with a `file:` prefix so
     * onActivityResult can parse it straight into a Uri.
     */
    private String mCameraPhotoPath;
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    /**
     * The name is a timestamp-based prefix, and createTempFile appends unique digits and `.jpg`,
     * so repeated captures do not collide. The folder is created on demand. The absolute path is
     * recorded here, but the caller then overwrites it with the `file:` form.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File mkDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/alex_test/");
        if (!mkDir.exists()) {
            mkDir.mkdirs();
        }
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                mkDir      /* directory */
        );

        mCameraPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result != null) {
                String filePath = ImageUtil.getPathFromUri(this, result);
                if (!TextUtils.isEmpty(filePath)) {
                    result = Uri.parse("file:///" + filePath);
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A capture written to EXTRA_OUTPUT comes back without data, so the path
                // recorded when the chooser was opened is used.
                if (intent == null || intent.getData() == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        Logger.debug(CustomWebViewActivity.class, "camera_photo_path:"+ mCameraPhotoPath);
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    Logger.debug(CustomWebViewActivity.class, "camera_dataString:"+ dataString);
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // Clearing after delivery means a later result for this request code without a waiting
            // callback falls through to super.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    protected void initWebView() {
        WebChromeClient client = new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is completed with null before
                // being replaced, so the page is not left waiting forever.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only when some activity can handle capture, and it
                // is dropped again below if the target file could not be created.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Logger.error(CustomWebViewActivity.class, "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // This `file:` form is what onActivityResult parses when the capture
                        // returns no data.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                // Returning true tells the WebView that this code owns the chooser and will call
                // filePathCallback itself.
                return true;
            }
        };
        // The bridge gets this activity both as the host and as the WebPageView receiving page
        // callbacks, together with the chooser-aware chrome client.
        handler = new JsBridge(this, webview, this,client,null);
        // false: this is the first load, not a reload.
        handleLoadUrl(false);
    }

    @Override
    public int layout() {
        return R.layout.layout_webview;
    }

    /**
     * Used by the error overlay tap: reloads if a load was already attempted, otherwise performs
     * the first load.
     */
    protected void handleLoadUrl() {
        handleLoadUrl(true);
    }

    /**
     * @param reload 是否已经初始化后再加载链接
     */
    public final void handleLoadUrl(boolean reload) {
        // Offline: show the error overlay. Online and never loaded: mark as loaded and load
        // firstUrl. Online, already loaded and reload is true: remove the overlay and reload.
        // Already loaded with reload false: nothing happens.
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (isUrlLoaded) {// 已经初始化后加载
                if (reload) {
                    removeNetErrorView();
                    webview.reload();
                }
            } else {// 初始化并加载
                if (webview == null) {
                    return;
                }
                // Set before loadUrl, so even if loadUrl skips an empty or non-http URL, later
                // calls reload instead of retrying the first load.
                isUrlLoaded = true;
                removeNetErrorView();
                loadUrl();
            }
        } else {
            showErrorView();
        }
    }

    /**
     * 加载URL
     */
    public void loadUrl() {
        // Checked again because loadUrl is public and can be called without going through
        // handleLoadUrl.
        if (!NetworkUtil.isNetworkAvailable(this)) {//判断网络连接
            showErrorView();
            return;
        }

        if (getIntent() == null) {
            return;
        }
        String url = firstUrl;
        Logger.debug(CustomWebViewActivity.class, "url:" + url);
        if (TextUtils.isEmpty(firstUrl)) {
            return;
        }
        // Only http and https URLs are loaded; any other scheme is ignored without feedback.
        if (firstUrl.startsWith("http:") || firstUrl.startsWith("https:")) {
            webview.loadUrl(firstUrl);
        }
    }

    /**
     * The overlay is built once and reused. Null is returned while the activity is finishing, so
     * nothing is added to a closing window.
     */
    private View getNetErrorView() {
        if (isFinishing()) {
            return null;
        }
        if (netErrorView == null) {
            netErrorView = new RelativeLayout(this);
            netErrorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            netErrorView.setBackgroundColor(Color.WHITE);

            // 创建一个TextView，在RelativeLayout的中间
            TextView textView = new TextView(this);
            textView.setText("网络连接失败触摸屏幕重新加载");
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            LayoutParams textlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(textlp);
            netErrorView.addView(textView);

            // 注册netErrorView，使它显示的时候能占领事件，收到点击网页重新加载事件
            netErrorView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleLoadUrl();
                }
            });
        }
        netErrorView.setVisibility(View.VISIBLE);
        return netErrorView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bridge is told whenever the page becomes visible or hidden with the activity.
        handler.notifyVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.notifyVisibilityChanged(false);
    }

    @Override
    public void onDestroy() {
        // The overlay is removed and the WebView is detached from its parent before destroy. The
        // clients are cleared so no callbacks arrive afterwards. The field is nulled, so later
        // null checks (handleLoadUrl) skip it.
        super.onDestroy();
        handler.clearPendingLoadError();
        removeNetErrorView();
        if (webview != null) {
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null) {
                parent.removeView(webview);
            }
            webview.setWebViewClient(null);
            webview.setWebChromeClient(null);
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }
    }

    @Override
    public void onBackPressed() {
        removeNetErrorView();
        // Back is consumed first by the bridge when it reports a selection, then by the scheme
        // interceptor for the current URL; only otherwise does the default action close the
        // activity.
        if (handler.isSelected()) {
            return;
        }
        boolean handle = UrlSchemeInterceptor.interceptUrl(this, webview.getUrl());
        if (handle) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showErrorView() {
        hideLoadingDialog();
        if (root == null || !(root instanceof ViewGroup)) {
            return;
        }

        // The cached overlay must leave its old parent before addView, since Android throws when
        // adding a view that already has a parent.
        removeNetErrorView();

        View errView = getNetErrorView();
        if (errView == null) {
            return;
        }

        ((ViewGroup) root).addView(errView);
        // Forces a redraw so the newly added overlay appears at once.
        root.postInvalidate();
    }

    @Override
    public void removeNetErrorView() {
        if (netErrorView != null && root instanceof ViewGroup) {
            ((ViewGroup) root).removeView(netErrorView);
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showLoadingDialog() {
        updateTitleBar();
        if (dialog == null) {
            dialog = new EasyProgressDialog(this, "加载中...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void updateTitleBar() {
        // The title bar shows only for URLs the bridge allows; otherwise it is GONE and setTitle
        // ignores titles.
        mTitleBar.setVisibility(handler.isUrlAllowed(webview.getUrl()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageChange() {
        updateTitleBar();
    }

    @Override
    public void onProgressChange(int newProgress) {
        // setTitle runs before updateTitleBar, so it acts on the bar visibility set by the
        // previous update. At 100 the progress bar is hidden; below that it shows the value.
        if (newProgress == 100) {
            setTitle(webview.getTitle());
            updateTitleBar();
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }
}
