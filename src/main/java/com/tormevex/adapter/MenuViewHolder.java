/*
 * Caches a menu row's icon and label views for reuse.
 */
package com.tormevex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MenuViewHolder {
	ImageView icon;
	TextView text;
}
