/*
 * Shows the packages offered for one device plus one extra last row. Tapping a package row puts
 * the chosen NewPackage in the shared AppManager.POAO list under a new id, then opens
 * SubscriptionCheckOut with that id and the device serial as extras, so the package reaches the
 * checkout screen through the shared list and not through the Intent. Tapping the extra last row
 * closes the hosting Activity.
 */
package com.draneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.classfile.NewPackage;
import com.draneno.classfile.PassOverActivityObject;
import com.draneno.konnect.AppManager;
import com.draneno.konnect.R;
import com.draneno.konnect.SubscriptionCheckOut;

import java.util.ArrayList;

public class SubscriptionAdapter extends MyBaseAdapter{
    Context context;
    ArrayList<NewPackage> product_list;
    /**
     * Serial of the device the packages are for; passed unchanged to the checkout screen as the
     * "device_sn" extra.
     */
    String device_sn="";
    SubscriptionAdapterCallBack SubscriptionAdapterCallBack;

    public ArrayList<NewPackage> getProductList(){
        return product_list;
    }

    public SubscriptionAdapter(Context context, ArrayList<NewPackage> product_list, String device_sn){
        this.context = context;
        this.product_list = product_list;
        this.device_sn = device_sn;
        // One more than the package count, for the trailing explore row; with 3 packages count is
        // 4, positions 0 to 2 are packages and 3 is the explore row.
        count = product_list.size() + 1;
    }

    public interface SubscriptionAdapterCallBack{
        public void onSubscriptionAdapterCallBack();
    }

    public void setSubscriptionAdapterCallBack(SubscriptionAdapterCallBack SAC){
        this.SubscriptionAdapterCallBack = SAC;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RelativeLayout layout = new RelativeLayout(context);
        // True only for the trailing row, where position equals product_list.size(), so
        // product_list.get is never called for it.
        if (position == count - 1){
            RelativeLayout RL = new RelativeLayout(context);
            layout.addView(RL);
            // Fixed height of 8% of the screen height, e.g. 153 px on a 1920 px tall screen after
            // the int cast drops 153.6's fraction.
            RL.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY() * 0.08)));
            ImageView icon = AppManager.setImageView(context, 15, 2, 7, 4, ImageView.ScaleType.FIT_CENTER, RL);
            icon.setImageResource(R.drawable.btn_search_sn);
            TextView TV = AppManager.setTextView(context, 25, 2, 65, 4, 20, Gravity.LEFT+Gravity.CENTER_VERTICAL, RL);
            TV.setTextColor(context.getResources().getColor(R.color.title_bar));
            TV.setText(R.string.Explore_more_packages);
            // The cast in this handler requires the adapter to be built with an Activity as its
            // context; any other Context makes the click throw ClassCastException.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });

        }else{
            //MAIN_LAYOUT
            final LinearLayout MAIN_A = new LinearLayout(context);
            MAIN_A.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
            MAIN_A.setOrientation(LinearLayout.VERTICAL);
            layout.addView(MAIN_A);

            TextView product_zh = new TextView(context);
            product_zh.setGravity(Gravity.CENTER);
            product_zh.setText(product_list.get(position).package_name);
            product_zh.setTextSize(AppManager.textSize(20));
            product_zh.setTypeface(null, Typeface.BOLD);
            product_zh.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            product_zh.setPadding(10, 30, 10, 30);
            MAIN_A.addView(product_zh);



            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current time in milliseconds as a string; the same value goes into the
                    // stored PassOverActivityObject and into the Intent's "id" extra, which is
                    // what links the two.
                    String id = System.currentTimeMillis()+"";
                    PassOverActivityObject POAO = new PassOverActivityObject(id, product_list.get(position));
                    // Stored before startActivity, so the entry is already in the shared list when
                    // the checkout screen starts.
                    AppManager.POAO.add(POAO);

                    Intent i = new Intent(context, SubscriptionCheckOut.class);
                    i.putExtra("id", id);
                    i.putExtra("device_sn", device_sn);
                    context.startActivity(i);
                }
            });
        }

        return layout;
    }


}
