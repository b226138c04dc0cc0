/*
 * Builds the filter picker and applies the chosen filter to a photo. getFilterView makes one image
 * button per filter index, getTextView makes a label, and getSelectedImage returns a single marker
 * view. Each button's FilterClick stores its index in nowFilter, reports the change to
 * MainActivity, and copies the original bitmap held by MyApp. It then runs the filter on that copy
 * in an AsyncTask. The click handler and the task share bmCopy, nowFilter, pf and pd, and the
 * result goes to MainActivity's surface view or its file chooser, depending on PhotoOrFile.
 */
package com.velvaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.filter.Filter;

public class FilterView {
	/**
	 * Number of filters. The index constants below run from 0 to 11 and index the name array in
	 * the same order.
	 */
	public final static int MAX_NUM = 12;
	public final static int _ORIG = 0;
	public final static int _LOMO = 1;
	public final static int _DARK = 2;
	public final static int _HIGH_CONTRAST = 3;
	public final static int _HIGH_BRIGHTNESS = 4;
	public final static int _BW = 5;
	public final static int _BLUE = 6;
	public final static int _LIGHT = 7;
	public final static int _RED = 8;
	public final static int _INVERT = 9;
	public final static int _SEPIA = 10;
	public final static int _SUNSET = 11;
	private final static String[] name = { "Original", "LOMO", "Dark", "Contrast", "Brightness", "BW", "Blue", "Light",
		"Red", "Invert", "Sepia", "Sunset" };

	private Context context;
	private Resources res;
	/**
	 * Index of the active filter, where 0 is the unfiltered original. The background task reads it
	 * when it runs, not when the click happens.
	 */
	private int nowFilter = 0;
	private Bitmap bmCopy;
	private int width;
	private ImageView selected;
	private MyApp myapp;
	private Activity act;
	private ProgressDialog pd;
	/**
	 * Result of PhotoOrFile taken at click time. A value of 0 sends the filtered bitmap to the
	 * surface view and 1 sends it to the file chooser.
	 */
	private int pf;
	
	public FilterView(Context context,Resources res, MyApp myapp,int width) {
		this.context = context;
		this.res = res;
		this.myapp = myapp;
		this.width = width;
		
		selected = new ImageView(context);
		selected.setImageResource(R.drawable.filter_selected);
		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		llp.setMargins( 0, -7, 0, 7);
		selected.setLayoutParams(llp);
		selected.setAdjustViewBounds(true);
		selected.setMaxWidth(width/4);
		selected.setScaleType(ImageView.ScaleType.FIT_CENTER);
		act = (Activity)context;
	}
	
