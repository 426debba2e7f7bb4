/*
 * Shows a WebView under a title bar. The title comes from the "title" extra, and the page is
 * AppManager.getHost() followed by the "url" extra.
 */
package com.draneno.konnect;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class WebviewActivity extends NoMenuBaseActivity {

	String title;

	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();

		title = b.getString("title", "");

		url = b.getString("url", "");

		title_bar.setText(title);

		WebView wv = new WebView(context);

		BaseLayout.addView(wv);

		// The WebView starts 8% down the screen and fills the remaining 92% of the height.
		wv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY() * 0.92)));

		wv.setY((int) (AppManager.screenSize.getScreenSizeY() * 0.08));
		
		wv.loadUrl(AppManager.getHost() + url);
	}

}
