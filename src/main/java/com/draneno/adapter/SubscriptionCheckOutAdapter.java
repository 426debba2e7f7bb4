/*
 * Holds a checkout basket: from parallel arrays of quantities and subscriptions it keeps only
 * entries with a non-zero quantity, draws one row per kept entry with the plan name, a quantity
 * box, minus and plus buttons and the line price, and totals the quantities and prices. Plus and
 * minus change the kept quantity list in place, redraw that row's quantity and price, then notify
 * the optional callback. getQtyArray returns that same list and the totals are recomputed from it,
 * so reads after a press see the new quantities.
 */
package com.draneno.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.classfile.Subscription;
import com.draneno.konnect.AppManager;
import com.draneno.konnect.R;

import java.util.ArrayList;

public class SubscriptionCheckOutAdapter extends MyBaseAdapter{
    Context context;
    /**
     * Raw quantities as passed in, indexed like product_list; only getRealParameter reads them.
     */
    int[] number;
    ArrayList<Subscription> product_list;
    /**
     * Parallel lists: real_number.get(i) is the quantity of real_product_list.get(i); both are
     * filled in the constructor, and within this class quantities change only through
     * real_number.set in the button handlers.
     */
    ArrayList<Subscription> real_product_list = new ArrayList<>();
    ArrayList<Integer> real_number = new ArrayList<>();
    SubscriptionCheckOutAdapterCallBack SubscriptionCheckOutAdapterCallBack;

    public interface SubscriptionCheckOutAdapterCallBack{
        public void onSubscriptionCheckOutAdapterCallBack();
    }

    public void setSubscriptionCheckOutAdapterCallBack(SubscriptionCheckOutAdapterCallBack SCOA){
        this.SubscriptionCheckOutAdapterCallBack = SCOA;
    }

    public SubscriptionCheckOutAdapter(Context context, int[] number, ArrayList<Subscription> product_list){
        this.context = context;
        this.number = number;
        this.product_list = product_list;
        // Must run before count is set, since count is the number of kept entries.
        getRealParameter(product_list, number);
        count = real_number.size();
    }

    public ArrayList<Integer> getQtyArray(){
        return real_number;
    }

    public ArrayList<Subscription> getProductArray(){
        return real_product_list;
    }

    /**
     * Sums quantity times price parsed with Double.valueOf, e.g. quantities 2 and 1 at prices "10"
     * and "5.5" give 25.50, shown after Total_c as the first kept product's currency, a "$" and
     * the two-decimal total. The currency is read from element 0, so at least one entry must have
     * been kept.
     */
    public String getTotalText(){
        double total = 0;
        for(int i=0; i<real_number.size(); i++){
            total += real_number.get(i) * Double.valueOf(real_product_list.get(i).price);
        }
        return context.getResources().getString(R.string.Total_c) + " " + real_product_list.get(0).currency + "$" + String.format("%.2f", total);
    }

    /**
     * Sum of kept quantities, e.g. 2 and 1 give 3; a quantity lowered to zero stays in the list
     * and adds nothing.
     */
    public int getTotalNumber(){
        int total = 0;
        for(int i=0; i<real_number.size(); i++){
            total += real_number.get(i);
        }
        return total;
    }

