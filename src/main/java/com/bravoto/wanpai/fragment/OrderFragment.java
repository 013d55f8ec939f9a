/*
 * Shows the order screen: a tab strip linked to a view pager whose five pages are order-list
 * fragments (all, awaiting payment, awaiting use, awaiting shipment, awaiting receipt). The pager
 * and tabs are injected views and are only touched once the host activity exists, so the pager
 * setup runs from onActivityCreated rather than initView. Item clicks are routed by the clicked
 * item's view type to one of four order-detail activities. The host activity must be a
 * BaseActivity, because onResume casts to it to recolor the status bar.
 */
package com.bravoto.wanpai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.BaseFragment;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.orderdetail.DaiFahuoActivity;
import com.bravoto.wanpai.activity.orderdetail.DaiFuKuanActivity;
import com.bravoto.wanpai.activity.orderdetail.DaiShouHuoActivity;
import com.bravoto.wanpai.activity.orderdetail.DaishiyongActivity;
import com.bravoto.wanpai.adapter.OrderTabAdapter;
import com.bravoto.wanpai.adapter.TotalRecyclerAdapter;
import com.bravoto.wanpai.fragment.order.TotalFragment;
import com.bravoto.wanpai.fragment.order.UnDeliverFragment;
import com.bravoto.wanpai.fragment.order.UnPayFragment;
import com.bravoto.wanpai.fragment.order.UnReceiveFragment;
import com.bravoto.wanpai.fragment.order.UnUseFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

//    订单
public class OrderFragment extends BaseFragment implements TotalRecyclerAdapter.MyItemClickListener{
    @ViewInject(R.id.tab_OrderFragment_title)
    TabLayout tab_OrderFragment_title;
    @ViewInject(R.id.vp_OrderFragment_pager)
    ViewPager vp_OrderFragment_pager;
    private TotalFragment totalFragment;
    private UnPayFragment unPayFragment;
    private UnReceiveFragment unReceiveFragment;
    private UnDeliverFragment unDeliverFragment;
    private UnUseFragment unUseFragment;
    private List<Fragment> list_fragment;
    private List<String> list_title;
    private OrderTabAdapter oAdapter;

    private RecyclerView order_recyclerview;
    private TotalRecyclerAdapter adapter;
    private View view;
    private List<Integer> mDatas;
    /**
     * View-type codes compared against the adapter's getItemViewType in onItemClick; YIWANCHENG
     * (4) has no branch, so finished orders open nothing.
     */
    private final int DAIFUKUAN=0,DAISHIYONG=1,DAIFAHUO=2,DAISHOUHUO=3,YIWANCHENG=4;
    private Context context;

    public OrderFragment() {
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached host activity, valid only while the fragment is attached; it is null before
        // onCreate.
        context=getActivity();
    }

    @Override
    public void requestData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity baseActivity= (BaseActivity) getActivity();
        // The cast throws ClassCastException if the fragment is hosted by an activity that does
        // not extend BaseActivity.
        baseActivity.SetStatusBarColor();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_order;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView() {


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here because the injected tab and pager views must already be bound.
        initView2();

    }

    protected void initView2() {
        // A limit of 4 keeps every one of the five pages alive: from any page, the other four lie
        // within four positions on either side, so switching tabs never rebuilds a list.
        vp_OrderFragment_pager.setOffscreenPageLimit(4);
        totalFragment=new TotalFragment();
        unPayFragment=new UnPayFragment();
        unUseFragment=new UnUseFragment();
        unDeliverFragment=new UnDeliverFragment();
        unReceiveFragment=new UnReceiveFragment();
        list_fragment = new ArrayList<>();
        // Page order must match the title order below, index by index: 0 all, 1 unpaid, 2 unused,
        // 3 unshipped, 4 unreceived.
        list_fragment.add(totalFragment);
        list_fragment.add(unPayFragment);
        list_fragment.add(unUseFragment);
        list_fragment.add(unDeliverFragment);//  待发货
        list_fragment.add(unReceiveFragment);
        list_title = new ArrayList<>();
        list_title.add("全部");
        list_title.add("待支付");
        list_title.add("待使用");
        list_title.add("待发货");
        list_title.add("待收货");
        tab_OrderFragment_title.setTabMode(TabLayout.MODE_FIXED);
        tab_OrderFragment_title.addTab(tab_OrderFragment_title.newTab().setText(list_title.get(0)));
        tab_OrderFragment_title.addTab(tab_OrderFragment_title.newTab().setText(list_title.get(1)));
        tab_OrderFragment_title.addTab(tab_OrderFragment_title.newTab().setText(list_title.get(2)));
        tab_OrderFragment_title.addTab(tab_OrderFragment_title.newTab().setText(list_title.get(3)));
        // Child fragment manager is used because the pages are nested inside this fragment and
        // must follow its lifecycle.
        oAdapter = new OrderTabAdapter(getChildFragmentManager(), list_fragment, list_title);
        vp_OrderFragment_pager.setAdapter(oAdapter);
        // Linking the tabs to the pager makes a tap select the page and a swipe move the
        // indicator.
        tab_OrderFragment_title.setupWithViewPager(vp_OrderFragment_pager);
    }


    private void initRecyclerview() {
    }

    /**
     * 初始化数据集
     */
    private void initData() {

        mDatas = new ArrayList<Integer>();
        // Fills mDatas with the eleven values 0 through 10.
        for (int i = 0; i < 11; i++) {
            mDatas.add(i);
        }
    }
    @Override
    public void onItemClick(View view, int postion) {

        // Branches start at most one detail activity: type 0 opens awaiting-payment, 1
        // awaiting-use, 2 awaiting-shipment, 3 awaiting-receipt, and any other type does nothing.
        if (adapter.getItemViewType(postion) ==DAIFUKUAN){
            Intent intent=new Intent();
            intent.setClass(getActivity() , DaiFuKuanActivity.class);
            startActivity(intent);
        }
        else if (adapter.getItemViewType(postion)==DAISHIYONG){
            Intent intent=new Intent();
            intent.setClass(getActivity(), DaishiyongActivity.class);
            startActivity(intent);
        }
        else if (adapter.getItemViewType(postion)==DAIFAHUO){
            Intent intent=new Intent();
            intent.setClass(getActivity(),DaiFahuoActivity.class);
            startActivity(intent);
        }
        else if (adapter.getItemViewType(postion)==DAISHOUHUO){
            Intent intent=new Intent();
            intent.setClass(getActivity(),DaiShouHuoActivity.class);
            startActivity(intent);
        }

    }
}
