/*
 * Base activity for the app's screens. It builds one StateMachine per activity on first use
 * through the overridable createStateMachine, keeps at most one progress dialog open, measures
 * load time, and handles the options menu: search, storage location, options and exit. Searches go
 * through search(), which creates a SearchFragment in layout_search_result the first time and
 * reuses it afterwards; back hides that layout before anything else. onDestroy selects state 7 and
 * removes the activity from AppManager before the platform teardown.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.tormevex.R;
import com.tormevex.adapter.BaseListAdapter;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.StateMachine;
import com.tormevex.ui.component.PageStates;
import com.tormevex.ui.component.SearchBar;

/**
 * Common base activity: state machine, progress dialogs, load timer, popup menu, search and the
 * settings dialogs. It sets no content view; subclasses build their own screens.
 */
public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";

	/**
	 * Built lazily by getStateMachine, so a subclass's createStateMachine is used even when the
	 * machine is first asked for before onCreate.
	 */
	private StateMachine stateMachine;
	/**
	 * Only one dialog is tracked; both show methods dismiss the current one before making the
	 * next.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Set by resetLoadTimer; getLoadTime measures from this value.
	 */
	private long loadStartTime = 0;

	BaseListAdapter editController;
	SearchBar searchBar;
	SearchFragment searchFragment;
	View searchLayout;

	/**
	 * Default table comes from PageStates; subclasses override this to supply their own ids and
	 * names.
	 */
	protected StateMachine createStateMachine() {
		StateMachine mapper = new StateMachine(getClass().getSimpleName());
		mapper.replaceItems(PageStates.STATE_IDS, PageStates.STATE_NAMES);
		return mapper;
	}

	public StateMachine getStateMachine() {
		if (stateMachine == null) {
			stateMachine = createStateMachine();
		}
		return stateMachine;
	}

	public void setState(int state) {
		getStateMachine().select(state);
	}

	public void showProgressDialog(String title, String msg, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		dismissProgressDialog();
		// Always indeterminate; cancelable and the cancel listener come from the caller.
		progressDialog = ProgressDialog.show(this, title, msg, true, cancelable, cancelListener);
	}

	/**
	 * Horizontal progress with an icon; it can be cancelled only when a cancel listener is given.
	 */
	public ProgressDialog showIconProgressDialog(String title, String msg, int iconRes,
			boolean indeterminate, DialogInterface.OnCancelListener cancelListener) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setIcon(iconRes);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(cancelListener != null);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
		return progressDialog;
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Call when a load starts; a later getLoadTime returns the elapsed milliseconds, e.g. 1500 for
	 * a load that took 1.5 s.
	 */
	public void resetLoadTimer() {
		loadStartTime = System.currentTimeMillis();
	}

	public long getLoadTime() {
		return System.currentTimeMillis() - loadStartTime;
	}

	public void openUrl(String url) {
		// ACTION_VIEW lets the system pick which installed app opens the URL.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	public void showPopupMenu(int menuRes, View anchor) {
		PopupMenu popup = new PopupMenu(this, anchor);
		popup.getMenuInflater().inflate(menuRes, popup.getMenu());
		// Item clicks from every popup go to one MenuItemClickListener bound to this activity.
		popup.setOnMenuItemClickListener(new MenuItemClickListener(this));
		popup.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			EditText input = new EditText(this);
			input.setId(R.id.id_edit_search_keyword);
			// The listener is given the input field itself so it can read the keyword when the
			// positive button is pressed.
			new AlertDialog.Builder(this)
			.setTitle("搜索")
			.setView(input)
			.setPositiveButton("确定", new SearchKeywordDialogListener(this, input))
			.setNegativeButton("取消", null)
			.show();
			return true;
		case R.id.menu_change_storage:
			// The note dialog shows while the preference show_note_on_change_storage_location is
			// true, which is also its default; when it is false the location choice opens
			// directly.
			if (AppConfig.getPreferences().getBoolean("show_note_on_change_storage_location", true)) {
				new AlertDialog.Builder(this)
				.setTitle("更改存储位置")
				.setMessage("更改存储位置后，原位置已缓存的视频将不再显示。")
				.setPositiveButton("知道了", new StorageNoteClickListener(this))
				.show();
			} else {
				doChangeFilePath();
			}
			return true;
		case R.id.menu_options:
			new AlertDialog.Builder(this)
			.setTitle("选项")
			.setMessage(AppConfig.storagePath)
			.setPositiveButton("存储位置", new ActivityOptionDialogListener(this))
			.setNeutralButton("User-Agent", new UserAgentDialogListener(this, new String[]{"Android", "iPhone", "PC"}))
			.setNegativeButton("取消", null)
			.show();
			return true;
		case R.id.menu_exit:
			AppManager.getInstance().exitApp();
			return true;
		default:
			// Items not handled here go to the framework's default handling.
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Prefilled with the current AppConfig.storagePath; the three buttons offer a custom path,
	 * internal storage or the secondary card.
	 */
	static void showStoragePathDialog(MainActivity activity) {
		EditText input = new EditText(activity);
		input.setId(R.id.id_edit_storage_path);
		input.setText(AppConfig.storagePath);
		new AlertDialog.Builder(activity)
		.setTitle("存储位置")
		.setView(input)
		.setPositiveButton("自定义", new SetCustomValueDialogListener(activity, input))
		.setNeutralButton("内置存储", new SetInternalStorageDialogListener(activity))
		.setNegativeButton("外置扩展卡", new SetSecondaryDialogListener(activity))
		.show();
	}

	void doChangeFilePath() {
		new AlertDialog.Builder(this)
		.setTitle("选择存储位置")
		.setItems(new String[]{"内置存储", "外置扩展卡"}, new StorageLocationDialogListener(this))
		.show();
	}

	/**
	 * Only closes the progress dialog; subclasses can override it to refresh after a storage
	 * change.
	 */
	void onStorageChanged() {
		dismissProgressDialog();
	}

	/**
	 * editController must be set by the subclass before this runs; it leaves edit mode and redraws
	 * the list.
	 */
	static void finishEditing(MainActivity activity) {
		activity.editController.setEditMode(false);
		activity.editController.notifyDataSetChanged();
	}

	/**
	 * Binds the search bar of the subclass's layout; results show in layout_search_result.
	 */
	protected void initSearchBar(View view) {
		searchBar = new SearchBar(view);
		searchBar.setEditorActionListener(new SearchEditorActionListener(this));
		searchBar.setSearchClickListener(new SearchButtonClickListener(this));
		// Looked up in the activity's content view; search() and onBackPressed rely on it, so
		// initSearchBar must run before any search.
		searchLayout = findViewById(R.id.layout_search_result);
	}

	void onSearchClick() {
		applySearchKeyword(this, searchBar.getSearchText());
	}

	/**
	 * Static entry point for the listener classes; it runs the private search on the given
	 * activity.
	 */
	static void applySearchKeyword(MainActivity activity, String keyword) {
		activity.search(keyword);
	}

	private void search(String keyword) {
		Logger.debug(TAG, "search(): " + keyword);
		// First search creates the fragment; the keyword is stored on it before the fragment
		// transaction is committed.
		if (searchFragment == null) {
			// the keyword is kept until the fragment's view is created, which runs the search
			searchFragment = SearchFragment.newInstance(0, "搜索", 3);
			searchFragment.setSearchKeyword(keyword);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_search_result, searchFragment).commit();
		} else {
			// Later searches reuse the existing fragment.
			searchFragment.search(keyword);
		}
		// Keeps the bar's text in step when a search starts from the menu dialog rather than the
		// bar.
		if (searchBar != null) {
			searchBar.setSearchText(keyword);
		}
		searchLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// With results visible, back only hides them; a second back goes to the default handling.
		if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forces the state machine to exist once the activity is created.
		getStateMachine();
	}

	@Override
	protected void onDestroy() {
		// State 7 is selected before super.onDestroy, so code checking for it sees the activity as
		// destroyed.
		setState(7);
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
