/*
 * Shows a scrollable, paged list of bid records inside a dialog. The first page comes from the
 * JSON string handed to the constructor and is parsed in onCreate. Later pages are fetched through
 * Courier2.biddingRecord, with this dialog passed as the ApiListener. The inner adapter reads the
 * results field directly, so onComplete only has to replace or extend that list and then notify
 * the adapter. The page field is shared by the pull handlers and the callbacks: refreshStart and
 * loadMoreStart set it before each request, and onComplete checks it to choose between replacing
 * and appending.
 */
package com.bravoto.wanpai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoto.wanpai.Base.MyRefreshAndLoadListen;
import com.bravoto.wanpai.Base.MyTwinklingRefreshLayout;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.net.ApiListener;
import com.bravoto.wanpai.utils.JSONUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 出价记录Dialog
 */

public class DialogRecord extends Dialog implements MyRefreshAndLoadListen, ApiListener {

    /**
     * Used for the adapter's inflation, the grid layout manager and the toasts, so it must stay
     * valid while the dialog is shown.
     */
    private  Context context;
    private TextView dlog_record_tv;
    private TextView dlog_record_time;
    private RecyclerView recylv;
    private TextView tv_cancel;


    /**
     * Raw JSON of the first page; only onCreate reads it.
     */
    private String data;
    private String id;
    private ArrayList<String> list;
    private PageListAdapter pageListAdapter;
    /**
     * Row data shared with PageListAdapter; it stays null until a reply carries a results list.
     */
    private ArrayList<Map<String, String>> results;
    public MyTwinklingRefreshLayout refreshLayout;
    /**
     * 1-based number of the page most recently requested; onComplete reads it to pick its branch.
     */
    private int page = 1;
    private Courier2 courier2;
    private CallPhoneListen callPhoneListen;

