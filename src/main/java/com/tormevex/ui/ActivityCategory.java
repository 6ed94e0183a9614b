/*
 * Shows one category of rank lists as pages. It reads title and listType from the intent, then
 * builds a CategoryFragment for each sub-type from listType up to a fixed last value. The pages go
 * into a ViewPager with a page-change listener. Each page title comes from the rank-list class
 * that matches listType.
 */
package com.tormevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.tormevex.R;
import com.tormevex.adapter.MainPagerAdapter;
import com.tormevex.app.AppManager;
import com.tormevex.data.RankListComic;
import com.tormevex.data.RankListTV;
import com.tormevex.data.RankListVariety;
import com.tormevex.log.Logger;

import java.util.ArrayList;

/**
 * One category of the find page: a pager of CategoryFragment, one page per sub-type
 * (TV 200-207, variety 300-305, comic 400-406).
 */
public class ActivityCategory extends MainActivity {
	private static final String TAG = "ActivityCategory";

	ArrayList fragments = new ArrayList();
	int currentTab = 0;
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_category);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// An intent without the extra falls back to 200, the TV list.
		int listType = intent.getIntExtra("listType", 200);
		Logger.debug(TAG, "onCreate(): " + title + " [" + listType + "]");
		((TextView) findViewById(R.id.id_text_category_title)).setText(title);
		findViewById(R.id.id_button_category_back).setOnClickListener(new BackButtonClickListener(this));

		// For example, 300 gives sub-types 300 to 305, six pages, and 400 gives seven. Any other
		// value ends at 207 and uses TV titles.
		int last = listType == 300 ? 305 : (listType == 400 ? 406 : 207);
		for (int subType = listType; subType <= last; subType++) {
			String subTitle;
			if (listType == 300) {
				subTitle = RankListVariety.getVarietySubtypeTitle(subType);
			} else if (listType == 400) {
				subTitle = RankListComic.getComicSubtypeTitle(subType);
			} else {
				subTitle = RankListTV.getTvSubtypeTitle(subType);
			}
			// Every page gets the parent listType plus its own subType and title.
			fragments.add(CategoryFragment.newInstance(listType, subTitle, subType));
		}

		pager = (ViewPager) findViewById(R.id.id_category_pager);
		pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
		// The listener is given the activity itself.
		pager.setOnPageChangeListener(new CategoryPageListener(this));
	}
}
