package com.draneno.konnect;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of the screens opened from Home: the same title bar as MenuBaseActivity, without the side
 * menu. Subclasses put their content in BaseLayout below the bar, from 8% of the screen height.
 */
public class NoMenuBaseActivity extends BaseActivity {
	RelativeLayout BaseLayout;
	TextView title_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseLayout = new RelativeLayout(context);
		setContentView(BaseLayout);

		title_bar = AppManager.setTextView(context, 0, 0, 100, 8, 22, Gravity.CENTER, BaseLayout);
		title_bar.setBackgroundColor(getResources().getColor(R.color.title_bar));
		title_bar.setTextColor(Color.WHITE);
	}
}
