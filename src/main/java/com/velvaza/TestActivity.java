/*
 * Loads the asset image Lenna.png once. On each spinner choice it copies the image, applies one
 * Filter method to the copy and shows the result, so filters never stack on the original.
 */
package com.velvaza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lanmera.filter.Filter;

import java.io.IOException;
import java.io.InputStream;

public class TestActivity extends Activity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		final ImageView img = (ImageView)findViewById(R.id.im_focus_frame);

		Spinner spinner = (Spinner)findViewById(R.id.spinner1);
		InputStream is = null;
		try {
			is = this.getResources().getAssets().open("Lenna.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inPurgeable lets the system reclaim the decoded pixels under memory pressure.
		opts.inPurgeable = true;
		final Bitmap bitmap_original = BitmapFactory.decodeStream(is, null, opts);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"11111", "22222", "33333", "44444", "high contrast", "high brightness"}));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A fresh copy for each selection keeps bitmap_original unchanged; the copy keeps
				// the original's config and mutability.
				Bitmap bitmap_copy = bitmap_original.copy(bitmap_original.getConfig(),  
						bitmap_original.isMutable()); 
				// Spinner positions match the constants declared at the bottom. Positions 4 and 5
				// have no case, so the copy is shown unfiltered.
				switch (position){
				case  _BLUE:
					Filter.tintBlue(bitmap_copy, 1);
					break;
				case  _RED:
					Filter.tintRed(bitmap_copy, 0.75f);
					break;
				case _BW:
					Filter.filterBW(bitmap_copy);
					break;
				case _INVERT:
					Filter.invert(bitmap_copy);
					break;
				}
				img.setImageBitmap(bitmap_copy);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


	};
	/**
	 * These values are spinner positions, in the same order as the adapter's labels.
	 */
	private static final int _BLUE = 0, _RED = 1, _BW = 2, _INVERT = 3, _HIGH_CONTRAST = 4, _HIGH_BRIGHTNESS = 5;

}
