/*
 * Pages through the images of one news item: the constructor's position picks the item in
 * AppManager.news_list, the page count is that item's img_list size, and each page is a new
 * viewpagerfragment given both the item index and its own page index.
 */
package com.draneno.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draneno.classfile.Image;
import com.draneno.fragment.viewpagerfragment;
import com.draneno.konnect.AppManager;

import java.util.ArrayList;

/*
*   view pager for viewing images
*/
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    int position = 0;
    ArrayList<Image> ImageList;

    public ViewPagerAdapter(FragmentManager fm, int position) {
        super(fm);
        this.position = position;
    }

    @Override
    public int getCount() {
        return AppManager.news_list.get(position).img_list.size();
    }

    @Override
    public Fragment getItem(int p) {
        viewpagerfragment fragment = new viewpagerfragment();
        // p is the page index within the item, from 0 to getCount() minus 1.
        fragment.setPosition(position,p);
        return fragment;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public void setImageList(ArrayList<Image> ImageList){
        this.ImageList = ImageList;
    }
}
