/*
 * Feeds a ListView one TextView row per Definition in the given list. Positions index the list
 * directly and also serve as item ids.
 */
package com.lanvera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

//list of the word`s definitions, one row "sort.content" each
public class DefinitAdapter extends BaseAdapter {
	private Context context;
	private List<Definition> definitions;
	
	public DefinitAdapter(Context context, List<Definition> definitions) {
		this.context = context;
		this.definitions = definitions;
	}

	@Override
	public int getCount() {
		return definitions.size();
	}

	@Override
	public Object getItem(int position) {
		return definitions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated from simple_list_item_1, whose root is a TextView, so a recycled
		// convertView can be cast back directly.
		TextView tv = (TextView) convertView;
		if (tv == null)
			tv = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		// dark on word_dialog's light background, as the dialog's other texts
		tv.setTextColor(0xFF212121);
		Definition definit = definitions.get(position);
		// Example: sort "1" and content "to run" give "1.to run". MainActivity reads this text
		// back from the tapped row.
		tv.setText(definit.getSort() + "." + definit.getContent());
		return tv;
	}
}
