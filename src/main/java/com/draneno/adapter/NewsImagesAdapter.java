/*
 * Supplies square images for one news item, looking the item up by index in AppManager.news_list.
 * The count is fixed at construction. Each cell is a new layout holding a center-cropped
 * ImageView. Its image is loaded through AppManager.imageloader from AppManager.news_image_path
 * plus the image name, using AppManager.options.
 */
package com.draneno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draneno.konnect.AppManager;

public class NewsImagesAdapter extends BaseAdapter {

	Context context;

	/**
	 * Index of the news item within AppManager.news_list, as opposed to the image index that
	 * getView receives.
	 */
	int position = 0;
	int count = 0;
	/**
	 * Width and height of each image in pixels. The default 300 matches the 300 gallery height set
	 * in NewsAdapter.
	 */
	int size = 300;

	public NewsImagesAdapter(Context context, int position) {
		this.context = context;
		this.position = position;
		// The position must be valid for AppManager.news_list at construction, and images added to
		// the item later are not counted.
		count = AppManager.news_list.get(position).img_list.size();
	}

	public NewsImagesAdapter(Context context, int position, int size) {
		this.context = context;
		this.position = position;
		this.size = size;
		count = AppManager.news_list.get(position).img_list.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position2, View convertView, ViewGroup parent) {

		RelativeLayout rl = new RelativeLayout(context);

		ImageView image = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size,
				size);
		image.setLayoutParams(params);

		image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		AppManager.imageloader
				.displayImage(
						AppManager.news_image_path
								+ AppManager.news_list.get(position).img_list
										.get(position2).image, image,
						AppManager.options);
		rl.addView(image);

		return rl;
	}
}
