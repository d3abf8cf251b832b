/*
 * Lists the logged-in user's small accounts from the stored login data and lets the user log in as
 * one. Picking a row reports a login built from that account to the SDK listener, saves its token
 * as the session, and closes the SDK login dialog and this screen. The explain and add buttons
 * open DialogUtils dialogs, and a successful add response is put at the top of the list the
 * adapter shows.
 */
package im.yixin.sdk.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.DialogUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.services.bean.AddSmallNumBean;
import im.yixin.sdk.services.bean.LoginData;
import im.yixin.sdk.services.bean.SmallAccounts;
import im.yixin.sdk.services.bean.YxLogincallBack;
import im.yixin.sdk.ui.base.BaseActivity;

import java.util.List;

public class SmallNumberActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SmallNumberActivity";
    private ListView mSdkSmallList;
    private TextView mSdkAddSmall;
    private TextView mSmallAccountExplain;
    private LoginData mData;
    private MyAdapter mAdapter;
    private TextView mUserAccount;
    private Dialog mDialog;
    private RelativeLayout mToBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreateView(ResourceUtils.getLayoutId(this,"yixin_sdk_activity_small_plus"));
    }

    @Override
    protected void findWidgets() {
        mSdkSmallList = (ListView) findView(ResourceUtils.getId(SmallNumberActivity.this,"yixin_sdk_small_list"));
        mSdkAddSmall = (TextView) findView(ResourceUtils.getId(SmallNumberActivity.this,"yixin_sdk_add_small"));
        mUserAccount = (TextView) findView(ResourceUtils.getId(SmallNumberActivity.this,"yixin_user_account"));
        mSmallAccountExplain = (TextView) findView(ResourceUtils.getId(SmallNumberActivity.this,"yixin_small_account_explain"));
        mToBack = (RelativeLayout) findView(ResourceUtils.getId(SmallNumberActivity.this,"yixin_to_back"));


        // position indexes mData.getSmallAccounts() directly. This works because the adapter holds
        // that same list object, so rows and entries line up even after refreshAddAccount inserts
        // at 0.
        mSdkSmallList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                YxLogincallBack callBack = new YxLogincallBack();
                callBack.setUserId(mData.getSmallAccounts().get(position).getSmallAccountId());
                callBack.setToken(mData.getSmallAccounts().get(position).getToken());
                callBack.setUserName(mData.getSmallAccounts().get(position).getSmallAccountName());
                // Birthday comes from the main login data and the authenticated flag from the
                // session, not from the chosen small account.
                callBack.setBirthday(mData.getBirthday());
                callBack.isAuthenticated = SessionUtils.isRealFlag();
               YxSdk.getInstance().getSdkEventListener().onLoginSuccess(callBack);
                SessionUtils.putSession(mData.getSmallAccounts().get(position).getToken());
                // The SDK's dialog reference is set to null after dismissing, so later checks of
                // getLoginRegisterDialog see null.
                if(YxSdk.getInstance().getLoginRegisterDialog() != null){
                    YxSdk.getInstance().getLoginRegisterDialog().dismiss();
                    YxSdk.getInstance().setLoginRegisterDialog(null);
                }
                finish();
            }
        });

    }

    @Override
    protected void initListener() {
        super.initListener();
        mSmallAccountExplain.setOnClickListener(this);
        mSdkAddSmall.setOnClickListener(this);
        mToBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initComponent() {
        super.initComponent();
         // The stored login JSON must parse to a LoginData with a non-null small-account list, or
         // the adapter's getCount throws. The adapter keeps that list itself, which is what lets
         // refreshAddAccount update the view.
         mData = new Gson().fromJson(SessionUtils.getLoginData(), LoginData.class);
         mAdapter = new MyAdapter(mData.getSmallAccounts());
         mSdkSmallList.setAdapter(mAdapter);
         mUserAccount.setText(SessionUtils.getUserAccount());
        Log.d("SmallNumberActivity", "initComponent() called");
    }

    @Override
    protected void asyncRetrive() {
        super.asyncRetrive();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, and the null checks cover clicks before findWidgets has bound
        // the fields.
        if(mSmallAccountExplain != null && v.getId() == mSmallAccountExplain.getId()){
            DialogUtils.showSmallNumExplain(this);
        }else if(mSdkAddSmall != null && v.getId() == mSdkAddSmall.getId()){
            // The add dialog is kept so that refreshAddAccount can dismiss it after a successful
            // add.
            mDialog = DialogUtils.addSmallNum(this);
        }
    }

    private void refreshAddAccount(AddSmallNumBean addSmallNumBean) {
        // Only code "1" adds the account, at index 0 so it is listed first. mDialog must already
        // be set by the add button, or dismiss throws.
        if("1".equals(addSmallNumBean.getCode())){
            SmallAccounts smallAccounts = new SmallAccounts();
            smallAccounts.setSmallAccountId(addSmallNumBean.getData().getAmallAccountId());
            smallAccounts.setSmallAccountName(addSmallNumBean.getData().getSmallAccountName());
            smallAccounts.setToken(addSmallNumBean.getData().getToken());
            mData.getSmallAccounts().add(0,smallAccounts);
            mAdapter.notifyDataSetChanged();
            mDialog.dismiss();
        }
    }

    class MyAdapter extends BaseAdapter {


        List<SmallAccounts> smallAccounts;
        public MyAdapter(List<SmallAccounts> smallAccounts)
        {
            this.smallAccounts = smallAccounts;
        }

        @Override
        public int getCount() {
            return smallAccounts.size();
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
            // A new row is inflated on every call without reusing convertView, and only the
            // account name is filled in.
            View view = View.inflate(SmallNumberActivity.this,ResourceUtils.getLayoutId(SmallNumberActivity.this,"yixin_sdk_item_small_number"),null);
            TextView textView = (TextView) view.findViewById(ResourceUtils.getId(SmallNumberActivity.this,"yixin_sdk_small_num_name"));
            textView.setText(smallAccounts.get(position).getSmallAccountName());
            return view;
        }
    }
}
