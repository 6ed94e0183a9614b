/*
 * Binds main-menu entries to rows and recycles each inflated row through a MenuViewHolder kept in
 * the view's tag. Each entry is a map: under "icon" it holds a drawable resource id, and under
 * "text" it holds the label.
 */
package com.tormevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * MenuAdapter shows the main menu entries, each a map holding an icon and a text.
 * 
 * 
 */
public class MenuAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;

	/**
	 * Starts empty, so getCount returns 0 until entries are added.
	 */
	private List<HashMap> items = new ArrayList<HashMap>();

	/**
	 * Instantiates a new Menu Adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public MenuAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item_main, null);

			holder = new MenuViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.id_image_main_menu);
			holder.text = (TextView) convertView.findViewById(R.id.id_text_main_menu);

			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}

		// The row reads only the "icon" and "text" keys; other keys are ignored.
		HashMap map = items.get(position);

		// The value is cast to Integer and unboxed, so a missing or non-Integer "icon" entry
		// throws here.
		holder.icon.setImageResource((Integer) map.get("icon"));
		holder.text.setText((String) map.get("text"));

		return convertView;
	}
}
