/*
 * Opens the category screen when a row of the category list is tapped. The row's item is a map
 * whose "name" and "type" entries become the "title" and "listType" extras of an intent for
 * ActivityCategory. IntentLauncher then starts that intent from the fragment's activity.
 */
package com.tormevex.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;

import java.util.HashMap;

class FindCategoryItemClickListener implements AdapterView.OnItemClickListener {
    final FindFragment fragment;

    FindCategoryItemClickListener(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items must be maps that hold a String under "name" and an Integer under
        // "type"; a missing "type" entry fails when it is unboxed to int.
        HashMap<String, Object> map = (HashMap)((ListView)parent).getItemAtPosition(position);
        String name = (String) map.get("name");
        int listType = (Integer) map.get("type");
        Logger.debug("FragmentFind", "category list item '" + name + "' clicked");
        Intent intent = new Intent(fragment.getActivity(), ActivityCategory.class);
        intent.putExtra("title", name);
        intent.putExtra("listType", listType);
        IntentLauncher.launch(fragment.getActivity(), intent);
    }
}
