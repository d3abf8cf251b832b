/*
 * Provides an email field that suggests complete addresses by joining what the user typed with
 * each suffix in AuthHelper.emailSuffixes. The constructors store the context and install an
 * EmailAdapter seeded with those suffixes. Each edit runs the adapter's filter, which builds the
 * suggestion strings on a worker thread. publishResults then swaps the suggestions into the
 * adapter on the UI thread. getView inflates each row from the item layout and shows the string at
 * that position.
 */
package im.yixin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import im.yixin.common.util.ViewUtil;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.activity.AuthHelper;

import java.util.ArrayList;
import java.util.List;

public class EmailAutoCompleteTextView extends AutoCompleteTextView  {
    /**
     * Kept so that setupAdapter and the adapter's getView can inflate rows with it.
     */
    private Context context = null;

    public EmailAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before setupAdapter, which passes this context to the adapter.
        this.context = context;
        setupAdapter();
    }

    /** 配置自动补齐适配器 */
    private void setupAdapter() {
        // Seeds the adapter with the bare suffixes, so the list is not empty before the first
        // filtering pass.
        ArrayList<String> items = new ArrayList<String>();
        for (String suffix : AuthHelper.emailSuffixes) {
            items.add(suffix);
        }
        EmailAdapter adapter = new EmailAdapter(context,R.layout.email_auto_complete_item, items);
        setAdapter(adapter);
        // Filtering starts once the field holds a single character, instead of the framework's
        // default minimum.
        setThreshold(1);
    }

    /** 自动补齐EMail适配器 */
    public class EmailAdapter extends ArrayAdapter<String> {
        private int layoutRes;
        private List<String> items;
        private List<String> filteredItems;
        public EmailAdapter(Context context, int textViewResourceId, List<String> itemsList) {
            super(context, textViewResourceId, itemsList);
            this.items = itemsList;
            filteredItems = new ArrayList<String>();
            this.layoutRes = textViewResourceId;
        }

        Filter filter = new Filter() {
            public String castToString(Object resultValue) {
                return (String) resultValue;
            }
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return castToString(resultValue);
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null) {
                    ArrayList<String> filteredItems = new ArrayList<String>();
                    String input = constraint.toString();
                    // Only the first "@" counts, so the typed text splits into a local part and a
                    // domain prefix.
                    int position = input.indexOf("@");

                    // An "@" at index 0 gives no local part and falls to the else branch. Example:
                    // "ann@x" keeps only suffixes that start with "@x", each joined to "ann".
                    if (position > 0) {
                        String suffix = input.substring(position);
                        for (String domain : AuthHelper.emailSuffixes) {
                            if (domain.startsWith(suffix)) {
                                // 用户输入的是邮箱域名，匹配
                                filteredItems.add(input.substring(0, position)+domain);
                            }
                        }
                    } else {
                        // Before any "@" is typed, every suffix is offered. Example: "ann" yields
                        // "ann" followed by each suffix, in list order.
                        for (int index = 0; index < AuthHelper.emailSuffixes.length; index++) {
                            filteredItems.add(input + AuthHelper.emailSuffixes[index]);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();
                    return filterResults;
                } else {
                    // A null constraint yields empty results with count 0, so publishResults
                    // leaves the list unchanged.
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                ArrayList<String> filteredList = (ArrayList<String>) results.values;
                // The list is replaced only when something matched; with no matches the previous
                // suggestions stay visible.
                if (results.count > 0) {
                    clear();
                    for (String item: filteredList) {
                        add(item);
                    }
                    notifyDataSetChanged();
                }
            }
        };

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Rows are reused when the list supplies one, and inflated only when it does not.
            if(row == null) {
                row = ViewUtil.inflateView(context, layoutRes, null);
            }
            // Reads from the list given to the constructor, indexed by the position the popup asks
            // for.
            String result = items.get(position);
            if(result != null) {
                TextView textView = (TextView)row;
                if(textView != null) {
                    textView.setText(result);
                }
            }
            return row;
        }
    }
}
