/*
 * Shows the signed-in user's profile page: nickname, avatar, gold coin balance and deposit amount,
 * loaded by a "user.person.center" POST to UrlCollect.HOST through afinal's FinalHttp. That load
 * runs when the fragment is created while logged in, on pull-to-refresh, on resume when either of
 * two Constant flags is set, and after a daily sign-in or deposit refund succeeds. The parsed
 * profile is cached in userInfoModelBean, and several rows refuse to navigate until it is
 * non-null, reloading instead. Every row first sends logged-out users to LoginActivity. The static
 * Constant.ISDEPOSIT flag is written by the profile load and the refund callback, and read by the
 * deposit row to pick between paying a deposit and refunding it.
 */
package com.bravoto.wanpai.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.BaseFragment;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.AddressActivity;
import com.bravoto.wanpai.activity.BusinessActivity;
import com.bravoto.wanpai.activity.GoldActivity;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.PayActivity;
import com.bravoto.wanpai.activity.RequestActivity;
import com.bravoto.wanpai.activity.SettingActivity;
import com.bravoto.wanpai.activity.SuggestionActivity;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.bean.QuryBean;
import com.bravoto.wanpai.bean.UserInfoModel;
import com.bravoto.wanpai.dialog.DialogSign;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.ui.mine.MessageAty;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.InitView;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.JSONUtils;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.bravoto.wanpai.view.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.bravoto.wanpai.util.UrlCollect;

