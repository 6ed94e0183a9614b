/*
 * Drives a search bar made of a text field, a search button and an inline search button inside one
 * root view, switching their visibility and the soft keyboard. Each child may be missing from the
 * layout: construction only logs that, and every method then skips the missing view.
 */
package com.tormevex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tormevex.R;
import com.tormevex.log.Logger;

public class SearchBar extends MainStateView 
{
    public EditText    searchEdit;
    public ImageButton  searchButton;
    public ImageButton  inlineSearchButton;

	public SearchBar(View view) {
		super(view);
		if (view != null) {
			// Views are looked up by id in the given root; a null root leaves all three fields
			// null.
			searchEdit = (EditText) view.findViewById(R.id.id_edit_searchbar);
			searchButton = (ImageButton) view.findViewById(R.id.id_button_search);
			inlineSearchButton = (ImageButton) view.findViewById(R.id.id_button_inline_search);
			if ((searchEdit == null) || (searchButton == null) || (inlineSearchButton == null)) {
				Logger.warn("SearchBar",
				            "error: init failed: mSearchEdit["
				                + searchEdit + "] mBtnSearch["
				                + searchButton + "] mBtnInlineSearch["
				                + inlineSearchButton + "]");
				
			}
		}

	}
	
	public void setSearchClickListener(View.OnClickListener listener) {
		// A null listener is ignored, so this cannot clear an existing one;
		// setEditorActionListener, by contrast, passes null through.
		if (searchButton != null && listener != null)
			searchButton.setOnClickListener(listener);
	}

	public void setEditorActionListener(TextView.OnEditorActionListener listener){
		if (searchEdit != null) {
			searchEdit.setOnEditorActionListener(listener);
		}
	}
	
	public void setSearchText(String str){
		if (str != null && searchEdit != null) {
			searchEdit.setText(str);
		}
	}

	/**
	 * super.show makes the root visible, and the cursor is placed at the end of the current text.
	 */
	public void showSearchBar(boolean requestFocus) {
		super.show();
		if (searchEdit != null) {
			searchEdit.setVisibility(View.VISIBLE);
			searchEdit.setSelection(this.getSearchText().length());
			// Focus is requested before showSoftInput, which acts on the focused field.
			if (requestFocus) {
				searchEdit.requestFocus();
				InputMethodManager inputMgr = (InputMethodManager) searchEdit.getContext()
				                                                             .getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.showSoftInput(searchEdit, 0);
			}
			// showSearchBar and hideSearchBar both leave the search button visible and the inline
			// one invisible; only the text field's visibility differs between them.
			if (searchButton != null)
				searchButton.setVisibility(View.VISIBLE);
			if (inlineSearchButton != null)
				inlineSearchButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Leaves the root view visible; the keyboard is closed through the field's window token.
	 */
	public void hideSearchBar() {
		if (searchEdit != null) {
			searchEdit.setVisibility(View.INVISIBLE);
			InputMethodManager inputMgr = (InputMethodManager) searchEdit.getContext()
			                                                             .getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
		if (searchButton != null)
			searchButton.setVisibility(View.VISIBLE);
		if (inlineSearchButton != null)
			inlineSearchButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Judged by the text field alone, not by the root view's visibility.
	 */
	public boolean isSearchBarVisible() {
		return (searchEdit != null) && (searchEdit.getVisibility() == View.VISIBLE);
	}

    /**
     * Empty string when the field is missing, so callers can take its length.
     */
    public String getSearchText() {
		return searchEdit != null ? searchEdit.getText().toString() : "";
	}

}
