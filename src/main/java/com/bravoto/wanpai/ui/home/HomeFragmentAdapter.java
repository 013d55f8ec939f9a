package com.bravoto.wanpai.ui.home;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.bravoto.wanpai.Base.BaseFragment;
import com.bravoto.wanpai.activity.ForecastActivity;

import java.util.List;

/**
 * The home tab's hour pages: ForecastActivity's adapter, under the name HomeFragment uses. A page
 * keeps its view when the pager moves away from it: liveListFrg keeps its list adapter, and only
 * the RecyclerView it first made holds that adapter.
 */
public class HomeFragmentAdapter extends ForecastActivity.BaseFragmentAdapter {

    public HomeFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm, fragmentList);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
