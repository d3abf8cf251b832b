/*
 * Implements WebPageView with empty bodies, so it can be passed wherever a page view is required
 * while title, progress, loading, close button and error updates are ignored.
 */
package im.yixin.common.web;

/**
 * 空回调
 */
public class EmptyWebViewCallback implements WebPageView {
    @Override
    public void setTitle(String title) {

    }
    @Override
    public void setCloseVisibility(boolean visiable) {

    }

    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void hideLoadingDialog() {

    }

    @Override
    public void finish() {

    }

    @Override
    public void onProgressChange(int process) {

    }

    @Override
    public void onPageChange() {

    }

    @Override
    public void showErrorView() {

    }

    @Override
    public void removeNetErrorView() {

    }
}
