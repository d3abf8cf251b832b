/*
 * Lists the pay accounts in PayData.switchAccountOrderDetail.payAccounts through
 * AccountChooseAdapter. The user can pick an account, delete accounts in edit mode, or use a
 * footer row to log in to another account. The title bar's right text works as an edit/done
 * toggle. Entering edit mode switches the adapter and detaches the footer, and leaving it restores
 * both. Item clicks and deleteAccount both index the same payAccounts list. Selection, deletion,
 * login and the order page are handled by ChangeAccountPayActivity, which getActivity() is cast
 * to.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.model.SwitchAccountOrderDetail;

import org.json.JSONObject;

/**
 * 用户已绑定的账户列表页
 */

public class AccountListFragment extends SdkFragment {
    private ListView accountList;
    private FragmentTitleBar.TextIcon editButton;
    private RelativeLayout rootLayout;
    /**
     * Built once by addFooter and reused each time it is attached again; null until the first
     * addFooter call.
     */
    private View footerView;

    /**
     * Created in onCreateView; the edit toggle and deleteAccount both call into it, so neither
     * works before the view exists.
     */
    private AccountChooseAdapter accountAdapter;

    /**
     * Does nothing before the footer has been built. Otherwise it asks the list to drop the
     * footer; a footer not currently attached is simply not found.
     */
    private void removeFooter() {
        if (footerView != null) {
            accountList.removeFooterView(footerView);
        }
    }

    /**
     * Builds the "log in to another account" row lazily, then attaches it. Callers pair this with
     * removeFooter (edit toggle, onDestroyView) so the same view is attached at most once per
     * list.
     */
    private void addFooter() {
        if (footerView == null) {
            PayChoiceItemView v = new PayChoiceItemView(getContext(), null);
            v.setEnabled(true);
            v.setTitle(getString(R.string.epaysdk_login_other_account));
            // Resource id 0 makes PayChoiceItemView hide its icon, so the footer shows only the
            // title and the enabled-state arrow.
            v.setImageResource(0);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ChangeAccountPayActivity)getActivity()).openLoginPage(AccountListFragment.this, null);
                }
            });
            footerView = v;
        }
        accountList.addFooterView(footerView, null, true);
    }

    /**
     * The index points into PayData.switchAccountOrderDetail.payAccounts, the same list the item click
     * reads. On success the activity removes that entry and the adapter redraws.
     */
    public void deleteAccount(final int index) {
        // The request body carries only the payAccountId of the entry at index; index must be a
        // valid position in payAccounts.
        JSONObject jsonObject = (new JsonBuilder()).build();
        LogicUtil.jsonPut(jsonObject, "payAccountId", PayData.switchAccountOrderDetail.payAccounts.get(index).payAccountId);
        HttpClient.startRequest("delete_relate_pay_account.htm", jsonObject, false, getActivity(), new NetCallback() {

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // Retcode 024081 skips the default failure handling and is forwarded as a
                // BaseEvent to the controller registered as "pay", if one exists. Every other
                // failure falls through to the default handling.
                if (TextUtils.equals(response.retcode, "024081")) {
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response.retcode, response.retdesc));
                    }
                } else {
                    super.onUnhandledFail(activity, response);
                }
            }

            @Override
            public void success(FragmentActivity activity, Object data) {
                ((ChangeAccountPayActivity)getActivity()).removePayAccount(index);
                ToastUtil.show(getActivity(), getString(R.string.epaysdk_delete_succeed));
                accountAdapter.notifyDataSetChanged();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_pay_selector, null);
        FragmentTitleBar titleBar = (FragmentTitleBar) v.findViewById(R.id.ftb);
        titleBar.setTitle(getString(R.string.epaysdk_choose_account));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside ChangeAccountPayActivity there is no order page to return to, so back
                // simply dismisses the fragment.
                if (getActivity() instanceof ChangeAccountPayActivity) {
                    ((ChangeAccountPayActivity) getActivity()).showOrderFragment();
                } else {
                    dismiss();
                }
            }
        });
        rootLayout = (RelativeLayout) v.findViewById(R.id.rlContentRoot);
        editButton = titleBar.getRightText();
        editButton.show();
        // Grey #444444 marks normal mode and blue #006CFF marks edit mode; the toggle below swaps
        // them together with the text.
        editButton.setTextColor(Color.parseColor("#444444"));
        editButton.setText(R.string.epaysdk_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the only record of the mode: "edit" means normal mode and
                // "complete" means edit mode. Example: a tap in normal mode sets the text to
                // "complete", turns on adapter edit mode and detaches the footer. The login row
                // then cannot be reached while editing.
                if (TextUtils.equals(editButton.getText(), getString(R.string.epaysdk_edit))) {
                    editButton.setText(R.string.epaysdk_complete);
                    editButton.setTextColor(Color.parseColor("#006CFF"));
                    accountAdapter.setEditMode(true);
                    removeFooter();
                } else if (TextUtils.equals(editButton.getText(), getString(R.string.epaysdk_complete))) {
                    editButton.setText(R.string.epaysdk_edit);
                    editButton.setTextColor(Color.parseColor("#444444"));
                    accountAdapter.setEditMode(false);
                    addFooter();
                }
            }
        });
        accountList = (ListView) v.findViewById(R.id.lv_payments_list);
        // The footer is attached before setAdapter; older platform versions require addFooterView
        // to come first.
        addFooter();
        accountAdapter = new AccountChooseAdapter(getActivity(), this);
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long id) {
                // In edit mode item taps are ignored. Otherwise the list position is used directly
                // as the payAccounts index.
                if (!TextUtils.equals(editButton.getText(), getString(R.string.epaysdk_complete))) {
                    SwitchAccountOrderDetail.RelatedAccount account = PayData.switchAccountOrderDetail.payAccounts.get(position);
                    ((ChangeAccountPayActivity)getActivity()).onAccountSelected(AccountListFragment.this, account);
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The footerView instance outlives the view hierarchy. Detaching it here lets a recreated
        // ListView attach it again in onCreateView.
        if (footerView != null) {
            accountList.removeFooterView(footerView);
        }
    }

}
