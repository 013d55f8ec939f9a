/*
 * Lists the user's auction orders fetched with "status" set to "1", and opens DaiFahuoActivity
 * when a row of view type 1 is tapped. Control takes the same path as in TotalFragment.
 * requestDataNow checks the stored username, initData posts auction.order.list, and the callback
 * chooses the tip state, replaces the adapter and ends both refresh indicators. The callback and
 * onItemClick share auctionOrderModelList and adapter, and the tapped row is read from the list by
 * adapter position.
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

public class UnDeliverFragment extends BaseFragment implements TotalRecyclerAdapter.MyItemClickListener, LoadingTip.onReloadListener,MyRefreshAndLoadListen, LoadingTip.onLarListener {
    @ViewInject(R.id.recyclerview)
    public RecyclerView recyclerview;
    @ViewInject(R.id.refreshLayout)
    public MyTwinklingRefreshLayout refreshLayout;
    /**
     * Replaced on each non-empty load. onItemClick needs it to be non-null to read the row's view
     * type.
     */
    private TotalRecyclerAdapter adapter;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @Override
    public void requestData() {

    }
    @Override
    public void requestDataNow() {
        super.requestDataNow();
        // Without a stored username no request is sent, and the lar state offers the login screen
        // instead.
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
        // Wires the injected views to this fragment's callbacks. Until this runs, neither reload,
        // pull-to-refresh nor the lar button reaches the handlers below.
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        loadingtip.setOnReloadListener(this);
        loadingtip.setLarListener(this);
        refreshLayout.setMyRefreshAndLoadListen(this);
    }

    /**
     * Rows from the last successful parse. It is overwritten even when the new result is null or
     * empty.
     */
    private List<ActionOrderBean.AuctionOrderModelListBean> auctionOrderModelList;
    //数据请求
    private void initData(){
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command","auction.order.list");
        // Same command as the other order fragments; "1" is the value that sets this list apart.
        params.put("status","1");
        params.put("userId",UserUtil.getUserId(getActivity()));
        params.put("token",UserUtil.getToken(getActivity()));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Stops work when the fragment is no longer attached, since the adapter below
                // needs a non-null activity as its context.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A numeric 0 also reads as "0" here. A missing responseCode throws and
                    // shows the error state.
                    if(TextUtils.equals(jsonObject.getString("responseCode"),"0")){
                        Log.i("TotalFragment",s);
                        Gson gson = new Gson();

                        ActionOrderBean actionOrderBean = gson.fromJson(s,ActionOrderBean.class);
                        //解析成功后获取商品的条目列表
                        auctionOrderModelList = actionOrderBean.getAuctionOrderModelList();
                        // Shows the empty state and returns before any adapter is built. The
                        // RecyclerView keeps its previous adapter.
                        if(auctionOrderModelList==null || auctionOrderModelList.size()<=0){
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefreshing();
                            return;
                        }
                        // New adapter and list are assigned together here, which keeps positions
                        // in onItemClick aligned with the list.
                        adapter = new TotalRecyclerAdapter(getActivity(),auctionOrderModelList);
                        adapter.setOnItemClickListener(UnDeliverFragment.this);
                        recyclerview.setAdapter(adapter);
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }else if(TextUtils.equals(jsonObject.getString("responseCode"),"9003")){
                        // Clears the login state and shows lar; the indicators are still finished
                        // so the refresh gesture ends.
                        Config.setLoginState(false);
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.lar);
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }else {
                        // Any other responseCode, like a JSONException in the catch below, shows
                        // the error state with its reload action.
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
                // Timeouts and network errors also end both indicators, otherwise the refresh
                // animation would keep running.
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });

    }

    private void initView(View view) {
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    @Override
    public void onItemClick(View view, int postion) {
        // Only view type 1 is handled, so taps on rows of any other type do nothing. The adapter
        // class is the one TotalFragment uses, so the numbering matches the cases there.
        switch (adapter.getItemViewType(postion)) {
            case 1://待发货
                Intent intent3 = new Intent();
                // Concatenation turns the numeric id into a String extra, for example 7 becomes
                // "7".
                intent3.putExtra("id", ""+auctionOrderModelList.get(postion).getId());
                intent3.putExtra("name", auctionOrderModelList.get(postion).getName());
                intent3.putExtra("price", auctionOrderModelList.get(postion).getPrice());
                intent3.putExtra("imageUrl",auctionOrderModelList.get(postion).getImageUrl());
                intent3.setClass(getActivity(), DaiFahuoActivity.class);
                startActivity(intent3);
                break;
        }
    }

    //加载失败回调
    @Override
    public void reload() {
        // Repeats the whole username check and request from scratch.
        requestDataNow();
    }

    @Override
    public void refreshStart() {
        // Refresh refetches the full list rather than merging new rows.
        requestDataNow();
    }

    @Override
    public void loadMoreStart() {
        // Load-more is ended immediately because this list has no paging.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void lar() {
        // Opens the login screen from the lar state set by requestDataNow or by responseCode 9003.
        startActivity(LoginActivity.class);
    }
}
