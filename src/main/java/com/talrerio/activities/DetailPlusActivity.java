/*
 * Shows a details screen for one app. Its title, logo address, about text, description and link
 * all arrive as string extras on the starting Intent, and the download button opens that link with
 * ACTION_VIEW.
 */
package com.talrerio.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatix.common.photoload.PhotoCache;

public class DetailPlusActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_plus);
		Intent i=this.getIntent();
		String appTitle=i.getStringExtra("title");
		String logUrl=i.getStringExtra("logoUrl");
		String appAbout=i.getStringExtra("about");
		String appDesc=i.getStringExtra("desc");
		final String url=i.getStringExtra("url");
		TextView title=(TextView) findViewById(R.id.plus_title_text);
		// The title shown is the passed title with a fixed suffix appended.
		title.setText(appTitle+"详情");
		ImageView logo=(ImageView) findViewById(R.id.app_logo);
		PhotoCache photoCache=new PhotoCache();
		// The logo bitmap comes from PhotoCache, keyed by the logo address and the "appLogo"
		// label.
		Bitmap photo =photoCache.getPhotoCache(logUrl, "appLogo");
		logo.setImageBitmap(photo);
		TextView about=(TextView) findViewById(R.id.appabout_txt);
		about.setText(appAbout);
		TextView desc=(TextView) findViewById(R.id.appdesc_txt);
		desc.setText(appDesc);
		findViewById(R.id.plusdownload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// url is captured as final so that the click listener can still read it after
				// onCreate returns.
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	}
}
