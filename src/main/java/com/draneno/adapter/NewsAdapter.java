/*
 * Shows each news item as an inflated latest_promotion_item row, with a localized title and
 * content and the creation date. When the item has images, a horizontal gallery of
 * NewsImagesAdapter cells appears and the content is cut to two lines; without images it gets
 * five. Tapping an image opens ViewPagerActivity with the row and image indexes, and tapping the
 * row opens InboxDetail with the row index. NewsImagesAdapter reads AppManager.news_list rather
 * than this adapter's list, so the two must hold the same items in the same order for the indexes
 * to match.
 */
package com.draneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.classfile.News;
import com.draneno.konnect.AppManager;
import com.draneno.konnect.InboxDetail;
import com.draneno.konnect.R;
import com.draneno.konnect.ViewPagerActivity;

import java.util.ArrayList;

public class NewsAdapter extends MyBaseAdapter {

	NewsAdapterCallBack NewsAdapterCallBack;
	ArrayList<News> news_list;

	public NewsAdapter(Context context ,ArrayList<News> news_list) {
		this.context = context;
		this.news_list = news_list;
		count = news_list.size();
	}

	public void setNewsAdapterCallBack(
			NewsAdapterCallBack NewsAdapterCallBack) {
		this.NewsAdapterCallBack = NewsAdapterCallBack;
	}

	/**
	 * count must follow the list because getCount returns count; notifyDataSetChanged then redraws
	 * the rows.
	 */
	public void update(ArrayList<News> news_list) {
		this.news_list = news_list;
		count = news_list.size();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is built on every call and convertView is ignored. A row without images
		// therefore always starts from the layout's own gallery state.
		RelativeLayout row = new RelativeLayout(context);
		((Activity) context).getLayoutInflater().inflate(R.layout.latest_promotion_item, row);
		TextView title = (TextView) row.findViewById(R.id.title);
		TextView date = (TextView) row.findViewById(R.id.date);
		TextView content = (TextView) row.findViewById(R.id.content);
		Gallery gallery = (Gallery) row.findViewById(R.id.gallery1);

		title.setText(AppManager.optlang(
				news_list.get(position).title_cht,news_list.get(position).title_chs,news_list.get(position).title_eng));
		date.setText(news_list.get(position).create_dt);
		content.setText(AppManager.optlang(
				news_list.get(position).content_cht,news_list.get(position).content_chs,news_list.get(position).content_eng));
		title.setPadding(30, 10, 30, 10);
		date.setPadding(30, 10, 30, 10);
		content.setPadding(30, 10, 30, 10);

		if (news_list.get(position).img_list.size() == 0) {
			content.setMaxLines(5);
		} else {
			content.setMaxLines(2);
			// The row index is passed as an index into AppManager.news_list, not into news_list.
			gallery.setAdapter(new NewsImagesAdapter(context,
					position));
			gallery.setVisibility(View.VISIBLE);
			gallery.setSpacing(10);
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 300);
			// The left margin is the negative of the screen width minus 310. On a 1080-wide screen
			// that gives -770, and the gallery height is fixed at 300.
			lllp.setMargins(-(AppManager.screenSize.getScreenSizeX() - 310),
					5, 5, 5);
			gallery.setLayoutParams(lllp);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position2, long id) {
					Intent intent = new Intent();
					intent.setClass(context,
							ViewPagerActivity.class);
					// position1 is the news row captured from getView, and position2 is the tapped
					// image within that row's gallery.
					intent.putExtra("position1", position);
					intent.putExtra("position2", position2);
					context.startActivity(intent);
				}
			});
		}
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, InboxDetail.class);
				// InboxDetail receives only the row index, so it looks the item up itself.
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
		return row;
	}

	/**
	 * Stored by setNewsAdapterCallBack.
	 */
	public interface NewsAdapterCallBack {
		public void NewsAdapterCallBack(String title, String date, String content);
	}
}
