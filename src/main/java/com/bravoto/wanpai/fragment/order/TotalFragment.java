/*
 * Shows the signed-in user's auction orders in a vertical list and opens a detail screen when a
 * row is tapped. The request posts the same command as the other order fragments, with a blank
 * "status". requestDataNow is the entry point for the reload button and pull-to-refresh. It either
 * starts initData or, when no username is stored, shows the lar state. The initData callback picks
 * the empty, finish, lar or error state of loadingtip. It also stores the parsed rows in
 * auctionOrderModelList, which onItemClick later reads by position.
 */
package com.bravoto.wanpai.fragment.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.bravoto.wanpai.Base.BaseFragment;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.Base.MyRefreshAndLoadListen;
import com.bravoto.wanpai.Base.MyTwinklingRefreshLayout;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.orderdetail.DaiFahuoActivity;
import com.bravoto.wanpai.activity.orderdetail.DaiFuKuanActivity;
import com.bravoto.wanpai.activity.orderdetail.DaiShouHuoActivity;
import com.bravoto.wanpai.activity.orderdetail.DaishiyongActivity;
import com.bravoto.wanpai.activity.orderdetail.YiwanchengActivity;
import com.bravoto.wanpai.adapter.TotalRecyclerAdapter;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.bean.ActionOrderBean;
import com.bravoto.wanpai.util.UserUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import com.bravoto.wanpai.util.UrlCollect;

public class TotalFragment extends BaseFragment implements TotalRecyclerAdapter.MyItemClickListener, LoadingTip.onReloadListener,MyRefreshAndLoadListen ,LoadingTip.onLarListener {
    @ViewInject(R.id.recyclerview)
    public RecyclerView recyclerview;
    private List<Integer> mDatas;
    /**
     * Rebuilt on every non-empty load. onItemClick asks it for the tapped row's view type, so a
     * tap can only be handled once a load has set it.
     */
    private TotalRecyclerAdapter adapter;
    @ViewInject(R.id.refreshLayout)
    public MyTwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @Override
    public void requestData() {

    }

