/*
 * Runs the main screen. It sets up three pages in a ViewPager with matching tabs, the menu button
 * and the search bar. It registers UpgradeReceiver for the upgrade broadcast and starts the main
 * service with command 101. A cmd 200 intent is forwarded to ActivityDetail both at creation and
 * through onNewIntent. downloadApk asks SHQService to fetch an apk with command 102, and
 * onDownloadCanceled sends 103. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.tormevex.R;
import com.tormevex.adapter.MainPagerAdapter;
import com.tormevex.app.AppManager;
import com.tormevex.log.Logger;
import com.tormevex.service.SHQService;

import java.util.ArrayList;

/**
 * The main screen: a pager of the follow, find and download pages with its tabs, the search bar,
 * the menu and the upgrade dialogs.
 */
public class ActivityMain extends MainActivity {
	private static final String TAG = "ActivityMain";

	ArrayList fragments = new ArrayList();
	int currentTab = 0;
	ViewPager pager;
	View[] tabs;

	AlertDialog upgradeDialog;
	boolean mandatoryUpgrade = false;
	ProgressDialog downloadProgressDialog;
	boolean installStarted = false;
	private UpgradeReceiver upgradeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate()");
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);

		// Page order matches the tabs array built below: follow, find, download. Tab index i
		// belongs to page i.
		fragments.add(FollowFragment.newInstance(0, "收藏", 0));
		fragments.add(FindFragment.newInstance(0, "发现", 101));
		fragments.add(DownloadFragment.newInstance(0, "缓存", 0));

		pager = (ViewPager) findViewById(R.id.id_main_pager);
		// A limit equal to the page count keeps all three pages alive while the user switches
		// between them.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
		pager.setOnPageChangeListener(new MainPageListener(this));

		tabs = new View[]{findViewById(R.id.id_tab_follow), findViewById(R.id.id_tab_find),
				findViewById(R.id.id_tab_download)};
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(new MainTabClickListener(this, i));
		}
		// currentTab starts at 0, so the follow tab starts selected.
		updateTabs(currentTab);

		ImageButton menuButton = (ImageButton) findViewById(R.id.id_button_main_menu);
		menuButton.setOnClickListener(new MenuButtonClickListener(this, menuButton));
		initSearchBar(findViewById(R.id.layout_searchbar));

		upgradeReceiver = new UpgradeReceiver(this);
		// Broadcasts are received only if they use exactly this action string.
		registerReceiver(upgradeReceiver, new IntentFilter("com.tormevex.UPGRADE_INFO.RECEIVER"));
		AppManager.startMainService(101);

		// Handles the launching intent as well as any later ones delivered to onNewIntent.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent, not the original one.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * cmd 200 (from the update notification) opens the detail screen of video_id.
	 */
	private void handleIntent(Intent intent) {
		// The extras are copied across; video_id defaults to 0, and type and launcher may be null.
		if (intent != null && intent.getIntExtra("cmd", 0) == 200) {
			Intent detail = new Intent(this, ActivityDetail.class);
			detail.putExtra("cmd", 200);
			detail.putExtra("video_id", intent.getIntExtra("video_id", 0));
			detail.putExtra("type", intent.getStringExtra("type"));
			detail.putExtra("launcher", intent.getStringExtra("launcher"));
			startActivity(detail);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	void updateTabs(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// Exactly one tab is selected for a position in range 0 to 2, and none for any other
			// value.
			tabs[i].setSelected(i == position);
		}
	}

	void downloadApk(String url) {
		Intent service = new Intent(this, SHQService.class);
		service.putExtra("SERVICE_CMD", 102);
		service.putExtra("apkUrl", url);
		startService(service);
	}

	void onDownloadCanceled() {
		AppManager.startMainService(103);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(upgradeReceiver);
		super.onDestroy();
	}
}
