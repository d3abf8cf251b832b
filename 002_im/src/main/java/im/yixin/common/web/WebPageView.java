/*
 * Native page hosting a JsBridge implements these callbacks for error, loading, title,
 * close-button, progress and page-change display.
 */
package im.yixin.common.web;

public interface WebPageView {
    void showErrorView();

    void showLoadingDialog();

    void hideLoadingDialog();

    void finish();

    void setCloseVisibility(boolean visible);

    void setTitle(String title);

    void removeNetErrorView();

    void onPageChange();

    void onProgressChange(int progress);
}
