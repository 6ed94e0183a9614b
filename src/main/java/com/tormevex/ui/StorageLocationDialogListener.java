/*
 * Changes the storage location from a two-item choice dialog and, when the chosen path is
 * available, rescans downloads behind a progress dialog that StorageRescanCallback and
 * StorageRescanRunnable follow up on.
 */
package com.tormevex.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormevex.app.AppConfig;
import com.tormevex.data.DownloadCenter;
import com.tormevex.log.FileUtils;

class StorageLocationDialogListener implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	
	/*package*/ StorageLocationDialogListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String message = null;
		// Item 0 selects the external storage path and item 1 the secondary one; any other index
		// leaves message null.
		if(which == 0){
			String path = FileUtils.getExternalStoragePath();
			if(AppConfig.isStorageAvailable(path)){
				AppConfig.storagePath = path;
				message = "存储位置已更改为：内置存储";
			}
		}else if(which == 1){
			String path = FileUtils.getSecondaryStoragePath();
			if(AppConfig.isStorageAvailable(path)){
				AppConfig.storagePath = path;
				message = "存储位置已更改为：外置扩展卡";
			}
		}
		// message doubles as the success flag: it stays null when the path is unavailable or the
		// index unknown, and then only the not-found toast appears.
		if(!TextUtils.isEmpty(message)){
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			activity.showProgressDialog("重新扫描中...", message, false, null);
			DownloadCenter.getInstance().scanDownloads(new StorageRescanCallback(this));
		}else{
			Toast.makeText(activity, "指定的存储位置不存在！", Toast.LENGTH_SHORT).show();
		}
	}

}