    // keep only the products with a non-zero quantity
    private void getRealParameter(ArrayList<Subscription> product_list, int[] number){
        for(int i=0; i<number.length; i++){
            if(number[i] != 0){
                real_number.add(number[i]);
                real_product_list.add(product_list.get(i));
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RelativeLayout layout = new RelativeLayout(context);
        //MAIN_LAYOUT
        final LinearLayout MAIN_A = new LinearLayout(context);
        MAIN_A.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        MAIN_A.setOrientation(LinearLayout.VERTICAL);
        layout.addView(MAIN_A);

        final TextView product_zh = new TextView(context);
        product_zh.setGravity(Gravity.CENTER);
        // The runnable runs after the label is laid out; it pins the measured wrap-content height
        // as a fixed height and only then sets the message_bg background, so the label keeps the
        // height its text was measured with.
        product_zh.post(new Runnable() {
            @Override
            public void run() {
                int height = product_zh.getHeight();
                product_zh.setBackground(context.getResources().getDrawable(R.drawable.message_bg));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                product_zh.setLayoutParams(params);
            }
        });
        product_zh.setText(AppManager.optlang(real_product_list.get(position).plan_name_cht, real_product_list.get(position).plan_name_cht, real_product_list.get(position).plan_name_eng));
        product_zh.setTextSize(AppManager.textSize(20));
        product_zh.setTypeface(null, Typeface.BOLD);
        product_zh.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        product_zh.setPadding(10, 10, 10, 10);
        MAIN_A.addView(product_zh);

        //INCREASE-DECREASE BUTTONS
        LinearLayout inc_dec_layout = new LinearLayout(context);
        MAIN_A.addView(inc_dec_layout);
        inc_dec_layout.setBackgroundColor(0xffdddddd);
        inc_dec_layout.setOrientation(LinearLayout.HORIZONTAL);
        // One fifteenth of the screen height, e.g. 128 px on a 1920 px tall screen, used as the
        // button row's height and as the side of the square quantity box and buttons.
        final int p = AppManager.screenSize.getScreenSizeY()/15;
        inc_dec_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, p));

        final TextView qty_text = new TextView(context);
        qty_text.setText(real_number.get(position) + "");
        qty_text.setTextSize(AppManager.textSize(18));
        qty_text.setBackgroundColor(0xffffffff);
        qty_text.setGravity(Gravity.CENTER);
        qty_text.setLayoutParams(new LinearLayout.LayoutParams(p, p));
        inc_dec_layout.addView(qty_text);

        ImageView minus_button = new ImageView(context);
        minus_button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.minus));
        minus_button.setLayoutParams(new LinearLayout.LayoutParams(p, p));
        minus_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        inc_dec_layout.addView(minus_button);

        ImageView plus_button = new ImageView(context);
        plus_button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.plus));
        plus_button.setLayoutParams(new LinearLayout.LayoutParams(p, p));
        plus_button.setScaleType(ImageView.ScaleType.CENTER_CROP);
        inc_dec_layout.addView(plus_button);

        final TextView prices = new TextView(context);
        // Line price is quantity times unit price to two decimals, e.g. 3 at "12.5" shows $37.50.
        prices.setText("$" + String.format("%.2f", real_number.get(position) * Double.valueOf(real_product_list.get(position).price)));
        prices.setTextSize(AppManager.textSize(20));
        prices.setGravity(Gravity.RIGHT);
        prices.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, p));
        inc_dec_layout.addView(prices);

        plus_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the quantity at 100: a press at 99 raises it to 100, and a press at 100
                // returns before the callback.
                if (real_number.get(position) > 99) return;
                real_number.set(position, real_number.get(position) + 1);
                qty_text.setText(real_number.get(position) + "");
                prices.setText("$" + String.format("%.2f", real_number.get(position) * Double.valueOf(real_product_list.get(position).price)));

                if (SubscriptionCheckOutAdapterCallBack != null){
                    SubscriptionCheckOutAdapterCallBack.onSubscriptionCheckOutAdapterCallBack();
                }
            }
        });

        minus_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity never goes below zero, but the callback below still fires on every
                // press, including when the quantity is already zero.
                if(real_number.get(position) > 0){
                    real_number.set(position, real_number.get(position)-1);
                    qty_text.setText(real_number.get(position) + "");
                    prices.setText("$" + String.format("%.2f", real_number.get(position) * Double.valueOf(real_product_list.get(position).price)));
                }
                if (SubscriptionCheckOutAdapterCallBack != null){
                    SubscriptionCheckOutAdapterCallBack.onSubscriptionCheckOutAdapterCallBack();
                }
            }
        });

        return layout;
    }
}
