/*
 * Lists the signed-in user's auction orders, requested with status "3", with pull-to-refresh and a
 * placeholder for the loading, empty, error and lar states. Reload and pull-to-refresh both call
 * requestDataNow, which checks for a stored username and then posts the request in initData. The
 * response callback replaces auctionOrderModelList and the adapter and picks the placeholder
 * state. onItemClick reads both of them by the same position. The views are configured and the
 * listeners registered in onActivityCreated, which has to precede any load.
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
import com.bravoto.wanpai.activity.orderdetail.DaishiyongActivity;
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

public class UnUseFragment extends BaseFragment implements TotalRecyclerAdapter.MyItemClickListener, LoadingTip.onReloadListener, MyRefreshAndLoadListen,LoadingTip.onLarListener {

    @ViewInject(R.id.recyclerview)
    public RecyclerView recyclerview;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    /**
     * Replaced by each successful, non-empty response. Click positions index it directly, so it
     * must remain the list the current adapter was built from.
     */
    private List<ActionOrderBean.AuctionOrderModelListBean> auctionOrderModelList;
    /**
     * Null until the first non-empty load, then rebuilt on each one. Its view type decides whether
     * a click opens a detail screen.
     */
    private TotalRecyclerAdapter adapter;
    @ViewInject(R.id.refreshLayout)
    public MyTwinklingRefreshLayout refreshLayout;

    @Override
    public void requestData() {

    }

    @Override
    public void requestDataNow() {
        super.requestDataNow();
        // An empty stored username skips the network call entirely and shows the lar prompt
        // instead.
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

    private void initData() {
        FinalHttp finalHttp = new FinalHttp();
        // 1000 * 10 is 10,000 milliseconds, so a request that takes longer than ten seconds ends
        // in onFailure.
        finalHttp.configTimeout(1000 * 10);
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.order.list");
        // Only this status value differs from the sibling order lists that use the same command.
        // userId and token identify the session.
        params.put("status", "3");
        params.put("userId", UserUtil.getUserId(getActivity()));
        params.put("token", UserUtil.getToken(getActivity()));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Returns when the fragment is no longer attached, so a late response neither
                // builds an adapter without a context nor updates views that are gone.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing responseCode makes getString throw, which is handled as an error
                    // in the catch below. "0" is the only success code, and anything other than
                    // "0" or "9003" shows the error state.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        Log.i("TotalFragment", s);
                        Gson gson = new Gson();
                        // The whole body is mapped by Gson, and a null or empty list is shown as
                        // the empty state instead of an empty list view.
                        ActionOrderBean actionOrderBean = gson.fromJson(s, ActionOrderBean.class);
                        auctionOrderModelList = actionOrderBean.getAuctionOrderModelList();
                        if (auctionOrderModelList != null && auctionOrderModelList.size() > 0) {
                            adapter = new TotalRecyclerAdapter(getActivity(), auctionOrderModelList);
                            adapter.setOnItemClickListener(UnUseFragment.this);
                            recyclerview.setAdapter(adapter);
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                            // Every branch finishes both indicators, so a pull-to-refresh spinner
                            // always stops, whatever the outcome.
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefreshing();
                        } else {
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefreshing();
                        }
                    }else if (TextUtils.equals(jsonObject.getString("responseCode"), "9003")) {
                        // session no longer valid
                        Config.setLoginState(false);
                        // With the login state cleared, the placeholder offers the lar prompt, the
                        // same one shown when no username is stored.
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.lar);
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }else {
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


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout manager must be attached before the adapter set in initData can lay out rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // This fragment receives the reload, lar, refresh and load-more callbacks, and all of them
        // are handled below.
        loadingtip.setOnReloadListener(this);
        loadingtip.setLarListener(this);
        refreshLayout.setMyRefreshAndLoadListen(this);
    }


    @Override
    public void reload() {
        // Retrying from the error placeholder repeats the username check and the full request.
        requestDataNow();
    }

    @Override
    public void refreshStart() {
        // Refresh fetches the whole list again instead of merging. initData's callback ends the
        // refresh animation.
        requestDataNow();
    }

    @Override
    public void loadMoreStart() {
        // No paging exists, so load-more is closed immediately to keep its spinner from hanging.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onItemClick(View view, int postion) {
        // Only view type 3 opens a detail screen, and other types ignore the click. postion is
        // used both for the view type and as the list index, so tapping the first row reads
        // element 0.
        switch (adapter.getItemViewType(postion)) {
            case 3:
                Intent intent0 = new Intent();
                // Appending "" sends the numeric id as a String extra.
                intent0.putExtra("id", auctionOrderModelList.get(postion).getId() + "");
                intent0.putExtra("name", auctionOrderModelList.get(postion).getName());
                intent0.putExtra("price", auctionOrderModelList.get(postion).getPrice());
                intent0.putExtra("imageUrl", auctionOrderModelList.get(postion).getImageUrl());
                intent0.setClass(getActivity(), DaishiyongActivity.class);
                startActivity(intent0);
                break;
            default:
                break;
        }
    }

    @Override
    public void lar() {
        // Triggered from the lar placeholder, which appears when no username is stored or after a
        // "9003" response.
        startActivity(LoginActivity.class);
    }
}
