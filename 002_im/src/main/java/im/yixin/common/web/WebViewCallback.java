/*
 * Callbacks a web page host implements for load progress, page title, loading dialog, error view
 * and closing.
 */
package im.yixin.common.web;

public interface WebViewCallback {

    void onProgressChange(final int newProgress);

    void onPageChange();

    void setTitle(final String title);

    void hideLoadingDialog();

    void showLoadingDialog();

    void finish();

    void removeNetErrorView();

    void showErrorView();
}
