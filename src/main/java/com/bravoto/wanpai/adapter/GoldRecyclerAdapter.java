/*
 * Lists gold-coin records in a RecyclerView. Each row shows the record's remark, its creation time
 * and its amount. The amount gets a leading minus when the status is "1". The divider under the
 * last row is hidden. The adapter keeps the caller's list reference, and getItemCount reads its
 * current size.
 */
package com.bravoto.wanpai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoto.wanpai.R;
import com.bravoto.wanpai.bean.GoldBean;

import java.util.List;

public class GoldRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * This is the caller's list itself, so changes made to it show up after the caller notifies
     * the adapter.
     */
    private List<GoldBean.GoldInfoModelListBean> mList;
    private LayoutInflater inflater;

    public GoldRecyclerAdapter(Context context, List<GoldBean.GoldInfoModelListBean> list) {

        this.mContext = context;
        this.mList = list;
        // The inflater is created once from the context and reused for every row.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false lets the RecyclerView attach the row itself, while the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.item_gold, parent, false);
        GoldViewHolder viewHolder = new GoldViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GoldViewHolder goldHolder = (GoldViewHolder) holder;
        goldHolder.getTvSubstance().setText(mList.get(position).getRemark());// 名称
        goldHolder.getTvDate().setText(mList.get(position).getCreateTime()); // 时间
        // A status of "1" marks a debit. For example, an amount of "30" is shown as "-30". Any
        // other status shows the amount as it is.
        if (TextUtils.equals(mList.get(position).getStatus(), "1")) {
            goldHolder.getTvMoney().setText("-" + mList.get(position).getAmount()); // 金币数量
        } else {
            goldHolder.getTvMoney().setText(mList.get(position).getAmount()); // 金币数量
        }

        // With 5 items, only position 4 hides the divider. VISIBLE is set explicitly in every
        // other case because a recycled holder may still have it hidden from a previous last row.
        if (position == mList.size() - 1) {
            goldHolder.getLine().setVisibility(View.GONE);
        } else {
            goldHolder.getLine().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up each row's four views once when the row is inflated, so binding only sets text and
     * visibility.
     */
    class GoldViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_substance; // 名称
        private TextView tv_date; // 时间
        private TextView tv_money; // 金币
        private View line; // 线

        public GoldViewHolder(View view) {
            super(view);

            tv_substance = (TextView) view.findViewById(R.id.tv_substance);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            line = view.findViewById(R.id.line);
        }

        public TextView getTvSubstance() {
            return tv_substance;
        }

        public TextView getTvDate() {
            return tv_date;
        }

        public TextView getTvMoney() {
            return tv_money;
        }

        public View getLine() {
            return line;
        }
    }
}
