/*
 * Shows saved login accounts in a popup list, one row per entry with a username and a delete
 * control. Deleting removes the account from UserDao by username and from the list, which is the
 * caller's own reference and not a copy. It then refreshes the rows and dismisses the popup once
 * no accounts remain.
 */
package im.yixin.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.services.bean.LoginHistoryBean;
import im.yixin.sdk.services.db.UserDao;

import java.util.List;

public class LoginHistoyAdapter extends BaseAdapter {

    private Context mContext;
    private List<LoginHistoryBean> mList;
    private UserDao mUserDao;
    private PopupWindow mPopupWindow;

    public LoginHistoyAdapter(Context context, List<LoginHistoryBean> list, UserDao dao, PopupWindow popupWindow) {
        mContext = context;
        mList = list;
        mUserDao = dao;
        mPopupWindow = popupWindow;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so every refresh rebuilds all
        // rows.
        View mView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "yixin_sdk_item_login_history"), null);
        TextView mTvAccout = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "sdk_user_accout_history"));
        TextView mTvDelete = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "sdk_delete_this_history"));
        mTvAccout.setText(mList.get(position).getUsername());
        // The click handler captures this row's position. After notifyDataSetChanged the rows are
        // rebuilt, so positions line up with the shortened list again.
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从数据库中删除一条账号信息
                mUserDao.delete(mList.get(position).getUsername());
                //从listview列表中删除
                mList.remove(mList.get(position));
                notifyDataSetChanged();
                /** 所有数据都删除完了，需要更新界面到最初状态*/
                if (mList.size() == 0) {
                    mPopupWindow.dismiss();
                }
            }
        });
        return mView;
    }
}
