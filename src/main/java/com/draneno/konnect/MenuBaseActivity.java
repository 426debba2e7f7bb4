/*
 * Builds the whole screen in code: a root RelativeLayout holding a title bar, a hidden history
 * button, a menu icon, a stack of content panels and, on top, a slide-out side menu. The panels
 * sit below the title strip and all but home_rl start GONE, so code with access to these
 * package-private fields can fill them and toggle which one shows. The menu icon flips a
 * ViewFlipper between its children using slide animations, and the show flag records whether the
 * menu is open. Back presses and onStop both close an open menu through closesidemenu.
 */
package com.draneno.konnect;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draneno.adapter.MenuAdapter;

/**
 * Implements MenuAdapter.back so the adapter can call this activity; it is registered with
 * setCallBack at the end of onCreate.
 */
public class MenuBaseActivity extends BaseActivity implements MenuAdapter.back
{
    TextView Scheduled, History, title_bar,shopping_cart_number;
    RelativeLayout home_rl, my_device_rl, my_package_rl, add_device_rl, history_rl,news_rl,setting_rl,register_rl,tutorial_rl,subscription_rl,forgot_password_rl,login_rl;
    RelativeLayout BaseLayout;
    ViewFlipper viewFlipper;
    MenuAdapter MenuAdapter;
    ListView menu_listView;
    Animation l2r,r2l;
    /**
     * True while the side menu is open; it is set by the menu icon toggle and cleared by the icon
     * and by closesidemenu, and back handling and onStop read it.
     */
    boolean show = false ;
    boolean doubleBackToExitPressedOnce = false;
    LinearLayout contact_us_rl;
    ImageView payment_history;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No XML layout is used; every view below is added as a child of this root, and later
        // children draw above earlier ones.
        BaseLayout = new RelativeLayout(context) ;
        setContentView(BaseLayout);

        title_bar= AppManager.setTextView(context,0,0,100,8,22,Gravity.CENTER,BaseLayout);
        title_bar.setBackgroundColor(getResources().getColor(R.color.title_bar));
        title_bar.setTextColor(Color.WHITE);

        // The history button area is laid out now but kept INVISIBLE, so it takes no clicks until
        // some code makes it VISIBLE.
        history_rl = AppManager.setRelativeLayout(context,85,1,15,7,BaseLayout);
        payment_history = AppManager.setImageView(context,1,0.5,9,5, ImageView.ScaleType.FIT_CENTER,history_rl);
        history_rl.setVisibility(View.INVISIBLE);
        payment_history.setImageResource(R.drawable.btn_paymenthistory_android);

        ImageView menuIcon = AppManager.setImageView(context,2,2.25,15,3.5,ImageView.ScaleType.FIT_CENTER,BaseLayout);
        menuIcon.setImageResource(R.drawable.menuicon);

        home_rl = new RelativeLayout(context);
        BaseLayout.addView(home_rl);
        // Home and most panels share this geometry: with a screen height of 1000 px each panel is
        // 915 px tall and starts at y = 80, ending at 995.
        home_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        home_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        home_rl.setBackgroundColor(Color.WHITE);

