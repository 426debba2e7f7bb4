/*
 * Builds each pager page from shared static state. The image path is AppManager.news_image_path
 * plus the chosen item's image name from AppManager.news_list, and AppManager.imageloader loads it
 * into a GestureImageView that is added to the layout's Image_image group. Touches on the image
 * turn paging on ViewPagerActivity.viewpager on or off, so a zoomed image holds the pager on its
 * page.
 */
package com.draneno.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draneno.classfile.Image;
import com.draneno.konnect.AppManager;
import com.draneno.konnect.R;
import com.draneno.konnect.ViewPagerActivity;
import com.polites.android.GestureImageView;

/**
 * One zoomable news image per page. setPosition must run before onCreateView, since position and
 * position2 pick the news item and its image.
 */
public class viewpagerfragment extends Fragment{
	
	Image image;
	int position=0;
	int position2=0;
	GestureImageView view;
	/**
	 * 0 means not yet captured; the scale seen on the first touch becomes the baseline for the
	 * zoom check.
	 */
	float initialscale=0;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
		    // Inflate the image page layout.
		    ViewGroup rootView = (ViewGroup) inflater
		            .inflate(R.layout.activity_image, container, false);
		    
		    
		    TextView tv=(TextView) rootView.findViewById(R.id.Activity_Image_Caption);
		    tv.setTextColor(Color.WHITE);
		    tv.setText("");
		    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    view=new GestureImageView(ViewPagerActivity.context);
		    AppManager.imageloader.displayImage(AppManager.news_image_path+AppManager.news_list.get(position).img_list.get(position2).image, view);
		    view.setLayoutParams(lp);
		    ViewGroup tr=(ViewGroup) rootView.findViewById(R.id.Image_image);
		    
		    // Allow paging only while the image is not zoomed in beyond 1.3x its initial scale
		    view.setOnTouchListener(new View.OnTouchListener(){

				public boolean onTouch(View v, MotionEvent event) {
					Log.i("","MyViewPager.GestureImageView.onTouch");
					Log.i("","MyViewPager.view.getScale()="+view.getScale());
					if (initialscale==0)
						initialscale=view.getScale();
					
					// With a baseline scale of 0.5, paging stays on up to 0.65 and turns off above
					// it.
					if (view.getScale()<=initialscale*1.3)
						ViewPagerActivity.viewpager.setPagingEnabled(true);
					else
						ViewPagerActivity.viewpager.setPagingEnabled(false);
										
					// Returning false passes the event on to the GestureImageView's own handling,
					// so pinch and drag still work.
					return false;
				}
		    	
		    });
		    
		    tr.addView(view);
		    
		    return rootView;

	}

	public void setPosition(int position, int position2) {
		this.position=position;
		this.position2=position2;
		
	}
}
