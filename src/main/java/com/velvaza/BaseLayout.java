/*
 * Accessors for one overlay page's root view and the text and image views inside it, which callers
 * fill.
 */
package com.velvaza;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one overlay page.
 */
public interface BaseLayout {
	public View rel();

	public TextView tvShow();

	public TextView tvDate();

	public TextView tvWeek();

	public TextView tvOriginal();

	public TextView tvCountry();

	public TextView tvWordMean();

	public ImageView imShowGACC();

	public ImageView imShowLogo();
}
