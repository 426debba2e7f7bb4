package com.draneno.konnect;

import android.os.Bundle;
import android.widget.ListView;

import com.draneno.adapter.SubscriptionAdapter;

/**
 * The packages the server offers for one device (AppManager.product_list); a package opens its
 * checkout.
 */
public class SubscriptionActivity extends NoMenuBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_bar.setText(R.string.Subscription);
		ListView lv = AppManager.setListView(context, 0, 8, 100, 92, BaseLayout);
		lv.setAdapter(new SubscriptionAdapter(this, AppManager.product_list, getIntent().getStringExtra("device_sn")));
	}
}