    public DialogRecord(Context context, String data, String id) {
        super(context, R.style.dialog);
        this.context = context;
        this.data = data;
        this.id = id;
    }
    /**
     * Treats the string as epoch milliseconds and formats it in the default time zone;
     * Long.valueOf throws NumberFormatException on null or non-numeric input, so the caller must
     * supply a numeric nowTime.
     */
    public String getStrTime(String timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

        long l = Long.valueOf(timeStamp);

        String s = sdf.format(new Date(l));
        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record);
        // Stretches the dialog window to full width while keeping its height fitted to the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recylv = (RecyclerView) findViewById(R.id.recylv);
        refreshLayout = (MyTwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        // Registers this dialog so that pulling down calls refreshStart and pulling up calls
        // loadMoreStart.
        refreshLayout.setMyRefreshAndLoadListen(this);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        dlog_record_tv = (TextView) findViewById(R.id.dlog_record_tv);
        dlog_record_time = (TextView) findViewById(R.id.dlog_record_time);
        pageListAdapter = new PageListAdapter();

        courier2 = new Courier2();

        // The reply is nested: the top-level map holds bidRecordPage, which holds results and
        // totalCount, and each layer is parsed from its own JSON string.
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(data);
        Map<String, String> map1 = JSONUtils.parseKeyAndValueToMap(map.get("bidRecordPage"));
        results = JSONUtils.parseKeyAndValueToMapList(map1.get("results"));
        // The header is set only when the first page has rows; otherwise it keeps its layout text
        // until a refresh or load-more brings rows.
        recylv.setLayoutManager(new GridLayoutManager(context, 1));
        // results is already assigned at this point, so the adapter's first count reflects the
        // initial page.
        recylv.setAdapter(pageListAdapter);
        if (results!=null&&results.size()>0) {
            dlog_record_tv.setText("出价次数(" + map1.get("totalCount") + ")");
            dlog_record_time.setText("更新时间" + getStrTime(map.get("nowTime")));
        }

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and keeps the first 10 digits of the millisecond value, which
     * is epoch seconds. For example, 1500000000000 ms gives "1500000000". It returns null when
     * parsing fails.
     */
    public String getTimeStamp(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long millis = 0;
        String times = null;
        try {
            Date date = sdr.parse(time);
            millis = date.getTime();
            times = String.valueOf(millis).substring(0,10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    @Override
    public void refreshStart() {
        // Resetting to page 1 makes onComplete replace the list rather than append to it.
        page = 1;
        courier2.biddingRecord(id,page,this);
    }

    @Override
    public void loadMoreStart() {
        // The page number is raised before the request; onException lowers it again when the
        // request fails, and an empty reply leaves it raised.
        page++;
        courier2.biddingRecord(id,page,this);
    }

    @Override
    public void onError(Map<String, String> errorMap, RequestParams params) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onComplete(RequestParams requestParams, String result, String type) {
        // Both finish calls are made because the same callback serves refresh and load-more, and
        // either spinner may be the one that is active.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefreshing();
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
        //出价记录数据
        Map<String, String> map1 = JSONUtils.parseKeyAndValueToMap(map.get("bidRecordPage"));
        // Page 1 comes from a refresh and replaces the list; any higher page comes from load-more
        // and appends to it.
        if (page==1){
            // The list is replaced whenever the reply carries one, even when it was empty. The
            // adapter reads the results field, so notifyDataSetChanged sees the new list.
            if (map1.get("results")!=null){
                results = JSONUtils.parseKeyAndValueToMapList(map1.get("results"));
                dlog_record_tv.setText("出价次数(" + map1.get("totalCount") + ")");
                dlog_record_time.setText("更新时间" + getStrTime(map.get("nowTime")));
                if (pageListAdapter!=null) {
                    pageListAdapter.notifyDataSetChanged();
                }else{
                    pageListAdapter = new PageListAdapter();
                    recylv.setAdapter(pageListAdapter);
                }
            }
        }else{
            // The header is refreshed from every later page's reply as well, so the count and time
            // track the newest reply.
            dlog_record_tv.setText("出价次数(" + map1.get("totalCount") + ")");
            dlog_record_time.setText("更新时间" + getStrTime(map.get("nowTime")));
            LogUtil.e("1111111111111111111111111111");
            ArrayList<Map<String, String>> results2 = JSONUtils.parseKeyAndValueToMapList(map1.get("results"));
            LogUtil.e("2222222222222222222222");
            // A missing or empty list on a later page means there is nothing left to load.
            if (results2!=null&&results2.size()>0){
                LogUtil.e("3333333333333333333333");
                // results can still be null here if the first page carried no list.
                if (results==null){
                    results = new ArrayList<>();
                }
                results.addAll(JSONUtils.parseKeyAndValueToMapList(map1.get("results")));
                pageListAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(context,"没有更多数据了",Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onException(Throwable ex, RequestParams params) {
        // A failed request ends the spinners, and a failed load-more asks for the same page next time.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefreshing();
        // The guard keeps page at 1 or above, so a failed refresh leaves it at 1.
        if (page>1){
            page--;
        }
        Toast.makeText(context,"请求失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onExceptionType(Throwable ex, RequestParams params, String type) {

    }

    public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dlg_record, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Status "1" selects the first icon; every other value selects the second.
            if (results.get(position).get("status").equals("1")){
                holder.dlg_record_imgv.setImageResource(R.drawable.ic_record_01);
            }else{
                holder.dlg_record_imgv.setImageResource(R.drawable.ic_record_02);
            }
            holder.dlg_record_num.setText(results.get(position).get("userNum"));
            double price = Double.parseDouble(results.get(position).get("price"));
            // Prices above 10000 are shown in units of ten thousand, rounded half-up to two
            // decimals. For example, 12345 becomes 1.2345, then 1.23, and displays as "￥1.23万".
            // Exactly 10000 falls to the plain branch.
            if (price>10000){
                BigDecimal bg = new BigDecimal(price/10000);
                double f5 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.dlg_record_price.setText("￥"+f5+"万");
            }else{
                // doubleValue drops trailing zeros, so 99.5 displays as "￥99.5" and 10000 as
                // "￥10000.0".
                BigDecimal bg = new BigDecimal(price);
                double f5 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.dlg_record_price.setText("￥"+f5+"");
            }

            String createTime = results.get(position).get("createTime");

            // The same createTime string is split into a time line and a date line; if parsing
            // fails, both text views keep whatever they held before.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date= null;
            try {
                date = sdf.parse(createTime);

                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
                String s2 = sdf2.format(date);
                String s3 = sdf3.format(date);

                holder.dlg_record_time.setText(s2);
                holder.dlg_record_time2.setText(s3);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            LogUtil.e("111111111111111"+
                    getTimeStamp(results.get(position).get("createTime")));
        }

        @Override
        public int getItemCount() {
            // results is null when no page has carried a list yet.
            return results==null?0:results.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            @ViewInject(R.id.dlg_record_imgv)
            private ImageView dlg_record_imgv;
            @ViewInject(R.id.dlg_record_num)
            private TextView dlg_record_num;
            @ViewInject(R.id.dlg_record_price)
            private TextView dlg_record_price;
            @ViewInject(R.id.dlg_record_time)
            private TextView dlg_record_time;
            @ViewInject(R.id.dlg_record_time2)
            private TextView dlg_record_time2;



            public MyViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this,itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }

    public interface CallPhoneListen{
        void call(String phoneNum);
    }
}
