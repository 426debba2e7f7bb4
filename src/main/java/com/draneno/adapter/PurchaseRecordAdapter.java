/*
 * Lists purchase records as rows of three stacked labels: the plan's English name in bold, the
 * assigned device serial after the Assigned_to_c string, and a From/to line joining the record's
 * start and end dates. The constructor fixes the row count from the list size, and getView builds
 * a fresh view tree on each call without reusing convertView.
 */
package com.draneno.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.classfile.PurchaseRecord;
import com.draneno.konnect.AppManager;
import com.draneno.konnect.R;

import java.util.ArrayList;

public class PurchaseRecordAdapter extends MyBaseAdapter{
    Context context;
    ArrayList<PurchaseRecord> Purchase_Record;

    public PurchaseRecordAdapter(Context context, ArrayList<PurchaseRecord> Purchase_Record){
        this.context = context;
        this.Purchase_Record = Purchase_Record;
        // count, a field of MyBaseAdapter, is read from the list only here, so it does not follow
        // later changes to the list.
        count = Purchase_Record.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The outer RelativeLayout is the returned row; it holds one vertical LinearLayout, so the
        // labels stack top to bottom in the order they are added.
        final RelativeLayout layout = new RelativeLayout(context);
        //MAIN_LAYOUT
        final LinearLayout MAIN_A = new LinearLayout(context);
        MAIN_A.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        MAIN_A.setOrientation(LinearLayout.VERTICAL);
        layout.addView(MAIN_A);

        TextView plan_name_eng=new TextView(context);
        plan_name_eng.setText(Purchase_Record.get(position).plan_name_eng);
        plan_name_eng.setTypeface(null, Typeface.BOLD);
        plan_name_eng.setTextSize(AppManager.textSize(20));
        plan_name_eng.setPadding(20, 10, 10, 10);
        MAIN_A.addView(plan_name_eng);

        TextView device_sn=new TextView(context);
        device_sn.setText(context.getResources().getString(R.string.Assigned_to_c) + Purchase_Record.get(position).device_sn);
        device_sn.setTextSize(AppManager.textSize(20));
        device_sn.setPadding(20, 10, 10, 10);
        MAIN_A.addView(device_sn);

        TextView date_range=new TextView(context);
        // For a start value S and end value E this reads "From S to E", with the localized From
        // and to strings and single spaces between the parts.
        date_range.setText(context.getResources().getString(R.string.From) + " " + Purchase_Record.get(position).start_date + " " + context.getResources().getString(R.string.to) + " " + Purchase_Record.get(position).end_date);
        date_range.setTextSize(AppManager.textSize(20));
        date_range.setPadding(20, 10, 10, 10);
        MAIN_A.addView(date_range);

        return layout;
    }
}