/**
 * 我的界面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.rl_address)
    RelativeLayout rl_address;

    @ViewInject(R.id.rl_request)
    RelativeLayout rl_request;

    @ViewInject(R.id.rl_gold)
    RelativeLayout rl_gold;

    @ViewInject(R.id.rl_deposit)
    RelativeLayout rl_deposit;

    @ViewInject(R.id.rl_setting)
    RelativeLayout rl_setting;

    @ViewInject(R.id.rl_business)
    RelativeLayout rl_business;

    @ViewInject(R.id.rl_suggestion)
    RelativeLayout rl_suggestion;

    @ViewInject(R.id.tv_gold)
    TextView tv_gold;

    @ViewInject(R.id.tv_deposit)
    TextView tv_deposit;

    @ViewInject(R.id.circleImageView)
    CircleImageView icon;

    @ViewInject(R.id.iv_count)
    ImageView iv_count;

    @ViewInject(R.id.fragment_mine_tv_2)
    TextView tv_nickname;

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeLayout;
    private Context context;
    /**
     * Shared by the click handlers, each of which replaces it with a fresh Intent before starting
     * the next screen.
     */
    private Intent intent;
    private ProgressDialog dialog;
    /**
     * Stays null until a profile response with responseCode "0" carries a non-null model. Avatar,
     * business, suggestion and setting clicks treat null as "not loaded yet" and reload instead of
     * navigating.
     */
    private UserInfoModel.UserInfoModelBean userInfoModelBean;
    private View view;
    /**
     * Created lazily and shared by initData and deposit, so each call sets its own timeout before
     * posting. count builds its own instance instead.
     */
    private FinalHttp finalHttp;
    /**
     * Refund helper created in onActivityCreated; showBuilder uses it, so the dialog must not be
     * opened before that point.
     */
    private Courier2 courier2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        courier2 = new Courier2();
        icon.setOnClickListener(this);
        rl_gold.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_business.setOnClickListener(this);
        rl_suggestion.setOnClickListener(this);
        rl_deposit.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_request.setOnClickListener(this);
        iv_count.setOnClickListener(this);
        // When logged out nothing is fetched here, and onResume fills the placeholder texts
        // instead.
        if (Config.isLogin())
            initData();
        // Spinner size and end offset are scaled by AutoUtils from percent-height units (100 and
        // 300), not raw pixels.
        swipeLayout.setSize(AutoUtils.getPercentHeightSize(100));
        swipeLayout.setColorSchemeResources(R.color.red, R.color.blue, R.color.app_main, R.color.green);
        swipeLayout.setProgressViewEndTarget(true, AutoUtils.getPercentHeightSize(300));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A logged-out refresh has no data to load, so it stops the spinner at once and
                // opens the login screen.
                if (Config.isLogin())
                    initData();
                else {
                    swipeLayout.setRefreshing(false);
                    startActivity(LoginActivity.class);
                }

            }
        });
    }

    @Override
    protected void initView() {

    }

    /**
     * Fetches the profile and pushes it into the views. Callers that showed a progress view rely
     * on both callbacks to remove it and to stop the refresh spinner.
     */
    private void initData() {
        if (finalHttp == null)
            finalHttp = new FinalHttp();
        // Reset on every call because deposit sets the shared client to 10000 ms.
        finalHttp.configTimeout(7000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.person.center");
        params.put("userId", UserUtil.getUserId(getActivity()));
        params.put("token", UserUtil.getToken(getActivity()));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Network failure only toasts and clears the spinner and progress view; the views
                // keep their previous values.
                showShortToast("网络异常");
                swipeLayout.setRefreshing(false);
                removeProgressContent();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The reply can arrive after the fragment is detached; returning early avoids
                // touching views and preferences with no activity.
                if (getActivity() == null) return;
                swipeLayout.setRefreshing(false);
                removeProgressContent();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    // "0" means success, "9003" is handled as an expired session, and any other
                    // code shows the server's errorMsg.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        Log.i("MineFragment", s);
                        Gson gson = new Gson();
                        UserInfoModel userInfoModel = gson.fromJson(s, UserInfoModel.class);
                        userInfoModelBean = userInfoModel.getUserInfoModel();
                        if (userInfoModelBean != null) {
                            String nickName;
                            // A null or empty nickname is normalised to "", so the views below
                            // never get null.
                            if (TextUtils.isEmpty(userInfoModelBean.getNickName()))
                                nickName = "";
                            else
                                nickName = userInfoModelBean.getNickName();
                            String coin = userInfoModelBean.getGoldCoin();
                            String deposit = userInfoModelBean.getDeposit();
                            String headImage = userInfoModelBean.getHeadImage();
                            String isDeposit = userInfoModelBean.getIsDeposit();
                            tv_gold.setText(coin);
                            // The nickname is cached in preferences only when non-empty, so an
                            // empty one does not overwrite a stored value.
                            if (!TextUtils.isEmpty(nickName)) {
                                tv_nickname.setText(nickName);
                                PreferencesUtils.putString(getActivity(), "nickName", nickName);
                            } else {
                                tv_nickname.setText("");
                            }

                            // Only "0" and "1" are handled. Any other value, including null,
                            // leaves both ISDEPOSIT and the deposit text as they were.
                            if (TextUtils.equals(isDeposit, "0")) {
                                Constant.ISDEPOSIT = false;
                                tv_deposit.setText("");
                            } else if (TextUtils.equals(isDeposit, "1")) {
                                Constant.ISDEPOSIT = true;
                                tv_deposit.setText(deposit);
                            }
                            // With no URL the avatar is left unchanged, so a previously loaded
                            // image or the default drawable remains.
                            if (!TextUtils.isEmpty(headImage)) {
                                ImageLoader.getInstance().displayImage(headImage, icon);
                            }
                        }
                    } else if (TextUtils.equals(jsonObject.getString("responseCode"), "9003")) {
                        // session expired
                        Config.setLoginState(false);
                        startActivity(LoginActivity.class);
                    } else {
                        showShortToast(jsonObject.getString("errorMsg"));
                    }
                } catch (JSONException e) {
                    // Also catches a reply missing "responseCode", since getString throws for an
                    // absent key.
                    e.printStackTrace();
                    showShortToast("请求失败");
                }
            }
        });
    }

    @Override
    public void requestData() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh animation so it is not still spinning when the page is shown again.
        swipeLayout.setRefreshing(false);
    }

    /**
     * Runs on each return to the page. Logged out, it resets avatar and texts to placeholders.
     * Logged in, each of the two flags triggers one reload and is then cleared. If both are set,
     * two requests are sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.SetStatusBarColor();
        if (!Config.isLogin()) {
            icon.setImageResource(R.drawable.mine);
            tv_nickname.setText("登录/注册");
            tv_gold.setText("");
            tv_deposit.setText("");
        }else {
            if (Constant.LOGIN_STATUS){
                initData();
                Constant.LOGIN_STATUS = false;
            }
            if (Constant.MY_INFO_STATUS){
                initData();
                Constant.MY_INFO_STATUS = false;
            }
        }
    }

    @Event({R.id.fragment_mine_tv_2, R.id.relay_message})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_mine_tv_2:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Without a loaded profile the tap only shows progress and reloads. The user
                    // has to tap again to open settings.
                    if (userInfoModelBean != null) {
                        intent = new Intent();
                        intent.setClass(getActivity(), SettingActivity.class);
                        startActivity(intent);
                    } else {
                        showProgressContent();
                        initData();
                    }
                }
                break;

            case R.id.relay_message:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), MessageAty.class);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Each branch gates on login first. Several also gate on the cached profile, falling back to a
     * reload with progress shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.circleImageView:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (userInfoModelBean != null) {
                        intent = new Intent();
                        intent.setClass(getActivity(), SettingActivity.class);
                        startActivity(intent);
                    } else {
                        showProgressContent();
                        initData();
                    }

                }
                break;
            case R.id.rl_address:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), AddressActivity.class);
                    startActivity(intent);
                }
                break;
            // count does its own login check, so this branch calls it directly.
            case R.id.iv_count:
                count();
                break;
            case R.id.rl_gold:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    // GoldActivity receives the coin balance as the "gold" extra, so it opens only
                    // once that value is loaded and non-empty.
                    if (userInfoModelBean != null && !TextUtils.isEmpty(userInfoModelBean.getGoldCoin())) {
                        intent.putExtra("gold", userInfoModelBean.getGoldCoin());
                        intent.setClass(getActivity(), GoldActivity.class);
                        startActivity(intent);
                    } else {
                        showProgressContent();
                        initData();
                    }

                }
                break;
            case R.id.rl_deposit:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // ISDEPOSIT false (no deposit paid, or just refunded) queries a deposit order
                    // and opens payment. True opens the refund confirmation, dialog index 2.
                    if (Constant.ISDEPOSIT == false) {
                        deposit();
                    } else {
                        showBuilder(2);

                    }
                }
                break;
            case R.id.rl_business:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (userInfoModelBean != null) {
                        intent = new Intent();
                        intent.setClass(getActivity(), BusinessActivity.class);
                        startActivity(intent);
                    } else {
                        showProgressContent();
                        initData();
                    }
                }
                break;
            case R.id.rl_request:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), RequestActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_suggestion:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (userInfoModelBean != null) {
                        intent = new Intent();
                        intent.setClass(getActivity(), SuggestionActivity.class);
                        startActivity(intent);
                    } else {
                        showProgressContent();
                        initData();
                    }

                }
                break;
            case R.id.rl_setting:
                if (Config.isLogin() == false) {
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (userInfoModelBean != null) {
                        intent = new Intent();
                        intent.setClass(getActivity(), SettingActivity.class);
                        startActivity(intent);
                    } else {
                        showProgressContent();
                        initData();
                    }

                }

                break;

        }

    }

    /**
     * Asks the server for a deposit order with "user.deposit.query" and, on responseCode "0",
     * opens PayActivity with the order's id, amount and order type. No progress view is shown for
     * this request.
     */
    private void deposit() {
        if (finalHttp == null)
            finalHttp = new FinalHttp();
        // Longer than initData's 7000 ms. Because the client is shared, initData sets its own
        // value again on its next call.
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.deposit.query");
        params.put("userId", UserUtil.getUserId(getActivity()));
        params.put("token", UserUtil.getToken(getActivity()));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (getActivity() == null) return;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        Gson gson = new Gson();
                        QuryBean quryBean = gson.fromJson(s, QuryBean.class);
                        QuryBean.BondModelBean bondModel = quryBean.getBondModel();
                        int id = bondModel.getId();
                        Intent intent = new Intent();
                        // The int id travels as a String extra; for example 42 becomes "42".
                        intent.putExtra("id", id + "");
                        intent.putExtra("money", bondModel.getDeposit());
                        intent.putExtra("orderType", bondModel.getOrderType());
                        intent.setClass(getActivity(), PayActivity.class);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; no toast tells the user the payment screen
                    // did not open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Unlike initData's failure handler, this one checks for a detached fragment
                // before creating the toast.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "生成保证金失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Daily sign-in. Logged-out users go to login. Otherwise a progress view is shown while
     * "user.sign.in" is posted with a fresh client and a 10000 ms timeout.
     */
    private void count() {
        if (Config.isLogin() == false) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            showProgressContent();
            FinalHttp finalHttp = new FinalHttp();
            finalHttp.configTimeout(10000);
            AjaxParams params = new AjaxParams();
            params.put("command", "user.sign.in");
            params.put("userId", UserUtil.getUserId(getActivity()));
            params.put("token", UserUtil.getToken(getActivity()));
            finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    if (getActivity() == null) return;
                    removeProgressContent();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(s);
                        // Success is decided by errorMsg equal to "成功", not by responseCode. Any
                        // other message is toasted as is.
                        if (TextUtils.equals(jsonObject.getString("errorMsg"), "成功")) {
                            // The "count" string from the reply is passed to the sign-in dialog,
                            // and initData then reloads the profile so the gold balance shown is
                            // current.
                            DialogSign dialogSign = new DialogSign(getActivity(),
                                    jsonObject.getString("count"));
                            InitView.initCenterDialog(dialogSign);
                            dialogSign.show();
                            initData();

                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Failure clears the progress view only, with no message to the user.
                    removeProgressContent();
                }
            });

        }
    }

    /**
     * Shows a yes/no dialog built from dlg_exit. Index 2 is the deposit refund prompt and index 3
     * a cache-clearing prompt. Index 1 keeps the layout's default text. OK acts only for index 2;
     * other indexes just close the dialog.
     */
    public void showBuilder(final int index) {
        View view = View.inflate(getActivity(), R.layout.dlg_exit, null);
        TextView tv_content = (TextView) view.findViewById(R.id.buildeexti_tv_content);

        TextView tv_no = (TextView) view.findViewById(R.id.buildeexti_tv_no);
        TextView tv_ok = (TextView) view.findViewById(R.id.builderexit_tv_ok);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        switch (index) {
            case 1:
                break;
            case 2:
                tv_content.setText("保证金会在1-5工作日内原路返回？退款后你将不能在平台上竞拍商品，确认要进行退款吗？");
                break;
            case 3:
                tv_content.setText("你确定要清除缓存吗？");
                break;
        }

        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before acting, so a slow refund request does not leave the dialog on
                // screen.
                dialog.cancel();
                switch (index) {
                    case 1:
                        break;
                    case 2:
                        // The progress view stays up until onComplete removes it, and onComplete
                        // does so for any method name it receives.
                        showProgressContent();
                        // Passes this fragment to the refund helper. onComplete handles results
                        // only when the method is "user.deposit.refund".
                        courier2.refundDeposit(MineFragment.this);
                        break;
                    case 3:
                        break;
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Callback for requests made through RequestParams. The progress view is removed whatever the
     * method, but the views change only for a successful "user.deposit.refund".
     */
    @Override
    public void onComplete(RequestParams requestParams, String result, String method) {
        super.onComplete(requestParams, result, method);
        if (getActivity() == null) return;
        removeProgressContent();
        if (method.equals("user.deposit.refund")) {
            Map<String, String> hashMaps = JSONUtils.parseKeyAndValueToMap(result);
            if (hashMaps.get("responseCode").equals("0")) {
                // "bondModel" is itself a JSON string, so it is parsed a second time, and its
                // "status" value is shown in the deposit label.
                Map<String, String> bondModel = JSONUtils.parseKeyAndValueToMap(hashMaps.get("bondModel"));
                tv_deposit.setText(bondModel.get("status"));
                // Clearing the flag makes the next deposit-row tap start a new deposit payment
                // instead of another refund. initData then reloads, and the isDeposit value from
                // the server overwrites the flag again.
                Constant.ISDEPOSIT = false;
                initData();

            }
        }
    }


}
