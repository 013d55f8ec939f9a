package com.bravoto.wanpai.ui.home;

import android.support.v4.app.FragmentManager;

import com.bravoto.wanpai.Base.BaseFragment;
import com.bravoto.wanpai.activity.ForecastActivity;

import java.util.List;

/**
 * The home tab's hour pages: ForecastActivity's adapter, under the name HomeFragment uses.
 */
public class HomeFragmentAdapter extends ForecastActivity.BaseFragmentAdapter {

    public HomeFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm, fragmentList);
    }
}
