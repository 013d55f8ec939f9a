/*
 * Lists the auction sessions for one city, day and hour, and lets a logged-in user sign up for a
 * session. newInstance stores the filters in the arguments, initView reads them back, and
 * requestData posts an "auction.arrange.list" command whose reply fills or refreshes the shared
 * HomeRecyclerAdapter. Pull-to-refresh and the reload button both rerun that request. Signing up
 * goes through Courier2; its reply arrives in onComplete, where some response codes update the row
 * and one code starts a deposit query that opens the payment screen. Load-more is never fetched
 * from the network: it is only switched on or off by the constructor flag, an Rx event, or the
 * parent HomeFragment.
 */
package com.bravoto.wanpai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.BaseFragment;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.Base.MyRefreshAndLoadListen;
import com.bravoto.wanpai.Base.MyTwinklingRefreshLayout;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.PayActivity;
import com.bravoto.wanpai.adapter.HomeRecyclerAdapter;
import com.bravoto.wanpai.appconfig.AppConstant;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.bean.ArrangeListBean;
import com.bravoto.wanpai.bean.QuryBean;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.ui.home.HomeFragment;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.functions.Action1;
import com.bravoto.wanpai.util.UrlCollect;

public class liveListFrg extends BaseFragment implements
        MyRefreshAndLoadListen, HomeRecyclerAdapter.MyItemClickListener,
        LoadingTip.onReloadListener, HomeRecyclerAdapter.applyListen, HomeFragment.scrollLoadMoreListener {
    private String city;
    /**
     * Hour filter, sent to the server under the parameter name "hour".
     */
    private String honr;
    private String day;
    /**
     * Passed unchanged to the adapter for its own use when rendering rows.
     */
    private String time;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @ViewInject(R.id.recylv)
    public RecyclerView recylv;
    @ViewInject(R.id.refreshLayout)
    public MyTwinklingRefreshLayout refreshLayout;
    private int page = 0;
    private HomeRecyclerAdapter adapter;
    /**
     * Set from the "isRefresh" argument; it enables both pull-to-refresh and load-more.
     */
    private boolean isRefresh;//是否上拉
    private int scollYDistance;//列表滚动
    /**
     * Latest session list from the server; replaced with an empty list when a request fails.
     */
    private List<ArrangeListBean.ArrangeItemListBean> arrangeItemList;
    private ArrayList<Map<String, String>> list;
    private FinalHttp finalHttp;
    private Courier2 courier2;
    /**
     * Position of the row from the most recent apply call; onComplete updates this row, so a later
     * apply before the first reply arrives redirects the update.
     */
    private int index;

    /**
     * Keys written here must match the keys read back in initView, including the "honr" spelling.
     */
    public static liveListFrg newInstance(String city, String honr, String day, String time, boolean isRefresh) {
        Bundle args = new Bundle();
        args.putString("city", city);
        args.putString("honr", honr);
        args.putString("day", day);
        args.putString("time", time);
        args.putBoolean("isRefresh", isRefresh);
        liveListFrg pageFragment = new liveListFrg();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    public void setListener(HomeFragment f) {
        // Registers this fragment with the parent so its scrollLoad callback can turn load-more on
        // or off.
        f.setScrollLoadMoreListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.SetStatusBarColor();
    }

    @Override
    public void requestData() {
        // Shows the loading indicator first; initData's callbacks switch it to finish or error.
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);

        initData();
    }

    //加载拍卖session
    public void initData() {
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.arrange.list");
        params.put("city", city);
        params.put("day", day);
        params.put("hour", honr);
        params.put("userId", UserUtil.getUserId(getActivity()));
        params.put("token", UserUtil.getToken(getActivity()));
        // The callback may arrive after the fragment is detached, hence the getActivity() null
        // checks before touching views.
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (getActivity() == null) return;
                try {
                    JSONObject obj = new JSONObject(s);
                    String responseCode = obj.getString("responseCode");
                    // Only responseCode "0" counts as success; any other code or a JSON parse
                    // error shows the error tip and ends both refresh and load-more animations.
                    if (TextUtils.equals(responseCode, "0")) {
                        Gson gson = new Gson();
                        ArrangeListBean bean = gson.fromJson(s, ArrangeListBean.class);
                        bean.getHour();
                        arrangeItemList = bean.getArrangeItemList();

                        recylv.setVisibility(View.VISIBLE);
                        // The adapter is created on the first successful or failed response and
                        // reused afterwards, so its listeners are attached only once.
                        if (adapter == null) {
                            adapter = new HomeRecyclerAdapter(getContext(), arrangeItemList, time, recylv);
                            adapter.setOnItemClickListener(liveListFrg.this);
                            adapter.setApplayListen(liveListFrg.this);
                            recylv.setAdapter(adapter);
                        } else {
                            adapter.setData(arrangeItemList);
                            adapter.notifyDataSetChanged();
                        }
                        // Both finish calls are needed because this request can be started by
                        // either a pull-to-refresh or a reload.
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);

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
                if (getActivity() == null) return;
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                // An empty list is installed on failure so the grid clears old sessions and
                // onItemClick's size check sees zero items.
                arrangeItemList = new ArrayList<>();
                if (adapter == null) {
                    adapter = new HomeRecyclerAdapter(getContext(), arrangeItemList, time, recylv);
                    adapter.setOnItemClickListener(liveListFrg.this);
                    adapter.setApplayListen(liveListFrg.this);
                    recylv.setAdapter(adapter);
                } else {
                    adapter.setData(arrangeItemList);
                    adapter.notifyDataSetChanged();

                }
            }
        });
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.frg_live_list;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView() {
        courier2 = new Courier2();
        city = getArguments().getString("city");
        honr = getArguments().getString("honr");
        day = getArguments().getString("day");
        time = getArguments().getString("time");
        isRefresh = getArguments().getBoolean("isRefresh");
        list = new ArrayList<>();
        // The client is created only once with a 10 * 1000 timeout and reused by every list
        // request.
        if (finalHttp == null) {
            finalHttp = new FinalHttp();
            finalHttp.configTimeout(10 * 1000);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingtip.setOnReloadListener(this);
        // A one-column grid, which lays rows out like a vertical list.
        recylv.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        refreshLayout.setMyRefreshAndLoadListen(this);
        refreshLayout.setEnableRefresh(isRefresh);
        // Load-more is enabled here but loadMoreStart fetches nothing; it only ends the load-more
        // gesture.
        refreshLayout.setEnableLoadmore(isRefresh);
        // Lets other parts of the app toggle load-more by posting a Boolean under
        // AppConstant.scroll_loadmore.
        mRxManager.on(AppConstant.scroll_loadmore, new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                refreshLayout.setEnableLoadmore(aBoolean);
            }
        });

        //记录列表滚动距离
        recylv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter != null) {
                    // The distance is read from the adapter, not derived from dy, so it reflects
                    // the adapter's own tracking.
                    scollYDistance = adapter.getScollYDistance();
                }
            }
        });
    }

    @Event(R.id.recylv)
    private void onViewClick(View view) {
        switch (view.getId()) {
        }
    }

    //刷新
    @Override
    public void refreshStart() {
        // Resets the page counter to 0 before requesting the first page again.
        page = 0;
        requestData();
    }

    @Override
    public void loadMoreStart() {

        // Ends the gesture immediately because no further pages are requested.
        refreshLayout.finishLoadmore();

    }

    @Override
    public void onItemClick(View view, int postion) {
        // The check only guards an empty list; the position is used as given.
        if (arrangeItemList.size() > 0) {
            Intent intent = new Intent();
            // The session id is sent as a String, built by concatenating onto an empty string.
            intent.putExtra("id", "" + arrangeItemList.get(postion).getId());
            intent.setClass(getActivity(), DetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void reload() {
        requestData();
    }

    @Override
    public void applay(String mid, int postion) {
        // Logged-out users are sent to login; otherwise the row position is saved for onComplete
        // and a progress overlay stays up until the reply.
        if (Config.isLogin()) {
            index = postion;
            showProgressContent();
            courier2.apply(mid, this);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    @Override
    public void onComplete(RequestParams params, String result, String requestType) {
        super.onComplete(params, result, requestType);
        if (getActivity() == null) return;
        removeProgressContent();
        // Handles only replies whose requestType is "auction.bidding.apply"; other request types
        // are ignored after the progress overlay is removed.
        if (requestType.equals("auction.bidding.apply")) {
            Map<String, String> stringStringMap = JSONUtils.parseKeyAndValueToMap(result);
            // Response codes: "0" marks the row as applied and redraws only that row; "1023"
            // starts the deposit query; "2011" reports a duplicate sign-up; "9003" opens login;
            // anything else shows the server's errorMsg.
            if (stringStringMap.get("responseCode").equals("0")) {
                arrangeItemList.get(index).setIsApply("1");
                adapter.setData(arrangeItemList);
                adapter.notifyItemChanged(index);
                showShortToast("报名成功");

            } else if (stringStringMap.get("responseCode").equals("1023")) {
                deposit();
            }else if (stringStringMap.get("responseCode").equals("2011")) {
                showShortToast("不能重复报名");
            }else if (stringStringMap.get("responseCode").equals("9003")) {
                startActivity(LoginActivity.class);
            }
            else{
                showShortToast(stringStringMap.get("errorMsg"));
            }
        }
    }


    /**
     * Queries the user's deposit with "user.deposit.query" and, on code "0", opens PayActivity
     * with the bond id (as a String), the deposit amount and the order type taken from bondModel.
     */
    private void deposit() {
        showProgressContent();

        // Uses its own client, separate from the list client, with the same timeout.
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10 * 1000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.deposit.query");
        params.put("userId", UserUtil.getUserId(getActivity()));
        params.put("token", UserUtil.getToken(getActivity()));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (getActivity() == null) return;

                try {
                    JSONObject obj = new JSONObject(s);
                    String responseCode = obj.getString("responseCode");
                    if (TextUtils.equals(responseCode, "0")) {
                        Gson gson = new Gson();
                        QuryBean bean = gson.fromJson(s, QuryBean.class);
                        QuryBean.BondModelBean bondModel = bean.getBondModel();
                        int id = bondModel.getId();
                        Intent intent = new Intent();
                        intent.putExtra("id", "" + id);
                        intent.putExtra("money", bondModel.getDeposit());
                        intent.putExtra("orderType", bondModel.getOrderType());
                        intent.setClass(getActivity(), PayActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Removes the overlay after the try block, whether the code was "0", another code,
                // or the JSON failed to parse.
                removeProgressContent();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                removeProgressContent();

            }
        });
    }

    @Override
    public void scrollLoad(boolean isEnableLoad) {
        // Called by the parent HomeFragment after setListener; it toggles load-more in the same
        // way as the Rx event.
        refreshLayout.setEnableLoadmore(isEnableLoad);

    }

}
