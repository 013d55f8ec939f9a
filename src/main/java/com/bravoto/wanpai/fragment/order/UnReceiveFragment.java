/*
 * Shows the signed-in user's auction orders, requested with status "2", as a vertical list with
 * pull-to-refresh and a placeholder for the loading, empty, error and lar states. requestDataNow
 * is the common entry point: the reload button and pull-to-refresh both route through it. It
 * either shows the lar placeholder or posts the request in initData. The response callback fills
 * auctionOrderModelList and the adapter, which onItemClick later reads by position, and sets the
 * placeholder state. onActivityCreated has to run before any of this so that the list has its
 * layout manager and the listeners are attached.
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
import com.bravoto.wanpai.activity.orderdetail.DaiShouHuoActivity;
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

public class UnReceiveFragment extends BaseFragment implements TotalRecyclerAdapter.MyItemClickListener, LoadingTip.onReloadListener, MyRefreshAndLoadListen, LoadingTip.onLarListener {
    @ViewInject(R.id.recyclerview)
    public RecyclerView recyclerview;
    /**
     * Holds the orders from the latest successful response and is replaced wholesale each time.
     * Click positions index it directly, so it must stay the same list the adapter was built from.
     */
    private List<ActionOrderBean.AuctionOrderModelListBean> auctionOrderModelList;
    /**
     * Rebuilt on every non-empty response instead of being updated, so a refresh discards the old
     * adapter. It stays null until the first non-empty load, and its view type decides which rows
     * react to clicks.
     */
    private TotalRecyclerAdapter adapter;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @ViewInject(R.id.refreshLayout)
    public MyTwinklingRefreshLayout refreshLayout;

    @Override
    public void requestData() {

    }

    @Override
    public void requestDataNow() {
        super.requestDataNow();
        // Only a stored username gates the request. When it is empty no network call is made and
        // the placeholder switches to the lar state, whose click leads to lar() below.
        if (!UserUtil.isUsernameEmpty(getActivity())) {
            loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
            initData();
        } else {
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
        super.onActivityCreated(savedInstanceState);
        // The list needs a layout manager before the adapter set in initData can show any rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Registering this fragment for all three callbacks wires reload, pull-to-refresh,
        // load-more and the lar click back into the methods below.
        loadingtip.setOnReloadListener(this);
        refreshLayout.setMyRefreshAndLoadListen(this);
        loadingtip.setLarListener(this);
    }

    private void initData() {
        FinalHttp finalHttp = new FinalHttp();
        // 1000 * 10 gives 10,000 milliseconds, so a request that hangs for more than ten seconds
        // ends in onFailure and the error placeholder.
        finalHttp.configTimeout(1000 * 10);
        AjaxParams params = new AjaxParams();
        // The status value "2" selects which orders this screen receives, and userId plus token
        // identify the session on the server.
        params.put("command", "auction.order.list");
        params.put("status", "2");
        params.put("userId", UserUtil.getUserId(getActivity()));
        params.put("token", UserUtil.getToken(getActivity()));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // After the fragment is detached getActivity() returns null. Returning here stops
                // the response from building an adapter without a context or touching the views of
                // a screen that is gone.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException when responseCode is absent, which lands in
                    // the catch below as an error. Only "0" counts as success, and any code other
                    // than "0" or "9003" shows the error state.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        Log.i("TotalFragment", s);
                        Gson gson = new Gson();
                        // Gson maps the whole body, so the list is read from the top level of the
                        // JSON. A null or empty list shows the empty state instead of an empty
                        // adapter.
                        ActionOrderBean actionOrderBean = gson.fromJson(s, ActionOrderBean.class);
                        auctionOrderModelList = actionOrderBean.getAuctionOrderModelList();
                        if (auctionOrderModelList != null && auctionOrderModelList.size() > 0) {
                            adapter = new TotalRecyclerAdapter(getActivity(), auctionOrderModelList);
                            adapter.setOnItemClickListener(UnReceiveFragment.this);
                            recyclerview.setAdapter(adapter);
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                            // Both the refresh and the load-more indicators are finished in every
                            // branch, failures included, so no spinner is left running whichever
                            // path the response takes.
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefreshing();
                        } else {
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefreshing();
                        }
                    } else if (TextUtils.equals(jsonObject.getString("responseCode"), "9003")) {
                        // session no longer valid
                        Config.setLoginState(false);
                        // After the login state is cleared, the placeholder shows the same lar
                        // prompt that requestDataNow uses when no username is stored.
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.lar);
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    } else {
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
        // Only rows whose view type is 2 open a detail screen, and clicks on any other type do
        // nothing. postion indexes both the adapter and auctionOrderModelList, which hold the same
        // list, so tapping the third row reads element 2.
        switch (adapter.getItemViewType(postion)) {
            case 2:
                Intent intent1 = new Intent();
                // Appending "" turns the numeric id into a String, so the detail screen receives
                // it as a string extra.
                intent1.putExtra("id", auctionOrderModelList.get(postion).getId() + "");
                intent1.putExtra("name", auctionOrderModelList.get(postion).getName());
                intent1.putExtra("price", auctionOrderModelList.get(postion).getPrice());
                intent1.putExtra("imageUrl", auctionOrderModelList.get(postion).getImageUrl());
                intent1.setClass(getActivity(), DaiShouHuoActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }


    @Override
    public void reload() {
        // Retrying from the error placeholder repeats the whole request, including the username
        // check.
        requestDataNow();
    }

    @Override
    public void refreshStart() {
        // A pull-to-refresh fetches the full list again instead of merging, and the callback in
        // initData ends the refresh animation.
        requestDataNow();
    }

    @Override
    public void loadMoreStart() {
        // There is no paging. Load-more is ended at once so its spinner does not hang, and the
        // list only ever holds one response's orders.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void lar() {
        // Reached from the lar placeholder, which is shown when no username is stored or after a
        // "9003" response.
        startActivity(LoginActivity.class);
    }
}
