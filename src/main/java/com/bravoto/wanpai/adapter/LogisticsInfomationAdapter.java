/*
 * Feeds a ListView with shipment tracking entries, each showing its station text and time. Two row
 * layouts are used. When state equals "3", position 0 gets item_logisticsinfomation1 and every
 * other row gets item_logisticsinfomation2; otherwise all rows use the second. getItemViewType
 * picks the type, and getView either inflates a view and tags it with a matching holder, or reads
 * the tag of a reused view, before filling the holder.
 */
package com.bravoto.wanpai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravoto.wanpai.R;
import com.bravoto.wanpai.bean.LogisticsInfomationBean;

import java.util.List;

public class LogisticsInfomationAdapter extends BaseAdapter {

    /**
     * View type ids. They must stay within 0 to getViewTypeCount()-1, as BaseAdapter requires.
     */
    private final int ALREADY = 0;//已经
    private final int UNALREADY = 1;//未到达、
    private Context mContext;
    private LayoutInflater inflater;
    private List<LogisticsInfomationBean.LogisticsInfoBean.TracesBean> mList;
    /**
     * Shipment state; only the value "3" is checked, and it gives the first row the ALREADY
     * layout.
     */
    private String state;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public LogisticsInfomationAdapter(Context mContext, List<LogisticsInfomationBean.LogisticsInfoBean.TracesBean> mList, String state) {
        this.mContext = mContext;
        this.mList = mList;
        this.state = state;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: state "3" gives position 0 ALREADY and every later position UNALREADY; any
        // other state, null included, gives UNALREADY everywhere.
        if (TextUtils.equals(state, "3") && position == 0) {
            return ALREADY;
        } else {
            return UNALREADY;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types give the ListView separate recycling pools. A reused convertView therefore
        // always matches the type requested, which keeps the tag casts below valid.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder1 holder1 = null;
        MyViewHolder2 holder2 = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case ALREADY:
                    convertView = inflater.inflate(R.layout.item_logisticsinfomation1, parent, false);
                    holder1 = new MyViewHolder1();
                    holder1.tv_infomation = (TextView) convertView.findViewById(R.id.tv_infomation);
                    holder1.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    holder1.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    convertView.setTag(holder1);
                    break;
                case UNALREADY:
                    convertView = inflater.inflate(R.layout.item_logisticsinfomation2, parent, false);
                    holder2 = new MyViewHolder2();
                    holder2.tv_infomation = (TextView) convertView.findViewById(R.id.tv_infomation);
                    holder2.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    holder2.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder2.grayline = convertView.findViewById(R.id.grayline);
                    convertView.setTag(holder2);
                    break;

            }

        } else {

            // The stored tag is the holder made for this same type, so casting it to the holder
            // class of this type is valid.
            switch (type) {
                case ALREADY:
                    holder1 = (MyViewHolder1) convertView.getTag();

                    break;
                case UNALREADY:
                    holder2 = (MyViewHolder2) convertView.getTag();
                    break;

            }
        }
        // Both holders find tv_time, but only the info and date views are filled here; the date
        // view takes acceptTime.
        switch (type) {
            case ALREADY:
                holder1.tv_infomation.setText(mList.get(position).getAcceptStation());
                holder1.tv_date.setText(mList.get(position).getAcceptTime());

                break;
            case UNALREADY:
                holder2.tv_infomation.setText(mList.get(position).getAcceptStation());
                holder2.tv_date.setText(mList.get(position).getAcceptTime());
                // The last entry hides its connecting grey line, since no entry follows it; a
                // reused row shows it again for any other entry.
                if (position == mList.size() - 1) {
                    holder2.grayline.setVisibility(View.INVISIBLE);
                } else {
                    holder2.grayline.setVisibility(View.VISIBLE);
                }
                break;

        }
        return convertView;
    }
    public static class MyViewHolder1 {
        TextView tv_infomation;
        TextView tv_date;
        TextView tv_time;

    }

    public static class MyViewHolder2 {
        TextView tv_infomation;
        TextView tv_date;
        TextView tv_time;
        View grayline;
    }

}
