/*
 * Lists the user's receiving addresses from the user.receive.address.list command in a two-line
 * SimpleAdapter list. The load runs in every onResume, so coming back from EditAddressActivity
 * refreshes the list, and the LoadingTip's reload calls it too. A tap returns the address to the
 * caller when sign is "pay_address", and otherwise opens it for editing.
 */
package com.bravoto.wanpai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.bean.ReceiveAddressModel;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.util.UserUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作用：收货地址列表；"sign"为"pay_address"时点选一条地址作为"data"返回
 */
public class AddressActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadingTip.onReloadListener {

    @ViewInject(R.id.loadingtip)
    LoadingTip loadingtip;
    @ViewInject(R.id.lv_address)
    ListView lv_address;
    private String sign;
    /**
     * Replaced on each successful load, with the rows built from it in the same order, so
     * onItemClick's position picks the same bean. It starts empty.
     */
    private List<ReceiveAddressModel.ReceiveAddressModelListBean> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sign may be null, and then taps open the editor.
        sign = getIntent().getStringExtra("sign");
        // Set after super.onCreate, because the injected views are only filled in there.
        loadingtip.setOnReloadListener(this);
        lv_address.setOnItemClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate on first show, so this is the first load as well.
        initData();
    }

    private void initData() {
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.receive.address.list");
        // userId and token come from UserUtil, the values LoginActivity hands to it after a
        // successful login.
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String responseCode = jsonObject.getString("responseCode");
                    // responseCode "0" means the list is in the body and is parsed again with
                    // Gson.
                    if (TextUtils.equals(responseCode, "0")) {
                        ReceiveAddressModel model = new Gson().fromJson(s, ReceiveAddressModel.class);
                        // A null list from the server becomes an empty one, so the loop and the
                        // empty check below still work.
                        list = model.getReceiveAddressModelList() == null
                                ? new ArrayList<ReceiveAddressModel.ReceiveAddressModelListBean>() : model.getReceiveAddressModelList();
                        List<Map<String, String>> rows = new ArrayList<>();
                        for (ReceiveAddressModel.ReceiveAddressModelListBean bean : list) {
                            Map<String, String> row = new HashMap<>();
                            // The first line is the receiver name, two spaces and the phone, with
                            // "  [默认]" added only when isDefault is exactly "1".
                            row.put("name", bean.getReceiveName() + "  " + bean.getPhone() + ("1".equals(bean.getIsDefault()) ? "  [默认]" : ""));
                            // The area and detail parts are joined with no separator.
                            row.put("address", bean.getAreaAddress() + bean.getDetailAddress());
                            rows.add(row);
                        }
                        lv_address.setAdapter(new SimpleAdapter(AddressActivity.this, rows, android.R.layout.simple_list_item_2,
                                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        // An empty list shows the tap-to-retry empty text instead of a blank list.
                        loadingtip.setLoadingTip(list.isEmpty() ? LoadingTip.LoadStatus.empty : LoadingTip.LoadStatus.finish);
                    } else if (TextUtils.equals(responseCode, "9003")) {
                        // "9003" is handled as a lost login: the state is set to logged out and
                        // LoginActivity opens. onResume reloads when the user comes back.
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                        Config.setLoginState(false);
                        startActivity(LoginActivity.class);
                    } else {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                        showShortToast(jsonObject.getString("errorMsg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON only prints the trace, and the tip keeps the state
                    // it had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReceiveAddressModel.ReceiveAddressModelListBean bean = list.get(position);
        // Only the exact string "pay_address" selects the return mode.
        if (TextUtils.equals(sign, "pay_address")) {
            setResult(RESULT_OK, new Intent().putExtra("data", bean));
            finish();
        } else {
            Intent intent = new Intent();
            // EditAddressActivity reads the address to edit from "MyData".
            intent.putExtra("MyData", bean);
            intent.setClass(this, EditAddressActivity.class);
            startActivity(intent);
        }
    }

    @Event(value = {R.id.back, R.id.tv_add})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_add://新增地址：没有要编辑的地址
                Intent intent = new Intent();
                // The cast picks one putExtra overload, because a bare null would be ambiguous
                // between them.
                intent.putExtra("MyData", (Parcelable) null);
                intent.setClass(this, EditAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void reload() {
        // A tap on the error or empty tip loads the list again.
        initData();
    }
}
