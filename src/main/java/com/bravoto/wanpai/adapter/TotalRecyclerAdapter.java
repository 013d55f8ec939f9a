/*
 * Shows a list of auction orders in a RecyclerView, choosing one of five row layouts from each
 * order's status string. getItemViewType maps the statuses "0" through "5", "7" and "8" to the
 * same numbers. onCreateViewHolder inflates the layout for that number, and onBindViewHolder fills
 * the image, name, price and a status label from the same mDatas entry. Status 0 rows run a
 * payment countdown and open PayOrderActivity, and status 2 rows open LogisticsInFomationActivity
 * with the order id. The adapter also answers ApiListener callbacks for "auction.affrim.receive"
 * by closing the top activity's progress view and showing a toast.
 */
package com.bravoto.wanpai.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.bumptech.glide.Glide;
import com.bravoto.wanpai.Base.AppManager;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.LogisticsInFomationActivity;
import com.bravoto.wanpai.activity.PayOrderActivity;
import com.bravoto.wanpai.bean.ActionOrderBean;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.net.ApiListener;
import com.bravoto.wanpai.utils.JSONUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TotalRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ApiListener{
    private MyItemClickListener mItemClickListener;
    /**
     * Holds the caller's list by reference, so changes made to that list show up only after the
     * caller calls one of RecyclerView's notify methods; every index used below is read from this
     * list at the moment it runs.
     */
    private List<ActionOrderBean.AuctionOrderModelListBean> mDatas;
    private Courier2 courier2 = new Courier2();
    private Context mContext;
    private LayoutInflater inflater;
    public TotalRecyclerAdapter(Context context, List<ActionOrderBean.AuctionOrderModelListBean> datas){
        this.mContext = context;
        this.mDatas = datas;
        // The inflater comes from the constructor's context, so rows take that context's theme and
        // resources.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view;
        // viewType comes from getItemViewType, which returns only the values handled below,
        // because an unmatched status falls back to the base default of 0, so holder is always
        // assigned.
        if(viewType == 0){
            // Passing parent with false lets the inflated row use the RecyclerView's layout params
            // without attaching it, since RecyclerView attaches rows itself.
            view = inflater.inflate(R.layout.item_daifukuan,parent,false);
            holder = new DaiFuKuanViewHolder(view, mItemClickListener);
        }else if(viewType ==1){
            view = inflater.inflate(R.layout.item_daifahuo,parent,false);
            holder = new DaiFaHuoViewHolder(view, mItemClickListener);
        }else if(viewType ==2){
            view = inflater.inflate(R.layout.item_daishouhuo,parent,false);
            holder = new DaiShouHuoViewHolder(view, mItemClickListener);
        }else if(viewType ==3){
            view = inflater.inflate(R.layout.item_daishiyong,parent,false);
            holder = new DaiShiYongViewHolder(view, mItemClickListener);

        }else if(viewType ==4){
            // Types 4, 5, 7 and 8 share item_yiwancheng and YiWanChengViewHolder, and only the
            // label text set in onBindViewHolder tells them apart.
            view = inflater.inflate(R.layout.item_yiwancheng,parent,false);
            holder = new YiWanChengViewHolder(view, mItemClickListener);

        }else if(viewType ==5){
            view = inflater.inflate(R.layout.item_yiwancheng,parent,false);
            holder = new YiWanChengViewHolder(view, mItemClickListener);

        }else if(viewType ==7){
            view = inflater.inflate(R.layout.item_yiwancheng,parent,false);
            holder = new YiWanChengViewHolder(view, mItemClickListener);

        }else if(viewType ==8){
            view = inflater.inflate(R.layout.item_yiwancheng,parent,false);
            holder = new YiWanChengViewHolder(view, mItemClickListener);

        }
        return holder;
    }

    /**
     * Each holder stores the listener it was given when created, so this must be called before
     * rows are first built; holders made earlier keep the old value, or null, and their row clicks
     * do nothing.
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * position is the holder's position at click time, read with getPosition in the holder, not
     * the position captured during binding.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Every branch calls getName().toString(), so a null name throws here. The image load is
     * skipped when the URL is empty; a recycled row then drops the picture of the item it showed
     * before for the layout's placeholder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The type is worked out again from the status here rather than read from the holder, so
        // the cast in each case relies on the status not changing between create and bind.
        switch (getItemViewType(position)) {
            case 0:

               final DaiFuKuanViewHolder daiFuKuanViewHolder = (DaiFuKuanViewHolder) holder;
                // setOnClickListener keeps a single listener, so each bind replaces the one left
                // by the row this holder showed before; the new one captures this bind's position
                // and reads mDatas only when tapped.
                daiFuKuanViewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       Intent intent =  new Intent();
                        intent.putExtra("orderType","0");
                        // String concatenation turns whatever getId returns into text, so an id of
                        // 42 is sent as "42".
                        intent.putExtra("id",""+mDatas.get(position).getId());

                        intent.putExtra("orderType","0");
                        // When the order carries no auction id, the order id is sent under
                        // "auctionId" instead. For example, an empty auctionId with id 42 sends
                        // "42", while "A7" would be sent unchanged.
                        if(TextUtils.isEmpty(mDatas.get(position).getAuctionId())){
                            intent.putExtra("auctionId",""+mDatas.get(position).getId());

                        }else {
                            intent.putExtra("auctionId",mDatas.get(position).getAuctionId());
                        }
                        // The image URL and cdkey are passed as they are, including null, so
                        // PayOrderActivity must handle missing values itself.
                        intent.putExtra("imgUrl",mDatas.get(position).getImageUrl());
                        intent.putExtra("cdkey",mDatas.get(position).getCdkey());


                        intent.setClass(mContext, PayOrderActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                if (!TextUtils.isEmpty(mDatas.get(position).getImageUrl())) {
                    Glide.with(mContext).load(mDatas.get(position).getImageUrl()).into(daiFuKuanViewHolder.daifukuan_iv_1);
                } else {
                    // Clearing first cancels any load still pending for this recycled view, so it
                    // cannot finish later and overwrite the placeholder set on the next line.
                    Glide.clear(daiFuKuanViewHolder.daifukuan_iv_1);
                    daiFuKuanViewHolder.daifukuan_iv_1.setImageResource(R.drawable.hoder);
                }

               // The remaining time is taken as whole seconds: "90" starts the countdown at 90 *
               // 1000 = 90000 ms, while an empty value starts the default 15 * 60 * 1000 = 900000
               // ms. Text that is not a whole number throws NumberFormatException.
               String payRemainTime = mDatas.get(position).getPayRemainTime();
                if(TextUtils.isEmpty(payRemainTime)){

                    // start is called on every bind, so scrolling a row back into view restarts
                    // its countdown from the value in mDatas, not from where it was left.
                    daiFuKuanViewHolder.cv_countdownView.start(15 * 60 * 1000);
                }else {
                    daiFuKuanViewHolder.cv_countdownView.start(Long.parseLong(payRemainTime)*1000);
                }

                daiFuKuanViewHolder.daifukuan_tv_1.setText(mDatas.get(position).getName().toString());
                daiFuKuanViewHolder.daifukaun_tv_3.setText(mDatas.get(position).getAllPrice());
                break;
            case 1:
            DaiFaHuoViewHolder daiFaHuoViewHolder = (DaiFaHuoViewHolder) holder;
                if (!TextUtils.isEmpty(mDatas.get(position).getImageUrl())) {
                    // Same load-or-placeholder rule as the status 0 row; status 1 rows get no tap
                    // handler besides the row click.
                    Glide.with(mContext).load(mDatas.get(position).getImageUrl()).into(daiFaHuoViewHolder.daifukuan_iv_1);
                } else {
                    Glide.clear(daiFaHuoViewHolder.daifukuan_iv_1);
                    daiFaHuoViewHolder.daifukuan_iv_1.setImageResource(R.drawable.hoder);
                }

                daiFaHuoViewHolder.daifukuan_tv_1.setText(mDatas.get(position).getName().toString());
                daiFaHuoViewHolder.daifukaun_tv_3.setText(mDatas.get(position).getAllPrice());
                daiFaHuoViewHolder.daifukaun_tv_4.setText("待发货");
                break;
            case 2:

                final DaiShouHuoViewHolder daiShouHuoViewHolder = (DaiShouHuoViewHolder) holder;
                if (!TextUtils.isEmpty(mDatas.get(position).getImageUrl())) {
                    Glide.with(mContext).load(mDatas.get(position).getImageUrl()).into(daiShouHuoViewHolder.daifukuan_iv_1);
                } else {
                    Glide.clear(daiShouHuoViewHolder.daifukuan_iv_1);
                    daiShouHuoViewHolder.daifukuan_iv_1.setImageResource(R.drawable.hoder);
                }

                daiShouHuoViewHolder.daifukuan_tv_1.setText(mDatas.get(position).getName().toString());
                daiShouHuoViewHolder.daifukaun_tv_3.setText(mDatas.get(position).getAllPrice());
                // Only this status 2 row gets a button handler; it starts
                // LogisticsInFomationActivity with the order id as a String under "id".
                daiShouHuoViewHolder.daishiyong_tv_wu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent =new Intent() ;
                        intent.putExtra("id",""+mDatas.get(position).getId());
                        intent.setClass(mContext, LogisticsInFomationActivity.class);
                        mContext.startActivity(intent);

                    }
                });

                daiShouHuoViewHolder.daifukaun_tv_4.setText("待收货");
                break;
            case 3:
            DaiShiYongViewHolder daiShiYongViewHolder = (DaiShiYongViewHolder) holder;
                // Status 3 rows also show the order's cdkey in tv_cdkey, which this holder type
                // alone has.
                if (!TextUtils.isEmpty(mDatas.get(position).getImageUrl())) {
                    Glide.with(mContext).load(mDatas.get(position).getImageUrl()).into(daiShiYongViewHolder.daifukuan_iv_1);
                } else {
                    Glide.clear(daiShiYongViewHolder.daifukuan_iv_1);
                    daiShiYongViewHolder.daifukuan_iv_1.setImageResource(R.drawable.hoder);
                }

                daiShiYongViewHolder.daifukuan_tv_1.setText(mDatas.get(position).getName().toString());
                daiShiYongViewHolder.daifukaun_tv_3.setText(mDatas.get(position).getAllPrice());
                daiShiYongViewHolder.daifukaun_tv_4.setText("待使用");
                // setText receives the cdkey as it is, so a null cdkey shows as an empty field.
                daiShiYongViewHolder.tv_cdkey.setText(mDatas.get(position).getCdkey());

                break;
            case 4:
                YiWanChengViewHolder yiWanChengViewHolder = (YiWanChengViewHolder) holder;
                // Types 4, 5, 7 and 8 repeat the same image, name and price binding on
                // YiWanChengViewHolder and differ only in the label.
                if (!TextUtils.isEmpty(mDatas.get(position).getImageUrl())) {
                    Glide.with(mContext).load(mDatas.get(position).getImageUrl()).into(yiWanChengViewHolder.daifukuan_iv_1);
                } else {
                    Glide.clear(yiWanChengViewHolder.daifukuan_iv_1);
                    yiWanChengViewHolder.daifukuan_iv_1.setImageResource(R.drawable.hoder);
                }

                yiWanChengViewHolder.daifukuan_tv_1.setText(mDatas.get(position).getName().toString());
                yiWanChengViewHolder.daifukaun_tv_3.setText(mDatas.get(position).getAllPrice());
                // The label must be set on every bind because these four types share one holder
                // class; a recycled holder would otherwise keep the text of its earlier status.
                yiWanChengViewHolder.daifukaun_tv_4.setText("已完成");
                break;
            case 5:

                YiWanChengViewHolder yiWanChengViewHolder5 = (YiWanChengViewHolder) holder;
                if (!TextUtils.isEmpty(mDatas.get(position).getImageUrl())) {
                    Glide.with(mContext).load(mDatas.get(position).getImageUrl()).into(yiWanChengViewHolder5.daifukuan_iv_1);
                } else {
                    Glide.clear(yiWanChengViewHolder5.daifukuan_iv_1);
                    yiWanChengViewHolder5.daifukuan_iv_1.setImageResource(R.drawable.hoder);
                }

                yiWanChengViewHolder5.daifukuan_tv_1.setText(mDatas.get(position).getName().toString());
                yiWanChengViewHolder5.daifukaun_tv_3.setText(mDatas.get(position).getAllPrice());
                // Status 5 gets its own label text but the same layout as status 4.
                yiWanChengViewHolder5.daifukaun_tv_4.setText("已失效");


                break;
            case 7:

                YiWanChengViewHolder yiWanChengViewHolder7 = (YiWanChengViewHolder) holder;
                if (!TextUtils.isEmpty(mDatas.get(position).getImageUrl())) {
                    Glide.with(mContext).load(mDatas.get(position).getImageUrl()).into(yiWanChengViewHolder7.daifukuan_iv_1);
                } else {
                    Glide.clear(yiWanChengViewHolder7.daifukuan_iv_1);
                    yiWanChengViewHolder7.daifukuan_iv_1.setImageResource(R.drawable.hoder);
                }

                yiWanChengViewHolder7.daifukuan_tv_1.setText(mDatas.get(position).getName().toString());
                yiWanChengViewHolder7.daifukaun_tv_3.setText(mDatas.get(position).getAllPrice());
                // Status 7 and status 8 rows reuse the completed-order layout as well, each with
                // its own label.
                yiWanChengViewHolder7.daifukaun_tv_4.setText("竞拍中");
                break;
            case 8:

                YiWanChengViewHolder yiWanChengViewHolder8 = (YiWanChengViewHolder) holder;
                if (!TextUtils.isEmpty(mDatas.get(position).getImageUrl())) {
                    Glide.with(mContext).load(mDatas.get(position).getImageUrl()).into(yiWanChengViewHolder8.daifukuan_iv_1);
                } else {
                    Glide.clear(yiWanChengViewHolder8.daifukuan_iv_1);
                    yiWanChengViewHolder8.daifukuan_iv_1.setImageResource(R.drawable.hoder);
                }

                yiWanChengViewHolder8.daifukuan_tv_1.setText(mDatas.get(position).getName().toString());
                yiWanChengViewHolder8.daifukaun_tv_3.setText(mDatas.get(position).getAllPrice());
                yiWanChengViewHolder8.daifukaun_tv_4.setText("支付中");
                break;

        }
    }
    @Override
    public int getItemViewType(int position) {
        // TextUtils.equals accepts null, so a null status matches no branch and ends at the
        // default below. Each branch fetches the status again from the current list entry.
        if(TextUtils.equals(mDatas.get(position).getStatus(),"0")){
            return 0;
        }
        else if(TextUtils.equals(mDatas.get(position).getStatus(),"3")){
            return 3;
        }
        else if(TextUtils.equals(mDatas.get(position).getStatus(),"1")){
            return 1;
        }
        else if(TextUtils.equals(mDatas.get(position).getStatus(),"2")){
            return 2;
        }else if(TextUtils.equals(mDatas.get(position).getStatus(),"4")){
            return 4;

        }else if(TextUtils.equals(mDatas.get(position).getStatus(),"5")){
            return 5;

        }else if(TextUtils.equals(mDatas.get(position).getStatus(),"7")){
            return 7;

        }else if(TextUtils.equals(mDatas.get(position).getStatus(),"8")){
            return 8;

        }
        // RecyclerView.Adapter's default view type is 0, so any status not listed above, such as
        // "6", is shown with the status 0 layout and payment button.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The row count is the live size of the shared list, so it changes as soon as the caller
        // changes that list.
        return mDatas.size();
    }

    /**
     * Only results of type "auction.affrim.receive" are handled; all others are ignored. A reply
     * other than "0" shows its errorMsg instead of "已完成". The top activity is cast to
     * BaseActivity, so this throws ClassCastException if a different kind of activity is on top
     * when the result arrives.
     */
    @Override
    public void onComplete(RequestParams params, String result, String type) {
        // type is dereferenced directly, so a callback with a null type throws
        // NullPointerException before anything is shown.
        if (type.equals("auction.affrim.receive")){
            BaseActivity topActivity = (BaseActivity) AppManager.getInstance().getTopActivity();
            topActivity.removeProgressContent();
            // The reply is read as a flat key-to-text map. When responseCode is missing, the
            // comparison with "0" fails and the errorMsg value is shown, which may also be absent.
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
            topActivity.showShortToast("0".equals(map.get("responseCode")) ? "已完成" : map.get("errorMsg"));
        }
    }

    /**
     * ApiTool reports a failed request to onExceptionType, with its type; a failed receipt
     * confirmation there ends the progress and says so, as the success path does. The other
     * callbacks below ignore errors and cancellations.
     */
    @Override
    public void onError(Map<String, String> params, RequestParams rq) {

    }

    @Override
    public void onException(Throwable ex, RequestParams rq) {

    }

    @Override
    public void onExceptionType(Throwable e, RequestParams params, String type) {
        // Same type check and top-activity cast as onComplete, but the throwable is not examined:
        // any failure of this request gives the same fixed message.
        if (type.equals("auction.affrim.receive")){
            BaseActivity topActivity = (BaseActivity) AppManager.getInstance().getTopActivity();
            topActivity.removeProgressContent();
            topActivity.showShortToast("网络异常");
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    /**
     * Holder for view types 4, 5, 7 and 8; the last of its four labelled views holds the status
     * text written in onBindViewHolder.
     */
    class YiWanChengViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MyItemClickListener mListener;
        @ViewInject(R.id.daifukuan_iv_1)
        public ImageView daifukuan_iv_1;
        @ViewInject(R.id.daifukuan_tv_1)
        public TextView daifukuan_tv_1;
        @ViewInject(R.id.daifukaun_tv_3)
        public TextView daifukaun_tv_3;
        @ViewInject(R.id.daifukaun_tv_4)
        public TextView daifukaun_tv_4;

        public YiWanChengViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            // Fills the @ViewInject fields from itemView by their ids; this has to happen here,
            // because onBindViewHolder reads those fields without any null check.
            x.view().inject(this, itemView);
            // Scales the row's sizes through AutoUtils once per holder, so recycled rows are not
            // scaled again.
            AutoUtils.autoSize(itemView);
            this.mListener = listener;
            // The whole row is clickable and forwards to the listener captured above, and inner
            // views with their own handlers, such as tv_pay, take their own taps.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // getPosition is read at click time, so the reported index reflects where the
                // holder sits then, not the position passed to onBindViewHolder.
                mListener.onItemClick(view, getPosition());
            }
        }
    }

    /**
     * Holder for status 2 rows; daishiyong_tv_wu is the view that onBindViewHolder wires to open
     * the logistics screen.
     */
    class DaiShouHuoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MyItemClickListener mListener;
        @ViewInject(R.id.daifukuan_iv_1)
        public ImageView daifukuan_iv_1;
        @ViewInject(R.id.daifukuan_tv_1)
        public TextView daifukuan_tv_1;
        @ViewInject(R.id.daishiyong_tv_2)
        public TextView daishiyong_tv_2;
        @ViewInject(R.id.daishiyong_tv_wu)
        public TextView daishiyong_tv_wu;
        @ViewInject(R.id.daifukaun_tv_3)
        public TextView daifukaun_tv_3;
        @ViewInject(R.id.daifukaun_tv_4)
        public TextView daifukaun_tv_4;
        public DaiShouHuoViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Holder for status 1 rows, with the same image, name, price and label views as the
     * completed-order holder.
     */
    class DaiFaHuoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MyItemClickListener mListener;
        @ViewInject(R.id.daifukuan_iv_1)
        public ImageView daifukuan_iv_1;
        @ViewInject(R.id.daifukuan_tv_1)
        public TextView daifukuan_tv_1;

        @ViewInject(R.id.daifukaun_tv_3)
        public TextView daifukaun_tv_3;
        @ViewInject(R.id.daifukaun_tv_4)
        public TextView daifukaun_tv_4;

        public DaiFaHuoViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Holder for status 3 rows; tv_cdkey receives the order's cdkey during binding.
     */
    class DaiShiYongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MyItemClickListener mListener;
        @ViewInject(R.id.daifukuan_iv_1)
        public ImageView daifukuan_iv_1;
        @ViewInject(R.id.daifukuan_tv_1)
        public TextView daifukuan_tv_1;
        @ViewInject(R.id.tv_cdkey)
        public TextView tv_cdkey;
        @ViewInject(R.id.daifukaun_tv_3)
        public TextView daifukaun_tv_3;
        @ViewInject(R.id.daifukaun_tv_4)
        public TextView daifukaun_tv_4;

        public DaiShiYongViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Holder for status 0 rows; tv_pay opens the payment screen and cv_countdownView shows the
     * remaining payment time, both set during binding.
     */
    class DaiFuKuanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MyItemClickListener mListener;
        @ViewInject(R.id.daifukuan_iv_1)
        public ImageView daifukuan_iv_1;
        @ViewInject(R.id.daifukuan_tv_1)
        public TextView daifukuan_tv_1;
        @ViewInject(R.id.daifukaun_tv_3)
        public TextView daifukaun_tv_3;
        @ViewInject(R.id.tv_pay)
        public TextView tv_pay;

        @ViewInject(R.id.cv_countdownView)
        public CountdownView cv_countdownView;


        /**
         * Like the other holders, it injects its views and scales them before any bind, and keeps
         * the listener that was current when it was built.
         */
        public DaiFuKuanViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

}
