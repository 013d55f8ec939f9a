/*
 * Edits a receive address, or fills in a new one when no address object is passed in. onCreate
 * reads the Parcelable under "MyData" and the region extras country, city, area and id, initView2
 * fills the form from them, and save posts the form as the user.receive.address.update command.
 * The default flag lives in isDefault and in its check image, and onCreate and each tap on
 * relay_check change both together. Choosing a region starts CountryActivity and closes this
 * screen, so the region text shown comes only from the extras of the launch that opened it.
 */
package com.bravoto.wanpai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.bean.ReceiveAddressModel;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.UserUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import com.bravoto.wanpai.util.UrlCollect;

/**
 * 作用：编辑地址
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView tv_save;
    private ImageView iv_check;
    /**
     * Default-address flag that save sends as "1" or "0"; onCreate and onViewClick always set it
     * together with the image in iv_check, so the two match.
     */
    private boolean isDefault;
    private EditText et_name,et_phone,et_country,et_detailAdress;
    /**
     * Address being edited; null means there is none, and then save sends an empty
     * receiveAddressId and takes areaId from the id extra.
     */
    private ReceiveAddressModel.ReceiveAddressModelListBean receiveAddressModelListBean;

    /**
     * Region parts from the launching intent; when all three are non-empty their joined text
     * replaces the stored area address in et_country.
     */
    private String country;
    private String city;
    private String area;
    /**
     * Region id from the intent, sent as areaId only when no address object was passed.
     */
    private String id;

    @Override
    public int getLayoutId() {
        return R.layout.activity_editaddress;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        receiveAddressModelListBean = intent.getExtras().getParcelable("MyData");
        if(receiveAddressModelListBean != null){
            // Stores the passed address's city id in the static Constant.RECEIVEADDRESSID, which
            // outlives this activity.
            Constant.RECEIVEADDRESSID = receiveAddressModelListBean.getCityId();
        }

        country = intent.getStringExtra("country");
        city = intent.getStringExtra("city");
        area = intent.getStringExtra("area");
        id = intent.getStringExtra("id");

        // initView2 must run here: it reads country, city and area, so the extras must already be
        // loaded, and it assigns iv_check, which the next lines set.
        initView2();
        // Only the exact string "1" marks a default address; any other value, or no address at
        // all, starts the check off.
        if (receiveAddressModelListBean != null && receiveAddressModelListBean.getIsDefault().equals("1")){
            iv_check.setImageResource(R.drawable.truecheck);
            isDefault = true;
        }else {
            iv_check.setImageResource(R.drawable.falsecheck);
            isDefault = false;
        }
    }



    /**
     * Bound through the xUtils Event annotation rather than setOnClickListener; a tap on
     * relay_check flips isDefault and swaps the check image to match.
     */
    @Event(value = {R.id.relay_check,R.id.relay_back})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.relay_check:
                if (isDefault) {
                    iv_check.setImageResource(R.drawable.falsecheck);
                    isDefault =false;
                } else {
                    iv_check.setImageResource(R.drawable.truecheck);
                    isDefault =true;
                }
                break;
            case R.id.relay_back:
                finish();
                break;
        }
    }

    private void initView2() {
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_country = (EditText) findViewById(R.id.et_country);
        et_country.setOnClickListener(this);
        // Fresh extras take priority: for example "A", "B" and "C" show as "ABC" with no
        // separator. If any part is empty, the stored area address is used, and with neither the
        // field stays blank.
        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(area)){
            et_country.setText(country+city+area);
        }else if(receiveAddressModelListBean != null){
            et_country.setText(receiveAddressModelListBean.getAreaAddress());
        }

        et_detailAdress = (EditText) findViewById(R.id.et_detailAdress);
        if(receiveAddressModelListBean != null){
            et_name.setText(receiveAddressModelListBean.getReceiveName());
            et_phone.setText(receiveAddressModelListBean.getPhone());
            et_detailAdress.setText(receiveAddressModelListBean.getDetailAddress());
        }

        iv_check = (ImageView) findViewById(R.id.iv_check);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                save();
                break;
            case R.id.back:
                finish();
                break;
            // Opens CountryActivity with type "1" and closes this form; nothing typed here is
            // passed along, so the name, phone and detail entered so far are dropped.
            case R.id.et_country:
                Intent intent = new Intent();
                intent.putExtra("type","1");
                intent.setClass(this,CountryActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void save() {
        // Checks run in the order name, phone, region, detail, and only the first empty field is
        // reported; trim makes a field of spaces count as empty. The request is sent only when all
        // four pass.
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_country.getText().toString().trim())) {
            Toast.makeText(this, "请选着城市", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_detailAdress.getText().toString().trim())) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
        } else {
            // A new client is made for each save, with a timeout of 10000 ms (10 seconds).
            FinalHttp finalHttp = new FinalHttp();
            finalHttp.configTimeout(10000);
            AjaxParams params = new AjaxParams();
            params.put("command","user.receive.address.update");
            params.put("receiveName",et_name.getText().toString().trim());
            params.put("phone",et_phone.getText().toString().trim());
            // With an address object, areaId is that object's country id turned into text and the
            // id extra is ignored; without one, it is the id extra as passed.
            params.put("areaId",receiveAddressModelListBean == null ? id : receiveAddressModelListBean.getCountryId()+"");
            params.put("addressDetail",et_detailAdress.getText().toString().trim());
            params.put("isDefault",isDefault ? "1" : "0");
            // An empty receiveAddressId is what goes out when there is no address to update.
            params.put("receiveAddressId",receiveAddressModelListBean == null ? "" : receiveAddressModelListBean.getId()+"");
            params.put("userId", UserUtil.getUserId(this));
            params.put("token", UserUtil.getToken(this));
            finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // responseCode "0" means success: a toast confirms the edit and the screen
                        // closes. Any other code shows the server's errorMsg and keeps the form
                        // open.
                        if(TextUtils.equals(jsonObject.getString("responseCode"),"0")) {
                            Toast.makeText(EditAddressActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Toast.makeText(EditAddressActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON, or that lacks responseCode or errorMsg, ends
                        // here and shows a generic request-failed toast.
                        Toast.makeText(EditAddressActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }
}
