/*
 * A vertical form whose rows are described by InputItems. Callers add items by type, inflate()
 * turns each item into an InputItemLayout and links the two, and bindButton then ties the typed
 * rows to the button.
 */
package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.util.EditBindButtonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A card form built from typed rows: add the rows, inflate, then bind the button.
 */
public class InputLayout extends LinearLayout {
    /**
     * The order of this list is the on-screen order of the rows.
     */
    private final List<InputItem> items = new ArrayList<>();

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void clear() {
        items.clear();
        removeAllViews();
    }

    public InputItem createItem(int type) {
        return new InputItem(type);
    }

    public void add(InputItem item) {
        items.add(item);
    }

    public void add(int type) {
        add(createItem(type));
    }

    /**
     * Returns the first item of that type, or null if none was added.
     */
    public InputItem getItem(int type) {
        for (InputItem item : items) {
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Old views are removed first so a second inflate does not duplicate rows. Each row starts
     * with the item's cached content.
     */
    public void inflate() {
        removeAllViews();
        for (InputItem item : items) {
            InputItemLayout layout = new InputItemLayout(getContext(), null);
            layout.setHint(item.getHint());
            layout.setContent(item.cacheContent);
            if (item.listener != null) {
                // A row with a listener cannot take focus, so a tap runs the listener instead of
                // opening the keyboard.
                layout.getEditText().setFocusable(false);
                layout.getEditText().setOnClickListener(item.listener);
            }
            item.layout = layout;
            addView(layout);
        }
    }

    /** Typed rows must be filled before the button is enabled. */
    public void bindButton(EditBindButtonUtil util) {
        // inflate must have run first, because item.layout is set there. Rows chosen by a click
        // are left out.
        for (InputItem item : items) {
            if (item.listener == null) {
                item.layout.bindButton(util);
            }
        }
    }
}
