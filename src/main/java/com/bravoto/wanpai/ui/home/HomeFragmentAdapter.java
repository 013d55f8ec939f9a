package com.bravoto.wanpai.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.bravoto.wanpai.Base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's hour pages; setFragments removes the old pages before showing the new list.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragmentList = new ArrayList<>();

    public HomeFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        setFragments(fm, fragmentList);
    }

    public void setFragments(FragmentManager fm, List<BaseFragment> fragments) {
        if (this.fragmentList != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragmentList) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        this.fragmentList = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
