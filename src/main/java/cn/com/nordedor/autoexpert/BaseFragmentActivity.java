package cn.com.nordedor.autoexpert;

import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

/**
 * Base of the secondary pages: swipe-to-close and the failed-network view from
 * SubPageFragmentActivity, plus a loading view.
 */
public class BaseFragmentActivity extends SubPageFragmentActivity {
    private CustomProgressDialog mLoadingDialog = null;

    /**
     * @param touchable true: Back (or a touch outside) may close the loading view
     */
    public void showLoadingView(boolean touchable) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new CustomProgressDialog(this);
        }
        mLoadingDialog.setTouchAble(touchable);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /** Safe to call when nothing is showing, also from request callbacks after onDestroy. */
    public void dismissLoadingView() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public boolean isShowingLoadingView() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingView();
        super.onDestroy();
    }
}
