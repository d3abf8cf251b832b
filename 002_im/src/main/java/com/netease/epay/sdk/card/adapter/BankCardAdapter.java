/*
 * Shows one list row per bank card with the bank name, a card-type description and the card's last
 * digits, and shows a check icon only on the row at selectedIndex. Each row is inflated once, and
 * its two child views are kept in a holder stored as the view's tag. Recycled rows reuse that
 * holder, so a later bind only resets the text and the icon.
 */
package com.netease.epay.sdk.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.card.R;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Card> cards;
    /**
     * Position of the checked row, starting at the first card; it is read only in getView, so a
     * change shows once the rows are bound again.
     */
    public int selectedIndex = 0;

    public BankCardAdapter(Context context, ArrayList<Card> cards) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cards = cards;
    }

    /**
     * For example, a card with tail 1234 gives the bank name, the type text from Card, then the
     * tail in parentheses after the Chinese "tail number" label; a null card gives an empty
     * string.
     */
    public String buildCardText(Card card) {
        if (card != null) {
            return card.bankName + " " + Card.getCardDesFromCardType(card.cardType) + " (尾号" + card.cardNoTail + ")";
        } else {
            return "";
        }
    }

    @Override
    public int getCount() {
        if (this.cards != null) {
            return this.cards.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end of the list returns null.
        if (this.cards != null && this.cards.size() > position) {
            return this.cards.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Card card = null;
        if (this.cards!=null) {
            card = this.cards.get(position);
        }
        // A null card entry returns the incoming view as it is, without binding anything.
        if (card == null) {
            return view;
        }
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.epaysdk_item_bank_card, null);
            holder.infoText = (TextView) view.findViewById(R.id.tv_item_cards_card_info);
            holder.checkedIcon = (ImageView) view.findViewById(R.id.iv_item_cards_checked);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final String text = buildCardText(card);
        holder.infoText.setText(text);
        // Visibility is set on every bind, so a recycled row cannot keep another row's check mark.
        if (selectedIndex==position){
            holder.checkedIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkedIcon.setVisibility(View.GONE);
        }
        return view;
    }


    class ViewHolder {
        public TextView infoText;//卡信息
        public ImageView checkedIcon;//选中提示点
    }

}
