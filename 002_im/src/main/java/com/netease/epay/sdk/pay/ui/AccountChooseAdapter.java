/*
 * Lists the pay accounts in PayData.switchAccountOrderDetail.payAccounts as rows with the masked
 * account id. In normal mode each row shows an arrow. In edit mode a row shows either a delete
 * icon, which calls the owning AccountListFragment with the row position, or a note that the
 * account cannot be deleted. The adapter keeps a reference to the shared list, so removals made
 * through it appear after notifyDataSetChanged, which setEditMode also calls.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.model.SwitchAccountOrderDetail;

import java.util.List;

public class AccountChooseAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Same list object as PayData.switchAccountOrderDetail.payAccounts, not a copy. Removals made
     * on that list change getCount and the rows here, but if the detail object is later replaced
     * this still points at the old list.
     */
    private List<SwitchAccountOrderDetail.RelatedAccount> accounts = null;
    private AccountListFragment listener;
    /**
     * When true, rows show delete controls or the cannot-delete note instead of the selection
     * arrow.
     */
    private boolean editMode;

    public SwitchAccountOrderDetail.RelatedAccount getAccount(int index) {
        return this.accounts.get(index);
    }

    /**
     * 构造函数，初始化账户数据
     */
    public AccountChooseAdapter(Context context, AccountListFragment listener) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // PayData.switchAccountOrderDetail must already be set, as ChangeAccountPayActivity does
        // after a successful detail load; otherwise this field access throws.
        accounts = PayData.switchAccountOrderDetail.payAccounts;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds every visible row so each one re-evaluates editMode.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AccountViewHolder accountView;
        // Only new rows are inflated and have their child views looked up; recycled rows take the
        // cached holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.epaysdk_view_account_choose_item, parent, false);
            accountView = new AccountViewHolder(convertView);
            convertView.setTag(accountView);
        } else {
            accountView = (AccountViewHolder) convertView.getTag();
        }
        // Recycled rows keep the visibility from their last bind, so all three extras are reset to
        // GONE first. For example, a row that showed the delete icon would otherwise show both the
        // icon and the arrow after edit mode is switched off.
        accountView.hideActions();
        accountView.titleText.setText(accounts.get(position).maskedPayAccountId);
        if(editMode) {
            if (!accounts.get(position).canDelete) {
                accountView.descText.setVisibility(View.VISIBLE);
                accountView.descText.setText("当前账号不可删除");
            } else {
                accountView.deleteView.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so the captured position always matches
                // the data just bound to this row.
                accountView.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.deleteAccount(position);
                    }
                });
            }
        } else {
            accountView.arrowView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the four child views of one inflated row so getView does not search for them again.
     */
    private class AccountViewHolder {
        public TextView titleText;
        public ImageView arrowView;
        public ImageView deleteView;
        public TextView descText;
        public AccountViewHolder(View convertView) {
            titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            arrowView = (ImageView) convertView.findViewById(R.id.ivArrow);
            deleteView = (ImageView) convertView.findViewById(R.id.ivDelete);
            descText = (TextView) convertView.findViewById(R.id.tvDesc);
        }
        public void hideActions() {
            arrowView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
        }
    }
}
