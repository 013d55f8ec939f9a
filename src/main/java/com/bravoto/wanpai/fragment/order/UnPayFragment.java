/*
 * Lists the user's auction orders fetched with "status" set to "0", and opens DaiFuKuanActivity
 * when a row of view type 0 is tapped. requestDataNow gates the request on a stored username.
 * initData's callback then sets the loadingtip state, swaps in a new adapter and ends both refresh
 * indicators. The stored list and adapter are read later by onItemClick, which looks up the tapped
 * row by position.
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
import com.bravoto.wanpai.activity.orderdetail.DaiFuKuanActivity;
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

public class UnPayFragment extends BaseFragment implements TotalRecyclerAdapter.MyItemClickListener, LoadingTip.onReloadListener,MyRefreshAndLoadListen, LoadingTip.onLarListener {
    @ViewInject(R.id.recyclerview)
    public RecyclerView recyclerview;
    /**
     * Set only after a non-empty load; onItemClick reads the row's view type from it.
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
            // The loading state is shown before the asynchronous request, and the callback
            // replaces it with a final state.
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
        // Connects reload, refresh and lar callbacks to the injected views; this must run before
        // any of them can fire.
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        loadingtip.setOnReloadListener(this);
        refreshLayout.setMyRefreshAndLoadListen(this);
        loadingtip.setLarListener(this);
    }

    /**
     * Most recent parsed rows, which may be null or empty when the empty state is showing.
     */
    private List<ActionOrderBean.AuctionOrderModelListBean> auctionOrderModelList;
    //数据请求
    private void initData(){
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command","auction.order.list");
        // The value "0" is what distinguishes this list's request from the other order fragments.
        params.put("status","0");
        params.put("userId",UserUtil.getUserId(getActivity()));
        params.put("token",UserUtil.getToken(getActivity()));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // A detached fragment has no activity to build the adapter with, so the response
                // is dropped.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A numeric 0 also reads as "0". A missing responseCode throws and shows
                    // the error state.
                    if(TextUtils.equals(jsonObject.getString("responseCode"),"0")){
                        Log.i("TotalFragment",s);
                        Gson gson = new Gson();

                        ActionOrderBean actionOrderBean = gson.fromJson(s,ActionOrderBean.class);
                        //解析成功后获取商品的条目列表
                        auctionOrderModelList = actionOrderBean.getAuctionOrderModelList();
                        // Empty or missing rows show the empty state and skip adapter creation,
                        // leaving any earlier adapter attached.
                        if(auctionOrderModelList==null || auctionOrderModelList.size()<=0){
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefreshing();
                            return;
                        }
                        // Replacing adapter and list in the same step keeps onItemClick positions
                        // pointing at the right rows.
                        adapter = new TotalRecyclerAdapter(getActivity(),auctionOrderModelList);
                        adapter.setOnItemClickListener(UnPayFragment.this);
                        recyclerview.setAdapter(adapter);
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }else if(TextUtils.equals(jsonObject.getString("responseCode"),"9003")){
                        // Code 9003 sets the login state to false and offers the login screen
                        // through the lar state.
                        Config.setLoginState(false);
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.lar);
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }else {
                        // Unrecognised codes show the error state, from which reload() retries.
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
                // Failures still end both indicators so the pull gesture does not stay active.
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });

    }

    @Override
    public void onItemClick(View view, int postion) {
        // Only view type 0 opens a screen; rows of any other type ignore the tap.
        switch (adapter.getItemViewType(postion)) {
            case 0://待付款
                Intent intent1 = new Intent();
                // Only the id, as a String such as "15", is passed. Unlike TotalFragment's type-0
                // branch, no name, price or imageUrl is put in the intent.
                intent1.putExtra("id", ""+auctionOrderModelList.get(postion).getId());
                intent1.setClass(getActivity(), DaiFuKuanActivity.class);
                startActivity(intent1);
                break;
        }
    }

    //加载失败回调
    @Override
    public void reload() {
        // Retries through requestDataNow, so the username check runs again first.
        requestDataNow();
    }

    @Override
    public void refreshStart() {
        // A refresh reloads the entire list.
        requestDataNow();
    }

    @Override
    public void loadMoreStart() {
        // With no paging, load-more is finished straight away.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void lar() {
        // Opens LoginActivity when the lar state's action is used.
        startActivity(LoginActivity.class);
    }
}
