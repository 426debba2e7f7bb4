/*
 * Builds the message screen as text views and an optional image gallery in a vertical layout
 * inside a scroll view. Every server call goes through request(), which attaches this activity's
 * failure listeners and queues the call on the shared single request thread. Replies come back on
 * that thread: updateNews reparses them into AppManager.news_list and finds this message again by
 * id, and any change to the views is posted back to the UI thread.
 */
package com.draneno.konnect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draneno.adapter.NewsImagesAdapter;
import com.draneno.api.DoRecordReadNews;
import com.draneno.api.DoResponseNewsAnswer;
import com.draneno.api.HttpManager;
import com.draneno.api.HttpRequests;
import com.draneno.classfile.News;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * One news message, opened from the News list with its "position" in AppManager.news_list: the
 * whole text and its images, recorded as read on the server. A message with answer texts lets
 * the user pick one, which is sent to the server. Opened from a push for a message that is not in
 * the list (position -1), it shows the pushed "content" alone.
 */
public class InboxDetail extends NoMenuBaseActivity implements DoRecordReadNews.DoRecordReadNewsCallBack, DoResponseNewsAnswer.DoResponseNewsAnswerCallBack {

	/**
	 * Index into AppManager.news_list taken from the Intent. The gallery's click handler also
	 * reads it later.
	 */
	int position;
	/**
	 * Stays null on the push-only path. Otherwise updateNews replaces it with the matching entry
	 * of each refreshed list.
	 */
	News news;
	LinearLayout detail_ll;
	/**
	 * Option views in display order, each tagged with its number as text.
	 */
	ArrayList<TextView> answers = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_bar.setText(R.string.News);
		ScrollView sv = AppManager.setScrollView(context, 0, 8, 100, 92, BaseLayout);
		detail_ll = new LinearLayout(context);
		detail_ll.setOrientation(LinearLayout.VERTICAL);
		detail_ll.setPadding(30, 10, 30, 10);
		sv.addView(detail_ll);

		position = getIntent().getIntExtra("position", -1);
		// A missing extra gives -1, and an index beyond the list's end falls back the same way.
		// The return is needed because newsParams reads news, which is still null here.
		if (position < 0 || position >= AppManager.news_list.size()) {
			addText(getIntent().getStringExtra("content"), 18);
			return;
		}
		news = AppManager.news_list.get(position);
		addText(AppManager.optlang(news.title_cht, news.title_chs, news.title_eng), 20).setTypeface(null, Typeface.BOLD);
		addText(news.create_dt, 14).setTextColor(Color.GRAY);
		addText(AppManager.optlang(news.content_cht, news.content_chs, news.content_eng), 18);
		if (news.img_list.size() > 0) {
			// The gallery height is one third of the portrait width. For example, a screen 1080
			// pixels wide gives rows 360 pixels tall.
			int size = AppManager.screenSize.getScreenSizeX() / 3;
			Gallery gallery = new Gallery(context);
			gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
			gallery.setSpacing(10);
			gallery.setAdapter(new NewsImagesAdapter(context, position, size));
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position2, long id) {
					Intent intent = new Intent(context, ViewPagerActivity.class);
					// Reads the field, since the click position is named position2. The viewer
					// gets the message index and the image index.
					intent.putExtra("position1", position);
					intent.putExtra("position2", position2);
					startActivity(intent);
				}
			});
			detail_ll.addView(gallery);
		}
		String[] texts = {
				AppManager.optlang(news.answer_1_cht, news.answer_1_chs, news.answer_1_eng),
				AppManager.optlang(news.answer_2_cht, news.answer_2_chs, news.answer_2_eng),
				AppManager.optlang(news.answer_3_cht, news.answer_3_chs, news.answer_3_eng),
				AppManager.optlang(news.answer_4_cht, news.answer_4_chs, news.answer_4_eng)};
		for (int i = 0; i < texts.length; i++) {
			// i still advances past a hidden option, so tags keep the server's numbering. For
			// example, with option 2 empty, the third view shown is tagged "3".
			if (texts[i].equals("")) continue;
			final String answer = (i + 1) + "";
			TextView tv = addText(texts[i], 18);
			tv.setTag(answer);
			tv.setPadding(20, 20, 20, 20);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressBar();
					// Sends news_id plus answer set to the option number.
					DoResponseNewsAnswer api = new DoResponseNewsAnswer(context, newsParams("answer", answer));
					api.setDoResponseNewsAnswerCallBack(InboxDetail.this);
					request(api);
				}
			});
			answers.add(tv);
		}
		// Highlights an answer stored earlier before any reply arrives.
		showAnswer(news.response_answer);
		// The read record sends only news_id, and it shows no progress bar.
		DoRecordReadNews api = new DoRecordReadNews(context, newsParams(null, null));
		api.setDoRecordReadNewsCallBack(this);
		request(api);
	}

	private TextView addText(String text, int size) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(AppManager.textSize(size));
		tv.setPadding(0, 10, 0, 10);
		detail_ll.addView(tv);
		return tv;
	}

	private ArrayList<BasicNameValuePair> newsParams(String name, String value) {
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("news_id", news.news_id));
		// A null name adds no second pair.
		if (name != null) postData.add(new BasicNameValuePair(name, value));
		return postData;
	}

	private void request(HttpManager api) {
		// Registers the failure listeners, so a failed answer request still hides the progress
		// bar.
		api.setOnNetworkFailListener(this);
		api.setOnHttpErrorListener(this);
		HttpRequests.Requests.makeRequest(api);
	}

	/**
	 * The chosen answer is shown in the title bar colour.
	 */
	private void showAnswer(String answer) {
		for (TextView tv : answers) {
			// The tag is the number set in onCreate. A null answer matches no option.
			boolean chosen = tv.getTag().equals(answer);
			tv.setBackgroundColor(chosen ? getResources().getColor(R.color.title_bar) : Color.rgb(230, 230, 230));
			tv.setTextColor(chosen ? Color.WHITE : Color.BLACK);
		}
	}

	@Override
	public void onDoRecordReadNewsCallBack(String response) {
		updateNews(response);
	}

	@Override
	public void onDoResponseNewsAnswerCallBack(String response) {
		hideProgressBar();
		updateNews(response);
		// This callback runs on the request thread, so the highlight is posted to the UI thread.
		// By then updateNews has already swapped in the refreshed news.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAnswer(news.response_answer);
			}
		});
	}

	/**
	 * The reply carries the updated news list; this message is found again by its id.
	 */
	private void updateNews(String response) {
		try {
			// A reply that fails to parse is ignored, and news stays the previous object.
			AppManager.getJSON(response);
		} catch (Exception e) {
		}
		for (News n : AppManager.news_list) {
			// Matching by id keeps the right message even if the refreshed list's order changed.
			// If nothing matches, news is left as it was.
			if (n.news_id.equals(news.news_id)) news = n;
		}
	}

	@Override
	public boolean onError(String tag, int error_code, String msg) {
		hideProgressBar();
		// Returning false lets HttpManager show the server's message as a toast.
		return false;
	}

	@Override
	public void onHttpTimeout(String tag) {
		hideProgressBar();
	}

	@Override
	public void onNoNetwork(String tag) {
		hideProgressBar();
	}
}
