/*
 * A footer row for a pull-to-load list. It inflates the footer layout into itself, then changes
 * only the inner content view's layout params: it collapses the content to zero height, restores
 * wrap-content height, or reads and sets its bottom margin. setState switches between a hint text
 * and a progress indicator.
 */
package com.tormevex.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.R;

public class ListFooter extends LinearLayout {

	private Context context;
	private View contentView;
	private View progressView;
	private TextView hintView;

	public ListFooter(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		this.context = context;
		// The layout is inflated without a parent, so its params are set explicitly after addView
		// to fill the width.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.xlistview_footer, null);
		this.addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressView = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Hides by setting zero height rather than changing visibility, so the footer row itself stays
	 * in place.
	 */
	public void hideContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void showContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/* sets the bottom margin of the footer content; negative values are ignored */
	public void setBottomMargin(int height) {
		// For example -10 leaves the current margin unchanged, while 0 clears it.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 1 shows the ready hint, 2 shows only the progress view, and any other value, including 0,
	 * shows the normal hint. Both views are hidden first so only one of them is visible
	 * afterwards.
	 */
	public void setState(int state) {
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.INVISIBLE);
		hintView.setVisibility(View.INVISIBLE);
		if (state == 1) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

}
