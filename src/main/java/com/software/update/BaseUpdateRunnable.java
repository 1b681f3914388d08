/*
 * Builds and shows an alert dialog comparing the current and latest version names. Its update
 * button opens the download URL and its cancel button dismisses it. Both values come from
 * inherited getters, read when run executes.
 */
package com.software.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class BaseUpdateRunnable extends AbstractRunnable {

	private Context context;
	
	public BaseUpdateRunnable(Context ctx) {
		this.context = ctx;
	}
	
	@Override
	public void run() {
		AlertDialog.Builder updateBuilder = new AlertDialog.Builder(context);
		updateBuilder.setTitle("更新提示");
		updateBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		String msg = "当前版本号：" + getCurVersionName() + "\n最新版本号：" + getVersionName();
		msg += "\n发现新版本，请更新！";
		updateBuilder.setMessage(msg);
		
		// The URL is read once into a final local so the anonymous listener can capture it. Later
		// changes to the getter's value do not reach an open dialog.
		final String downloadUrl = getUrl();
		updateBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(downloadUrl);
		        Intent i = new Intent(Intent.ACTION_VIEW, uri);
		        // ACTION_VIEW lets the system pick a handler for the URI, such as a browser for an
		        // http link.
		        context.startActivity(i);
			}
		});

		updateBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        AlertDialog dialog = updateBuilder.create();
        dialog.show();	
	}

}
