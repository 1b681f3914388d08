/*
 * Lists the apps the server recommends, with their logos. A background thread fetches the list
 * from the app server's base URL plus APP_LIST. Results are posted back to the main thread through
 * the handler, which installs them and sets the adapter. Each row's logo is loaded through
 * bitmapManager, whose cache is released in onDestroy. A click copies the app's fields into extras
 * and opens DetailPlusActivity.
 */
package com.talrerio.activities;

import java.util.ArrayList;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvatix.common.http.task.GetApplicationTask;
import com.telvatix.common.http.task.RequestUrl;
import com.telvatix.common.photoload.ListViewBitmapManager;
import com.telvatix.common.photoload.PhotoType;
import com.telvatix.util.FPlus;

/**
 * Community: the apps the server recommends, with their logos; a row opens its detail.
 */
public class PagePlusActivity extends ListActivity {

	/**
	 * Appended to RequestUrl.getHttpServer() to form the full request URL.
	 */
	static final String APP_LIST = "/plus/apps.json";

	private ArrayList<FPlus> apps = new ArrayList<FPlus>();
	/**
	 * Created with the activity on the main thread, so posts through it run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Built on this list view and used by every row in getView.
	 */
	private ListViewBitmapManager bitmapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_plus);
		bitmapManager = new ListViewBitmapManager(getListView());
		// The request does network I/O, so it runs off the UI thread.
		new Thread() {
			public void run() {
				final ArrayList<FPlus> result = new GetApplicationTask(getApplicationContext(),
						RequestUrl.getHttpServer() + APP_LIST).execute();
				handler.post(new Runnable() {
					public void run() {
						// The list is replaced on the UI thread before the adapter is set, so the
						// adapter reads only the new list.
						apps = result;
						setListAdapter(new AppAdapter());
					}
				});
			}
		}.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		FPlus app = apps.get(position);
		// Passes the fields DetailPlusActivity reads as string extras, rather than the FPlus
		// object itself.
		Intent intent = new Intent(this, DetailPlusActivity.class);
		intent.putExtra("title", app.getAppName());
		intent.putExtra("logoUrl", app.getLogoUrl());
		intent.putExtra("about", app.getAbout());
		intent.putExtra("desc", app.getDesc());
		intent.putExtra("url", app.getAppUrl());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Frees the cached logos once the screen goes away.
		bitmapManager.releaseAllCache();
		super.onDestroy();
	}

	private class AppAdapter extends BaseAdapter {
		public int getCount() {
			return apps.size();
		}

		public Object getItem(int position) {
			return apps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered.
			View row = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.pageplus_lv, parent, false);
			FPlus app = apps.get(position);
			((TextView) row.findViewById(R.id.apptitle_txt)).setText(app.getAppName());
			// Hands logo loading to bitmapManager, along with the row position, the target
			// ImageView and a drawable resource.
			bitmapManager.loadPhoto(app.getLogoUrl(), PhotoType.appLogo, position,
					(ImageView) row.findViewById(R.id.web_fitem_icon), R.drawable.ic_menu_f);
			return row;
		}
	}
}
