/*
 * Builds eight pager pages from the layouts pager_1 to pager_8, fills their text and image views
 * with the values passed to add, and serves them to a ViewPager in a fixed order. The constructor
 * inflates every layout through CreateLayout and gives all of them the same logo. add then writes
 * the text, dates, weekday and image visibility, and appends the eight root views to ViewsList,
 * which the adapter methods read by position. Call add before the pager needs pages, and call
 * clear before adding again, because getCount is just the list's size.
 */
package com.velvaza;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PagerViewer extends PagerAdapter{

	private Activity context;
	private MyApp myapp;
	/**
	 * There is one CreateLayout per page layout, and add writes to each one through its accessors;
	 * not every page receives every value.
	 */
	private CreateLayout cl1, cl2, cl3, cl4, cl5, cl6, cl7, cl8;
	/**
	 * Holds the pages in pager order, and instantiateItem, destroyItem and getCurrentLayout all
	 * index it by position.
	 */
	private ArrayList<View> ViewsList = new ArrayList<View>();
	/**
	 * These are flags for getDate: HAVE_YEAR gives "yyyy/MM/dd", and any other value gives
	 * "MM/dd".
	 */
	private static final int NO_YEAR = 1;
	private static final int HAVE_YEAR = 0;

	public PagerViewer(Activity _context){
		context = _context;
		myapp = (MyApp) _context.getApplication();

		// init must run first, because setImageSrc reads the logo views of the CreateLayout
		// objects that init creates.
		init();
		setImageSrc(R.drawable.phototagicon, 
				cl1.imShowLogo(),
				cl2.imShowLogo(),
				cl3.imShowLogo(),
				cl4.imShowLogo(),
				cl5.imShowLogo(),
				cl6.imShowLogo(),
				cl7.imShowLogo(),
				cl8.imShowLogo()
				);
	}
	private void init(){
		cl1 = new CreateLayout(context, R.layout.pager_1);
		cl2 = new CreateLayout(context, R.layout.pager_2);
		cl3 = new CreateLayout(context, R.layout.pager_3);
		cl4 = new CreateLayout(context, R.layout.pager_4);
		cl5 = new CreateLayout(context, R.layout.pager_5);
		cl6 = new CreateLayout(context, R.layout.pager_6);
		cl7 = new CreateLayout(context, R.layout.pager_7);
		cl8 = new CreateLayout(context, R.layout.pager_8);
	}

	@Override
	public int getCount() {
		return ViewsList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(ViewsList.get(position));
		// The page view itself is the key object, which is why isViewFromObject compares by
		// identity.
		return ViewsList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(ViewsList.get(position));
	}

	/**
	 * strWM is dereferenced with equals below, so it must not be null. When isCheck is false, the
	 * original-text views are blanked rather than left unchanged.
	 */
	public void add(String str, String strOrig, Boolean isCheck,
			String country, String strWM){
		setTextView(str, cl1.tvShow(), cl2.tvShow(), cl3.tvShow(), cl5.tvShow(), cl6.tvShow(), cl7.tvShow());
		setTextView(getDate(HAVE_YEAR), cl1.tvDate(), cl2.tvDate(), cl3.tvDate(), cl5.tvDate(), cl7.tvDate());
		setTextView(getWeek(), cl1.tvWeek(), cl2.tvWeek(), cl3.tvWeek(), cl4.tvWeek(), cl5.tvWeek(), cl6.tvWeek(), cl7.tvWeek(), cl8.tvWeek());
		setTextView(country, cl1.tvCountry(), cl2.tvCountry(), cl3.tvCountry(), cl4.tvCountry(), cl5.tvCountry(), cl6.tvCountry(), cl7.tvCountry());
		// removeNum drops a leading digit and the character after it before the meaning is shown,
		// so "2.run" becomes "run".
		setTextView(removeNum(strWM), cl1.tvWordMean(), cl5.tvWordMean() ,cl6.tvWordMean(), cl7.tvWordMean());
		if(isCheck)
			setTextView(strOrig, cl1.tvOriginal(), cl2.tvOriginal(), cl3.tvOriginal(), cl4.tvOriginal(), cl5.tvOriginal(), cl6.tvOriginal(), cl7.tvOriginal());
		else
			setTextView("", cl1.tvOriginal(), cl2.tvOriginal(), cl3.tvOriginal(), cl4.tvOriginal(), cl5.tvOriginal(), cl6.tvOriginal(), cl7.tvOriginal());
		// The GACC image views are hidden when strWM is empty and shown otherwise.
		if (strWM.equals(""))
			setImageVisibility(View.GONE, cl1.imShowGACC(), cl4.imShowGACC(), cl5.imShowGACC(), cl6.imShowGACC(), cl7.imShowGACC(), cl8.imShowGACC());
		else
			setImageVisibility(View.VISIBLE, cl1.imShowGACC(), cl4.imShowGACC(), cl5.imShowGACC(), cl6.imShowGACC(), cl7.imShowGACC(), cl8.imShowGACC());
		// Layouts 4 and 8 get one character per line from strVertical, so the word and its meaning
		// read top to bottom.
		setTextView(strVertical(str), cl4.tvShow(), cl8.tvShow());
		setTextView(getDate(NO_YEAR), cl4.tvDate(), cl6.tvDate(), cl8.tvDate());
		setTextView(strVertical(removeNum(strWM)), cl4.tvWordMean(), cl8.tvWordMean());
		((ImageButton)cl1.rel().findViewById(R.id.im_lock)).setOnClickListener(new unlock());
		((ImageButton)cl4.rel().findViewById(R.id.im_lock)).setOnClickListener(new unlock());
		((ImageButton)cl5.rel().findViewById(R.id.im_lock)).setOnClickListener(new unlock());
		
		// This order, not the cl numbering, decides what each position shows: position 0 is
		// pager_3 and position 7 is pager_4.
		ViewsList.add(cl3.rel());
		ViewsList.add(cl6.rel());
		ViewsList.add(cl7.rel());
		ViewsList.add(cl2.rel());
		ViewsList.add(cl8.rel());
		ViewsList.add(cl1.rel());
		ViewsList.add(cl5.rel());
		ViewsList.add(cl4.rel());
	}

	/**
	 * Only the page list is emptied; the views keep their text. getCount returns 0 until add runs
	 * again.
	 */
	public void clear(){
		ViewsList.clear();
	}

	public View getCurrentLayout(int p){	//获取当前视图(pager)
		return ViewsList.get(p);
	}

	/**
	 * Each view's paint is switched to fake bold every time text is written through here.
	 */
	private void setTextView(String str, TextView... tv){
		TextPaint[] tp = new TextPaint[tv.length];
		for(int n = 0; n < tv.length; n++){
			tp[n] = tv[n].getPaint();
			tp[n].setFakeBoldText(true);
			tv[n].setText(str);
		}
	}
	private void setImageVisibility(final int visab, ImageView...im){
		for(int n = 0; n < im.length; n++){
			// Only View.GONE hides the image; any other value, including View.INVISIBLE, makes it
			// visible.
			if(visab==View.GONE)
				im[n].setVisibility(View.GONE);
			else
				im[n].setVisibility(View.VISIBLE);
		}
	}
	private void setImageSrc(final int iDrawable, ImageView...im){
		for(int n = 0; n < im.length; n++){
			// Each view gets its own drawable from resources, and CENTER_INSIDE with adjusted
			// bounds scales the logo down to fit without cropping.
			im[n].setImageDrawable(context.getResources().getDrawable(iDrawable));
			im[n].setAdjustViewBounds(true);
			im[n].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}

	private String getDate(int year) {
		SimpleDateFormat sdf;
		if(year == HAVE_YEAR){
			sdf = new SimpleDateFormat("yyyy/MM/dd");
		}
		else
			sdf = new SimpleDateFormat("MM/dd");
		// The date is formatted with the device's default time zone and locale.
		Date resultdate = new Date(System.currentTimeMillis());
		return sdf.format(resultdate);
	}
	private String getWeek() {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		String resultweek = null;
		// DAY_OF_WEEK yields one of the seven Calendar day constants, and each case maps it to an
		// English name.
		switch (mCalendar.get(Calendar.DAY_OF_WEEK))
		{
		case Calendar.SATURDAY:
			resultweek = "Saturday";
			break;
		case Calendar.SUNDAY:
			resultweek = "Sunday";
			break;
		case Calendar.MONDAY:
			resultweek = "Monday";
			break;
		case Calendar.TUESDAY:
			resultweek = "Tuesday";
			break;
		case Calendar.WEDNESDAY:
			resultweek = "Wednesday";
			break;
		case Calendar.THURSDAY:
			resultweek = "Thursday";
			break;
		case Calendar.FRIDAY:
			resultweek = "Friday";
			break;
		}
		return resultweek;
	}
	private String strVertical(String str){
		String[] strSplit;
		String last = "";
		if(str!=null){
			strSplit = new String[str.length()];
			for(int index = 0; index < str.length(); index++){
				// Each character is followed by a newline, so "abc" becomes "a\nb\nc\n"; a null
				// input gives an empty string.
				strSplit[index] = str.substring(index, index+1) + "\n";
				last = last + strSplit[index];
			}
			return last;
		}
		else
			return "";
	}
	/**
	 * Every lock button opens the upgrade dialog, and the cast requires the adapter's Activity to
	 * be a MainActivity.
	 */
	private class unlock implements View.OnClickListener{
		public void onClick(View view){
			((MainActivity) context).getUpgradeDialog();
		}
	}
	private String removeNum(String str){
		Pattern pattern;
		Matcher matcher;
		if(str!=null&&!str.equals("")){
			pattern = Pattern.compile("[0-9]*");
			// Only the first character is tested. Since it is one character long, the pattern
			// matches exactly when it is a digit, and then the first two characters are removed.
			matcher = pattern.matcher(str.substring(0, 1));
			if(matcher.matches())
				str = str.substring(2);
		}
		// Null and empty input are returned unchanged.
		return str;
	}
}
