/*
 * Shows the purchase records stored in AppManager's POAO store under the id the starting intent
 * carries, in a list filling the screen below the title bar, and removes that entry when the
 * screen is destroyed.
 */
package com.draneno.konnect;

import android.os.Bundle;
import android.widget.ListView;

import com.draneno.adapter.PurchaseRecordAdapter;
import com.draneno.classfile.PurchaseRecord;

import java.util.ArrayList;

/**
 * The user's purchase records, handed over through AppManager.POAO under the "id" extra.
 */
public class PurchaseRecordActivity extends NoMenuBaseActivity {

	String id;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_bar.setText(R.string.History);
		id = getIntent().getStringExtra("id");
		ListView lv = AppManager.setListView(context, 0, 8, 100, 92, BaseLayout);
		// The unchecked cast relies on the object stored under this id being an ArrayList of
		// PurchaseRecord; the annotation only silences the compiler's warning.
		lv.setAdapter(new PurchaseRecordAdapter(this, (ArrayList<PurchaseRecord>) AppManager.getPOAO(id)));
	}

	@Override
	protected void onDestroy() {
		// The entry is removed before the base class ends the activity, so it lasts exactly as
		// long as this screen.
		AppManager.RemoveIdFromPOAO(id);
		super.onDestroy();
	}
}
