/*
 * Shows the discount groups from DiscountGroupItem.getGroupList() as an expandable list. Each
 * group with hasChild expands to every red paper in PayData.payInfo.hongbaoInfo.hongbaos. The
 * chosen group is tracked twice, by selectedIndex and by each item's isMark flag. The constructor
 * takes the first marked group, and selectGroup moves the mark when a usable group's icon is
 * tapped. Group rows expand and collapse themselves through the ExpandableListView passed in.
 * Child rows are display-only and styled by each red paper's own isMark. getGroup and getChild
 * return null, so the rows read the lists directly.
 */
package com.netease.epay.sdk.pay.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.netease.epay.sdk.base.model.RedPaper;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.model.DiscountGroupItem;

import java.util.ArrayList;

public class DiscountListAdapter extends BaseExpandableListAdapter {

    private ArrayList<DiscountGroupItem> groupList;
    /**
     * Stays -1 when no group is marked; otherwise it is the index of the marked group.
     */
    int selectedIndex = -1;

    private ExpandableListView expandableListView;

    public DiscountListAdapter(ExpandableListView expandableListView) {
        this.expandableListView = expandableListView;
        this.groupList = DiscountGroupItem.getGroupList();
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).isMark) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Tapping an unusable group changes no marks but still triggers a redraw. Example: with two
     * usable groups and group 0 marked, selectGroup(1) sets selectedIndex to 1 and the isMark
     * flags to false, true.
     */
    private void selectGroup(int groupPosition) {
        if (groupList.get(groupPosition).isUseable) {
            selectedIndex = groupPosition;
            for (int i = 0; i < getGroupCount(); i++) {
                groupList.get(i).isMark = (i == groupPosition);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group with hasChild reports the same count, the size of the whole hongbao list;
        // other groups have no children.
        return groupList.get(groupPosition).hasChild ? PayData.payInfo.hongbaoInfo.hongbaos.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, which hasStableIds declares stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        DiscountGroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.epaysdk_view_discount_parent, null, false);
            holder = new DiscountGroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DiscountGroupViewHolder) convertView.getTag();
        }
        DiscountGroupItem groupItem = groupList.get(groupPosition);

        // Unusable groups get the disabled icon, a grey line and 0.8 alpha text, so the row reads
        // as inactive.
        holder.redPaperView.setBackgroundResource(groupItem.isUseable ? R.drawable.epaysdk_icon_redpaper :
                R.drawable.epaysdk_icon_redpaper_disable);

        // The margin is applied only when the icon sits in a FrameLayout. The first group gets no
        // top margin and each later group gets 10dp.
        if (holder.redPaperView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.redPaperView.getLayoutParams();
            params.topMargin = groupPosition == 0 ? 0 : UiUtil.dp2px(parent.getContext(), 10);
            holder.redPaperView.setLayoutParams(params);
        }

        // Listeners are set again on every bind because recycled views keep the previous row's
        // listener and position.
        holder.redPaperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGroup(groupPosition);
            }
        });

        holder.lineView.setBackgroundColor(groupItem.isUseable ? 0xFFF3CFCF : 0xFFCCCCCC);
        holder.tvName.setText(groupItem.name);
        holder.tvName.setAlpha(groupItem.isUseable ? 1.f : 0.8f);

        holder.tvTag.setVisibility(TextUtils.isEmpty(groupItem.tag)?View.GONE:View.VISIBLE);
        holder.tvTag.setText(groupItem.tag);

        holder.tvExpand.setVisibility(groupItem.isNeedExpand ? View.VISIBLE : View.GONE);
        // The label reads "collapse" while the group is expanded and "expand" otherwise.
        holder.tvExpand.setText((isExpanded) ? parent.getContext().getResources().getString(R.string.epaysdk_collapse) : parent.getContext().getResources().getString(R.string.epaysdk_expand));
        holder.tvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == expandableListView)
                    return;
                // isExpanded is the state captured when this row was bound, so the tap flips that
                // state.
                if (isExpanded) {
                    expandableListView.collapseGroup(groupPosition);
                } else {
                    expandableListView.expandGroup(groupPosition);
                }
            }
        });

        holder.chooseView.setBackgroundResource(groupItem.isMark ? R.drawable.epaysdk_icon_choose :
                R.drawable.epaysdk_icon_not_choose);

        SpannableString spannableString = new SpannableString(groupItem.amount);
        // Amounts starting with the full-width yuan sign show the sign at 10dip and the digits at
        // 15dip. Example: "￥5" gives "￥" at 10dip and "5" at 15dip. Any other text is 15dip
        // throughout.
        if (groupItem.amount.startsWith("￥")) {
            spannableString.setSpan(new AbsoluteSizeSpan(10 , true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(15, true), 1, groupItem.amount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannableString.setSpan(new AbsoluteSizeSpan(15 , true), 0, groupItem.amount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        holder.tvAmount.setText(spannableString);
        holder.tvMsg.setAlpha(groupItem.isUseable ? 1.f : 0.8f);
        holder.tvMsg.setText(groupItem.msg);

        // An empty deadline hides the row rather than leaving a blank line.
        if (TextUtils.isEmpty(groupItem.deadline)) {
            holder.tvDeadline.setVisibility(View.GONE);
        } else {
            holder.tvDeadline.setVisibility(View.VISIBLE);
            holder.tvDeadline.setAlpha(groupItem.isUseable ? 1.f : 0.8f);
            holder.tvDeadline.setText(groupItem.deadline);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RedPaperViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.epaysdk_item_redpaper, null);
            holder = new RedPaperViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RedPaperViewHolder) convertView.getTag();
        }

        // childPosition indexes the shared hongbao list directly and groupPosition is unused, so
        // every expanded group shows the same red papers.
        RedPaper redPaper = PayData.payInfo.hongbaoInfo.hongbaos.get(childPosition);
        boolean isMark = redPaper.isMark;
        convertView.setBackgroundColor(isMark ? 0xFFFFFCFC : 0xFFF3F3F3);
        // The top divider appears only where an unmarked red paper follows a marked one. Example:
        // marks [true, false] give child 1 a divider and child 0 none.
        if (childPosition != 0 && !isMark && PayData.payInfo.hongbaoInfo.hongbaos.get(childPosition - 1).isMark) {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.topDivider.setBackgroundColor(0xFFCCCCCC);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
        // The bottom divider closes only the last child. It is pink under a marked red paper and
        // grey otherwise, matching the side lines.
        holder.bottomDivider.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        holder.bottomDivider.setBackgroundColor(isMark ? 0xFFF3CFCF : 0xFFCCCCCC);

        holder.leftLine.setBackgroundColor(isMark ? 0xFFF3CFCF : 0xFFCCCCCC);
        holder.rightLine.setBackgroundColor(isMark ? 0xFFF3CFCF : 0xFFCCCCCC);
        holder.centerLine.setBackgroundColor(isMark ? 0xFFF3CFCF : 0xFFCCCCCC);

        // The same full-width yuan sign used for group amounts is prefixed here. The span sizes
        // match the group row: 10dip sign, 15dip amount.
        SpannableString spannableString = new SpannableString("\uffe5" + redPaper.hongbaoAmount);
        spannableString.setSpan(new AbsoluteSizeSpan(10 , true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tvAmount.setText(spannableString);
        holder.tvAmount.setAlpha(isMark ? 1.f : 0.8f);
        holder.tvDeadline.setText(redPaper.deadline);
        holder.tvDeadline.setAlpha(isMark ? 1.f : 0.8f);

        holder.tvMsg.setText(redPaper.msg);
        holder.tvMsg.setAlpha(isMark ? 1.f : 0.8f);
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take no selection; the choice is made only through a group's icon.
        return false;
    }

}
