/*
 * Supplies the pages of the home banner pager, one stretched ImageView per banner entry.
 * setBannerData replaces the entries, instantiateItem builds and attaches a page whose click opens
 * a screen chosen by the entry's type, and destroyItem detaches it again. The page view itself is
 * the key object the pager tracks.
 */
package com.bravoto.wanpai.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravoto.wanpai.activity.NoticeActivity;
import com.bravoto.wanpai.bean.HomeViewPagerBean;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.util.ImagesUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerAdapter extends PagerAdapter {
    private Context context;
    private List<HomeViewPagerBean.BannerInfoListBean> bannerInfoList = new ArrayList<>();



    public HomeBannerAdapter(Context context) {
        this.context = context;
    }

    public void setBannerData(List<HomeViewPagerBean.BannerInfoListBean> bannerInfoList) {
        this.bannerInfoList.clear();
        this.bannerInfoList.addAll(bannerInfoList);
    }

    @Override
    public int getCount() {
        return bannerInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so a page matches its key only by
        // identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is looked up when the page is clicked, not when it was built, so it
                // reads whatever list setBannerData left at that index.
                String type = bannerInfoList.get(position).getType();
                if(!TextUtils.isEmpty(type)){
                    switch (type){
                        case "0"://无链接
                            break;
                        case "1"://外部链接
                            // Type 1 passes clickUrl as the url extra to NoticeActivity, type 2
                            // passes it as the id extra to DetailActivity, and an empty or
                            // unlisted type does nothing.
                            Intent intent = new Intent();
                            intent.putExtra("url", bannerInfoList.get(position).getClickUrl());
                            intent.setClass(context, NoticeActivity.class);
                            context.startActivity(intent);
                            break;
                        case "2"://本程序链接
                            Intent intent2 = new Intent();
                            intent2.putExtra("id", "" + bannerInfoList.get(position).getClickUrl());
                            intent2.setClass(context, DetailActivity.class);
                            context.startActivity(intent2);
                            break;
                    }
                }
            }
        });
        // FIT_XY stretches the picture to the page's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImagesUtils.disImg(context, bannerInfoList.get(position).getImageUrl(), imageView);
        container.addView(imageView);
        return imageView;
    }
}
