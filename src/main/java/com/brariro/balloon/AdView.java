package com.brariro.balloon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Local Ad rotater
 * 
 * This is a simple class for local ad rotation
 * The ad displays banners from locally stored app resources
 */
public class AdView extends ImageView {
	
	// We have three different ad banners
	private static final int maxBanners = 3;
	// The banner to be shown next
	private int bannerNumber = 1;

	/**
	 * The first banner is set as soon as the view inflates, so the rotation starts with adbanner1.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNextResource();
	}
	
	public void setNextResource() {
		switch(bannerNumber) {
			case 0:
				setImageResource(R.drawable.adbanner0);
				break;
			case 1:
				setImageResource(R.drawable.adbanner1);
				break;
			case 2:
				setImageResource(R.drawable.adbanner2);
				break;
			default:
				setImageResource(R.drawable.adbanner0);
				break;
		}
		bannerNumber = (bannerNumber+1)%maxBanners;
	}
}
