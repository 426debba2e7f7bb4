/*
 * Shows a full-screen pager without a title bar. The "position1" extra goes to ViewPagerAdapter,
 * and "position2" picks the page shown first. The activity and its pager are published through
 * static fields and cleared on destroy.
 */
package com.draneno.konnect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.draneno.adapter.ViewPagerAdapter;
import com.draneno.classfile.MyViewPager;

public class ViewPagerActivity extends FragmentActivity {

	public static Context context;

	public static MyViewPager viewpager;

	int position1 = 0;

	int position2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;

		try {
			// If there are no extras, getExtras() returns null, the exception is caught, and the
			// position stays 0. The same happens for position2.
			position1 = getIntent().getExtras().getInt("position1", 0);

		} catch (Exception e) {
		}

		try {
			position2 = getIntent().getExtras().getInt("position2", 0);

		} catch (Exception e) {
		}

		ViewPagerAdapter aViewPagerAdapter = new ViewPagerAdapter(
				getSupportFragmentManager(), position1);

		aViewPagerAdapter.setContext(context);

		aViewPagerAdapter.setImageList(null);

		setContentView(R.layout.viewpager);

		viewpager = (MyViewPager) findViewById(R.id.viewpager);

		viewpager.setAdapter(aViewPagerAdapter);

		viewpager.setCurrentItem(position2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pages reach this screen through the static fields, which end with it
		if (context == this) {
			context = null;
			viewpager = null;
		}
	}
}
