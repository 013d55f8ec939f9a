/*
 * Fills a list widget with rows built from rich text entries, each row showing an image, a text,
 * both or neither. The caller loads entries through setData, and getView reads them by position,
 * reusing recycled rows through a ViewHolder that xUtils fills with the row's image and text
 * views. Image rows are stretched to the screen width, which is read from the hosting activity's
 * window, so the context must be a BaseActivity.
 */
package com.bravoto.wanpai.ui.details;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.bean.DetailBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DetailsAdapter extends BaseAdapter {
    private Context context;

    public DetailsAdapter(Context context){
        this.context=context;
        richTextList=new ArrayList<>();
    }
    private List<DetailBean.AuctionDetailBean.RichTextListBean> richTextList;

    /**
     * Replaces the old entries with copies of the given ones but notifies no observers, so the
     * caller must call notifyDataSetChanged for shown rows to update; a null argument makes addAll
     * throw.
     */
    public void setData(List<DetailBean.AuctionDetailBean.RichTextListBean> richTextList){
        this.richTextList.clear();
        this.richTextList.addAll(richTextList);
    }
    @Override
    public int getCount() {
        return richTextList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_details_imgtv, parent, false);
            // Fills the holder's @ViewInject fields with the matching views inside the newly
            // inflated row.
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // A row with an empty image URL hides the image and shows only its words, if any.
        if(!TextUtils.isEmpty(richTextList.get(position).getImgUrl())) {

            DisplayMetrics dm = new DisplayMetrics();
            ((BaseActivity)(context)).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            ViewGroup.LayoutParams lp= viewHolder.imgv_details.getLayoutParams();
            // Fixes the width to the screen and lets the height follow the image, capped at five
            // widths, so on a 1080-pixel screen the image is at most 1080 by 5400 pixels.
            lp.width=screenWidth;
            lp.height= ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.imgv_details.setLayoutParams(lp);
            viewHolder.imgv_details.setMaxWidth(screenWidth);
            viewHolder.imgv_details.setMaxHeight(screenWidth*5);
            if(!TextUtils.isEmpty(richTextList.get(position).getImgUrl())) {
                viewHolder.imgv_details.setVisibility(View.VISIBLE);
                Glide.with(context).load(richTextList.get(position).getImgUrl()).into(viewHolder.imgv_details);
            }else {
                viewHolder.imgv_details.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(richTextList.get(position).getWords())) {
                viewHolder.tv_details.setVisibility(View.VISIBLE);
                viewHolder.tv_details.setText(richTextList.get(position).getWords());
            } else
                viewHolder.tv_details.setVisibility(View.GONE);
        }else {
            // Both views get their visibility set on every call because a recycled row may still
            // carry the state of a row shown earlier.
            viewHolder.imgv_details.setVisibility(View.GONE);
            viewHolder.tv_details.setVisibility(TextUtils.isEmpty(richTextList.get(position).getWords()) ? View.GONE : View.VISIBLE);
            viewHolder.tv_details.setText(richTextList.get(position).getWords());
        }
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.imgv_details)
        public ImageView imgv_details;

        @ViewInject(R.id.tv_details)
        public TextView tv_details;
    }
}