    @Override
    public void requestDataNow() {
        super.requestDataNow();
        if(!UserUtil.isUsernameEmpty(getActivity())){
            loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
            initData();
        }else {
            loadingtip.setLoadingTip(LoadingTip.LoadStatus.lar);
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_total;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Uses the injected recyclerview, loadingtip and refreshLayout, so they must already be
        // bound here. Registering this fragment as their listener is what makes reload, lar,
        // refreshStart and loadMoreStart reachable.
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        loadingtip.setOnReloadListener(this);
        loadingtip.setLarListener(this);
        refreshLayout.setMyRefreshAndLoadListen(this);
    }

    /**
     * Holds the rows from the most recent successful parse, even when that result is null or
     * empty. onItemClick indexes it with the adapter position.
     */
    private List<ActionOrderBean.AuctionOrderModelListBean> auctionOrderModelList;
    //数据请求
    private void initData(){
        // A new client is created for each request, so calls share no client state. A timeout or
        // network error ends in onFailure rather than onSuccess.
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command","auction.order.list");
        // This value is the only difference in the request between the three order fragments:
        // UnDeliverFragment sends "1" and UnPayFragment sends "0".
        params.put("status","");
        params.put("userId",UserUtil.getUserId(getActivity()));
        params.put("token",UserUtil.getToken(getActivity()));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The response can arrive after the fragment has left its activity. Returning here
                // avoids building an adapter with a null context.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString turns a numeric 0 into "0", so either form matches. A missing
                    // responseCode throws JSONException, and the catch shows the error state.
                    if(TextUtils.equals(jsonObject.getString("responseCode"),"0")){
                        Log.i("TotalFragment",s);
                        Gson gson = new Gson();

                        // The same text is parsed a second time, now by Gson into ActionOrderBean.
                        // The JSONObject above only serves to read responseCode.
                        ActionOrderBean actionOrderBean = gson.fromJson(s,ActionOrderBean.class);
                        //解析成功后获取商品的条目列表
                        auctionOrderModelList = actionOrderBean.getAuctionOrderModelList();
                        // A null or empty list shows the empty state and returns early. Whatever
                        // adapter the RecyclerView already had stays in place.
                        if(auctionOrderModelList==null || auctionOrderModelList.size()<=0){
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                            // Every outcome, including the catch block and onFailure, ends both
                            // indicators so neither pull-to-refresh nor load-more is left
                            // spinning.
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefreshing();
                            return;
                        }
                        // A fresh adapter over the new list replaces the old one, so adapter
                        // positions line up with indexes into auctionOrderModelList in
                        // onItemClick.
                        adapter = new TotalRecyclerAdapter(getActivity(),auctionOrderModelList);
                        adapter.setOnItemClickListener(TotalFragment.this);
                        recyclerview.setAdapter(adapter);
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }else if(TextUtils.equals(jsonObject.getString("responseCode"),"9003")){
                        // Code 9003 marks the app as logged out and shows the lar state, from
                        // which lar() opens LoginActivity.
                        Config.setLoginState(false);
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.lar);
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }else {
                        // Any other responseCode shows the error state. Its reload button leads
                        // back through reload() to requestDataNow.
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefreshing();
                }


            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Network failures and timeouts show the same error state as an unexpected
                // responseCode.
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });

    }


    @Override
    public void onItemClick(View view, int postion) {
        // Dispatches on the adapter's view type for the tapped row. Types 0 to 3 each open their
        // own detail activity with id, name, price and imageUrl. Types 4, 5, 7 and 8 share
        // YiwanchengActivity through openOrderByType. Any other type, such as 6, does nothing.
        switch (adapter.getItemViewType(postion)) {
            case 0://待付款
                Intent intent1 = new Intent();
                // The id becomes a String by concatenation, so for example 42 travels as the
                // String extra "42".
                intent1.putExtra("id", ""+auctionOrderModelList.get(postion).getId());
                intent1.putExtra("name", auctionOrderModelList.get(postion).getName());
                intent1.putExtra("price", auctionOrderModelList.get(postion).getPrice());
                intent1.putExtra("imageUrl",auctionOrderModelList.get(postion).getImageUrl());
                intent1.setClass(getActivity(), DaiFuKuanActivity.class);
                startActivity(intent1);
                break;
            case 1://待发货
                Intent intent3 = new Intent();
                intent3.putExtra("id", ""+auctionOrderModelList.get(postion).getId());
                intent3.putExtra("name", auctionOrderModelList.get(postion).getName());
                intent3.putExtra("price", auctionOrderModelList.get(postion).getPrice());
                intent3.putExtra("imageUrl",auctionOrderModelList.get(postion).getImageUrl());
                intent3.setClass(getActivity(), DaiFahuoActivity.class);
                startActivity(intent3);
                break;
            case 2://待收货
                Intent intent4 = new Intent();
                intent4.putExtra("id", ""+auctionOrderModelList.get(postion).getId());
                intent4.putExtra("name", auctionOrderModelList.get(postion).getName());
                intent4.putExtra("price", auctionOrderModelList.get(postion).getPrice());
                intent4.putExtra("imageUrl",auctionOrderModelList.get(postion).getImageUrl());
                intent4.setClass(getActivity(), DaiShouHuoActivity.class);
                startActivity(intent4);
                break;
            case 3://待使用
                Intent intent2 = new Intent();
                intent2.putExtra("id", ""+auctionOrderModelList.get(postion).getId());
                intent2.putExtra("name", auctionOrderModelList.get(postion).getName());
                intent2.putExtra("price", auctionOrderModelList.get(postion).getPrice());
                intent2.putExtra("imageUrl",auctionOrderModelList.get(postion).getImageUrl());
                intent2.setClass(getActivity(), DaishiyongActivity.class);
                startActivity(intent2);
                break;
            case 4://已完成
                openOrderByType(postion,"已完成");
                break;
            case 5://已失效
                openOrderByType(postion,"已失效");
                break;
            case 7://竞拍中
                openOrderByType(postion,"竞拍中");
                break;
            case 8://支付中
                openOrderByType(postion,"支付中");
                break;
        }
    }

    /**
     * Puts the same four extras as the cases above plus a "type" label, always targeting
     * YiwanchengActivity. For example, view type 7 arrives here with "竞拍中", and that screen
     * receives type "竞拍中" together with the row's id.
     */
    public void openOrderByType(int postion,String type){
        Intent intent5 = new Intent();
        intent5.putExtra("id", ""+auctionOrderModelList.get(postion).getId());
        intent5.putExtra("name", auctionOrderModelList.get(postion).getName());
        intent5.putExtra("price", auctionOrderModelList.get(postion).getPrice());
        intent5.putExtra("imageUrl",auctionOrderModelList.get(postion).getImageUrl());
        intent5.putExtra("type", type);
        intent5.setClass(getActivity(), YiwanchengActivity.class);
        startActivity(intent5);
    }

    //加载失败回调
    @Override
    public void reload() {
        // Re-runs the username check as well as the request, so a retry made after logging in uses
        // the new credentials.
        requestDataNow();
    }

    @Override
    public void refreshStart() {
        // Pull-to-refresh refetches the whole list; there is no page counter to reset.
        requestDataNow();
    }

    @Override
    public void loadMoreStart() {
        // No paging exists, so a load-more gesture is closed at once without any request.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void lar() {
        // Reached from the lar state of loadingtip, which is set by a missing username or by
        // responseCode 9003.
        startActivity(LoginActivity.class);
    }
}