        // Panels below use fully transparent white (0x00FFFFFF) as background
        my_package_rl = new RelativeLayout(context);
        BaseLayout.addView(my_package_rl);
        // Unlike the other panels, this one spans the full screen height from y = 0, so when shown
        // it also covers the title bar and menu icon.
        my_package_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*1)));
        my_package_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.00));
        my_package_rl.setBackgroundColor(0x00FFFFFF);
        my_package_rl.setVisibility(View.GONE);

        // This panel is a vertical LinearLayout rather than a RelativeLayout, so views added to it
        // stack top to bottom.
        contact_us_rl = new LinearLayout(context) ;
        BaseLayout.addView(contact_us_rl);
        contact_us_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        contact_us_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        contact_us_rl.setBackgroundColor(0x00FFFFFF);
        contact_us_rl.setVisibility(View.GONE);
        contact_us_rl.setOrientation(LinearLayout.VERTICAL);

        login_rl = new RelativeLayout(context);
        BaseLayout.addView(login_rl);
        login_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        login_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        login_rl.setBackgroundColor(Color.WHITE);
        login_rl.setVisibility(View.GONE);

        register_rl = new RelativeLayout(context);
        BaseLayout.addView(register_rl);
        register_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        register_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        register_rl.setBackgroundColor(0x00FFFFFF);
        register_rl.setVisibility(View.GONE);

        my_device_rl = new RelativeLayout(context);
        BaseLayout.addView(my_device_rl);
        my_device_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        my_device_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        my_device_rl.setBackgroundColor(Color.WHITE);
        my_device_rl.setVisibility(View.GONE);

        forgot_password_rl = new RelativeLayout(context);
        BaseLayout.addView(forgot_password_rl);
        forgot_password_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        forgot_password_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        forgot_password_rl.setBackgroundColor(Color.WHITE);
        forgot_password_rl.setVisibility(View.GONE);

        add_device_rl = new RelativeLayout(context);
        BaseLayout.addView(add_device_rl);
        add_device_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        add_device_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        add_device_rl.setBackgroundColor(Color.WHITE);
        add_device_rl.setVisibility(View.GONE);

        tutorial_rl = new RelativeLayout(context);
        BaseLayout.addView(tutorial_rl);
        tutorial_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        tutorial_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        tutorial_rl.setBackgroundColor(Color.WHITE);
        tutorial_rl.setVisibility(View.GONE);

        subscription_rl = new RelativeLayout(context);
        BaseLayout.addView(subscription_rl);
        subscription_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        subscription_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        subscription_rl.setBackgroundColor(Color.WHITE);
        subscription_rl.setVisibility(View.GONE);

        setting_rl = new RelativeLayout(context);
        BaseLayout.addView(setting_rl);
        setting_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        setting_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        setting_rl.setBackgroundColor(Color.WHITE);
        setting_rl.setVisibility(View.GONE);

        news_rl = new RelativeLayout(context);
        BaseLayout.addView(news_rl);
        news_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        news_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
        news_rl.setBackgroundColor(Color.WHITE);
        news_rl.setVisibility(View.GONE);

        // Added after every panel so the side menu draws on top of whichever panel is visible;
        // moving this block earlier would hide the menu behind them.
        RelativeLayout menu_rl = new RelativeLayout(context);
        BaseLayout.addView(menu_rl);
        menu_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.915)));
        menu_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));

        // Passing menu_rl as the root attaches the inflated views to it, which is why the
        // findViewById calls below search menu_rl.
        getLayoutInflater().inflate(R.layout.view_filpper,menu_rl);

        viewFlipper = (ViewFlipper)menu_rl.findViewById(R.id.viewFlipper);
        menu_listView = (ListView)menu_rl.findViewById(R.id.menu_listView);
        // Both animations are loaded once here and reused on each toggle; l2r is used as the
        // flipper's in-animation when opening and r2l as its out-animation when closing.
        l2r = AnimationUtils.loadAnimation(this, R.anim.your_boxes_l2r);
        r2l = AnimationUtils.loadAnimation(this, R.anim.your_boxes_r2l);
        menuIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is flipped before showNext, so after one tap show is true and the
                // flipper has advanced one child; a second tap sets it false and advances again.
                if(show){
                    show = false ;
                    viewFlipper.setOutAnimation(r2l);
                }
                else
                {
                    show = true ;
                    viewFlipper.setInAnimation(l2r);
                }
                viewFlipper.showNext();
            }
        });

        // The adapter fills the side menu list, and setCallBack(this) lets it call back into this
        // activity through back.
        MenuAdapter = new MenuAdapter(context);
        menu_listView.setAdapter(MenuAdapter);
        // The divider drawable is set first and its height forced to 1 px, because setting a
        // divider can replace the list's divider height with the drawable's own.
        menu_listView.setDivider(getResources().getDrawable(R.drawable.divider));
        menu_listView.setDividerHeight(1);
        MenuAdapter.setCallBack(this);
    }

    @Override
    public void onBackPressed() {
        // While the menu is open, Back only closes it; the activity handles Back normally only
        // once show is false.
        if(show) {
            closesidemenu();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void back(String text)
    {

    }

    @Override
    public void onStop() {
        super.onStop();

        // Closing the menu here means the activity comes back with the menu shut after being
        // stopped.
        if(show) {
            closesidemenu();
        }
    }

    /**
     * Guarded by show, so calling it while the menu is closed does nothing and cannot advance the
     * flipper to the wrong child.
     */
    public void closesidemenu(){
        if(show) {
            show = false;
            viewFlipper.setOutAnimation(r2l);
            viewFlipper.showNext();
        }
    }
}
