/*
 * Inflates one layout resource and looks up six text views and two image views by id, once. The
 * BaseLayout getters then return those same instances, so callers can fill in text and images and
 * use the root from rel().
 */
package com.velvaza;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CreateLayout implements BaseLayout {

    LayoutInflater mInflater;
    private View rootView;

    private TextView tvShow, tvDate, tvWeek, tvOrig, 
    				 tvCountry, tvWordMean;

    private ImageView imShowGACC, imShowLogo;


    public CreateLayout(Activity act , int layoutID) {

        this.mInflater = act.getLayoutInflater();
        // With no parent, the root's own layout parameters take effect only once it is added to a
        // container.
        this.rootView = mInflater.inflate(layoutID, null);
        // findViewById returns null for any id missing from the inflated layout, and the matching
        // getter then returns null.
        tvShow = (TextView)rootView.findViewById(R.id.tv_page);
        tvDate = (TextView)rootView.findViewById(R.id.tv_date);
        tvWeek = (TextView)rootView.findViewById(R.id.tv_week);
        tvOrig = (TextView)rootView.findViewById(R.id.tv_original);
        tvCountry = (TextView)rootView.findViewById(R.id.tv_country);
        tvWordMean = (TextView)rootView.findViewById(R.id.tv_wordmeaning);        
        
        imShowGACC = (ImageView)rootView.findViewById(R.id.im_GACC);
        imShowLogo = (ImageView)rootView.findViewById(R.id.im_logo);
    }
    
    @Override
    public View rel() {
        // Returns the same root instance on every call; it is never inflated again.
        return rootView;
    }


	@Override
	public TextView tvShow() {
		return tvShow;
	}


	@Override
	public TextView tvDate() {
		return tvDate;
	}


	@Override
	public TextView tvWeek() {
		return tvWeek;
	}


	@Override
	public TextView tvOriginal() {
		return tvOrig;
	}


	@Override
	public TextView tvCountry() {
		return tvCountry;
	}


	@Override
	public TextView tvWordMean() {
		return tvWordMean;
	}


	@Override
	public ImageView imShowGACC() {
		return imShowGACC;
	}


	@Override
	public ImageView imShowLogo() {
		return imShowLogo;
	}

  
}
