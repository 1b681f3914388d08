package com.talrerio.activities;

import java.io.File;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatix.preferences.SyncPreferences;

/**
 * The photos tab: the pictures of the sync photo folder as thumbnails; one opens in the
 * phone's viewer.
 */
public class TabpagePhotos extends Activity {

	/**
	 * Filled only in onResume. A grid position indexes straight into this list.
	 */
	private final ArrayList<File> photos = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.thumb);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so that a folder changed in settings is picked up.
		SyncPreferences.load(this);
		String folder = SyncPreferences.getSyncPhoto();
		((TextView) findViewById(R.id.photo_path)).setText(folder);
		photos.clear();
		// listFiles returns null when the path is missing or is not a directory. The list then
		// stays empty and the grid shows the empty-view layout.
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File f : files) {
				// Names are lower-cased before the extension test, so IMG.JPG matches. Directories
				// are skipped by isFile.
				String name = f.getName().toLowerCase();
				if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
						|| name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp")))
					photos.add(f);
			}
		}
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setEmptyView(findViewById(R.id.photoemptylayout));
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return photos.size();
			}

			public Object getItem(int position) {
				return photos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused, but a fresh bitmap is decoded every time a cell is
				// shown.
				ImageView image = convertView == null ? new ImageView(TabpagePhotos.this)
						: (ImageView) convertView;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Keeps every fourth pixel in each direction. For example, a 2048x1536 photo
				// decodes at 512x384 before being center-cropped into the 96x96-pixel cell.
				options.inSampleSize = 4;
				// decodeFile returns null for a file it cannot read, which leaves that cell blank.
				Bitmap thumb = BitmapFactory.decodeFile(photos.get(position).getPath(), options);
				image.setImageBitmap(thumb);
				image.setLayoutParams(new GridView.LayoutParams(96, 96));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(photos.get(position)), "image/*");
				startActivity(intent);
			}
		});
	}
}