	public ImageButton[] getFilterView(int num) {
		// Buttons are indexed 0 to num-1, and each click listener carries its own index. For an
		// index of 12 or more no case matches, so the button gets no image.
		ImageButton[] imFilter = new ImageButton[num];
		for(int i=0; i<num; i++) {
			imFilter[i] = new ImageButton(context);
			imFilter[i].setOnClickListener(new FilterClick(i));
			imFilter[i].setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
			llp.setMargins( 0, -5, 0, 5);
			imFilter[i].setLayoutParams(llp);
			imFilter[i].setAdjustViewBounds(true);
			imFilter[i].setMaxWidth(width/4);
			imFilter[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			switch (i) {
			case _ORIG:	imFilter[i].setImageResource(R.drawable.filter_original_state);
				break;
			case _LOMO:	imFilter[i].setImageResource(R.drawable.filter_lomo_state);
				break;	
			case _DARK:	imFilter[i].setImageResource(R.drawable.filter_dark_state);
				break;	
			case _HIGH_CONTRAST: imFilter[i].setImageResource(R.drawable.filter_contrast_state);
				break;
			case _HIGH_BRIGHTNESS: imFilter[i].setImageResource(R.drawable.filter_brightness_state);
				break;	
			case _BW: imFilter[i].setImageResource(R.drawable.filter_bw_state);
				break;
			case _BLUE: imFilter[i].setImageResource(R.drawable.filter_blue_state);
				break;
			case _LIGHT: imFilter[i].setImageResource(R.drawable.filter_light_state);
				break;
			case _RED: imFilter[i].setImageResource(R.drawable.filter_red_state);
				break;
			case _INVERT: imFilter[i].setImageResource(R.drawable.filter_invert_state);
				break;
			case _SEPIA: imFilter[i].setImageResource(R.drawable.filter_sepia_state);
				break;
			case _SUNSET: imFilter[i].setImageResource(R.drawable.filter_sunset_state);
				break;
			}
		}
		return imFilter;
	}
	
	public void initFilter() {
		((MainActivity) act).FilterSelected(nowFilter,0);
		((MainActivity) act).initScrollView();
		nowFilter = 0;
	}
	
	public Bitmap addFilter(Bitmap bm) {
		return addFilter(bm,nowFilter);
	}

	/**
	 * The Filter calls' return values are not used, and the same bitmap object is returned, so any
	 * effect comes from what the Filter call does to bm. Index 0 and unknown indices return bm
	 * untouched.
	 */
	private Bitmap addFilter(Bitmap bm,int filter) {
		switch (filter) {
		case _ORIG:
			break;
		case _LOMO:
			Filter.doLomo(bm);
			break;
		case _LIGHT:
			Filter.doLight(bm);
			break;
		case _DARK:
			Filter.doDark(bm);
			break;
		case _HIGH_CONTRAST:
			Filter.adjustedContrast(bm, 20);
			break;
		case _HIGH_BRIGHTNESS:
			Filter.doBrightness(bm, 50);
			break;
		case _BW:
			Filter.filterBW(bm);
			break;
		case _BLUE:
			Filter.tintBlue(bm, 1);
			break;
		case _RED:
			Filter.tintRed(bm, 0.75f);
			break;
		case _INVERT:
			Filter.invert(bm);
			break;
		case _SEPIA:
			Filter.doSepia(bm);
			break;
		case _SUNSET:
			Filter.doSunset(bm);
			break;
		default:
			break;
		}
		return bm;
	}
	public TextView getTextView(int index) {
		TextView tv = new TextView(context);
		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		llp.setMargins( 0, -1, 0, 1);
		// An index outside 0 to 11 gives null instead of a label.
		if (index >= 0 && index < MAX_NUM) {
			tv.setText(name[index]);
			tv.setLayoutParams(llp);
			tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		} else
			tv = null;
		return tv;
	}
	
	public ImageView getSelectedImage() {
		return selected;
	}

	private class FilterClick implements View.OnClickListener {
		private int n=0;
		public FilterClick(int position) { 
			n = position;
		}

		public void onClick(View v) {
			// Clicking the active filter again does nothing, except for the original, which can be
			// picked again.
			if (nowFilter == n && nowFilter != 0) 
				return;
			// Indices 7 and up open MainActivity's upgrade dialog and leave nowFilter and the
			// photo unchanged.
			if(n >= 7) {
				((MainActivity)act).getUpgradeDialog();
				return;
			}
			((MainActivity) act).FilterSelected(nowFilter,n);
			nowFilter = n;
			pf = ((MainActivity) act).PhotoOrFile();
			Bitmap Origbm = myapp.getOriginalSaveBm();
			// Every filter starts from a new copy of the original, so filters do not stack.
			// Picking Red after Blue filters the original, not the blue image.
			bmCopy = Origbm.copy(Origbm.getConfig(), Origbm.isMutable());
			new addFilterAsynTask() {
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (pf == 0) {
						myapp.setDraw(new BitmapDrawable(bmCopy));
						((MainActivity) act).setSurfaceView();	
					} else if (pf == 1){
						((MainActivity) act).setImFileChooser(bmCopy);
					}
					pd.dismiss();
				}
			}.execute();
			// pd is assigned after execute, but onPostExecute runs on the main thread only after
			// this click handler returns, so pd is set before dismiss is called.
			pd = ProgressDialog.show(context,
					res.getString(R.string.filter_dialog_title),
					res.getString(R.string.filter_dialog_content), true);
		}
	}
	
	private class addFilterAsynTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			bmCopy = addFilter(bmCopy, nowFilter);
			return true;
		}
	}
}
