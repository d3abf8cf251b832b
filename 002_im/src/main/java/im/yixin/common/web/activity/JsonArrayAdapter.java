/*
 * Shows each element of a JSONArray as one line of black text in an Android list, using the
 * platform's single-line item layout. A null array reads as an empty list.
 */
package im.yixin.common.web.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.yixin.common.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayAdapter extends BaseAdapter {
	  private JSONArray items;
      private Context context;

      public JsonArrayAdapter (JSONArray items, Context context) {
          this.items = items;
          this.context = context;
      }

      @Override
      public int getCount() {
		  if (items == null) {
			  return 0;
		  }
		  return items.length();
	  }

	  @Override
	  public Object getItem(int position) {
		  try {
			  // JSONArray.get throws JSONException for an index outside 0..length-1. That case is
			  // logged and the row shows an empty string.
			  return items.get(position).toString();
		  }catch (JSONException e){
			  e.printStackTrace();
		  }
		  return "";
	  }

	  @Override
	  public long getItemId(int position) {
		  // Every row reports id 0, so ids cannot tell rows apart.
		  return 0;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  if (convertView == null) {
			  convertView = ViewUtil.inflateView(context, android.R.layout.simple_list_item_1, parent, false);
		  }
		  TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		  textView.setTextColor(context.getResources().getColor(android.R.color.black));
	      textView.setText(getItem(position).toString());
	      return convertView;
	  }
}
