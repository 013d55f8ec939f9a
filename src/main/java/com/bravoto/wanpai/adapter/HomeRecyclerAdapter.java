/*
 * Binds a list of auction items into RecyclerView rows. Each row is inflated from item_doing and
 * filled with the cover, name, prices, start clock time, auction way and a status button. The
 * caller passes in the list and the RecyclerView, then registers a row-click listener and a
 * sign-up listener. Both should be set before they are needed: holders copy the row-click listener
 * when they are created, and the sign-up button calls the sign-up listener directly. An empty list
 * still yields one row, which is bound with its background hidden. getScollYDistance reads the
 * same RecyclerView's layout manager to estimate how far it has scrolled.
 */
package com.bravoto.wanpai.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.bean.ArrangeListBean;
import com.bravoto.wanpai.util.ImagesUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items to display. setData replaces this list, and both the bind code and the sign-up click
     * handlers read it by index. A handler therefore uses whichever list is current when the tap
     * happens, not the one present at bind time.
     */
    private List<ArrangeListBean.ArrangeItemListBean> mDatas;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Row-click callback handed to each DoingViewHolder when onCreateViewHolder runs; replacing it
     * later does not reach holders that already exist.
     */
    private MyItemClickListener mItemClickListener;
    /**
     * Sign-up callback called from the 报名参拍 button; set through setApplayListen.
     */
    private applyListen applyListen;
    private String time;
    /**
     * The RecyclerView this adapter feeds; in this class it is read only by getScollYDistance.
     */
    private RecyclerView recyclerView;

    //在需要获取滑动距离的方法里面调用，就可以获取滑动的高度了
    public int getScollYDistance() {
        // Estimates the offset as the number of rows above the first visible one times that row's
        // height, plus how far that row sits above the top edge. It assumes every row is as tall
        // as the first visible one and that the layout manager is a LinearLayoutManager. Example:
        // first visible position 3, height 200 px, top -50 gives 3*200 - (-50) = 650.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    public HomeRecyclerAdapter(Context mContext, List<ArrangeListBean.ArrangeItemListBean> mDatas, String time, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.time = time;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(mContext);
    }

    //为数据源的改变提供一个接口
    public void setData(List<ArrangeListBean.ArrangeItemListBean> mDatas) {
        // Only swaps the reference; rows rebind once the caller notifies the adapter, for example
        // with notifyDataSetChanged.
        this.mDatas = mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建并返回一个ViewHolder
        View view = inflater.inflate(R.layout.item_doing, parent, false);

        // One layout serves every row, matching getItemViewType, which reports type 0 for every
        // position.
        return new DoingViewHolder(view, mItemClickListener);
    }

    //设置条目点击监听，ViewHolder被点击时回调其onItemClick
    public void setOnItemClickListener(MyItemClickListener listener) {
        // Holders created before this call keep the listener they were given, so set it before the
        // list is first laid out.
        this.mItemClickListener = listener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType gives 0 here, so this branch binds the DoingViewHolder that
        // onCreateViewHolder built.
        int status = getItemViewType(position);
        switch (status) {
            case 0://正在拍卖中
                DoingViewHolder doingViewHolder = (DoingViewHolder) holder;
                // getItemCount reports one row for an empty list, and that row arrives here with
                // size 0. It hides the background and breaks out of the outer switch before any
                // mDatas.get call, which an empty list could not answer.
                if (mDatas.size() > 0) {
                    doingViewHolder.relay_bg.setVisibility(View.VISIBLE);
                } else {
                    doingViewHolder.relay_bg.setVisibility(View.INVISIBLE);
                    break;
                }
                // An empty cover string and the literal text "null" are both treated as having no
                // image: Glide is not called, and a recycled row drops the cover it showed (and any
                // load still on its way) for the layout's placeholder.
                if (!TextUtils.isEmpty(mDatas.get(position).getCoverImage()) && !mDatas.get(position).getCoverImage().equals("null")) {
                    Glide.with(mContext).load(mDatas.get(position).getCoverImage()).into(doingViewHolder.iv_cover);
                } else {
                    Glide.clear(doingViewHolder.iv_cover);
                    doingViewHolder.iv_cover.setImageResource(R.drawable.hoder);
                }
                doingViewHolder.tv_name.setText(mDatas.get(position).getName());
                // The current price gets the 元 unit appended, so a nowPrice of 120 shows 120元; the
                // market price further down takes a ￥ prefix instead.
                doingViewHolder.tv_money.setText(mDatas.get(position).getNowPrice() + "元");


                String startTimeText = mDatas.get(position).getStartTime();
                Date startDate = null;
                try {
                    // Parses the full start timestamp and redisplays only its hour and minute, so
                    // a start time ending 14:05:30 shows 14:05. On a ParseException the stack
                    // trace is printed and tv_time is not set.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    startDate = simpleDateFormat.parse(startTimeText);
                    SimpleDateFormat hour = new SimpleDateFormat("HH");
                    SimpleDateFormat fen = new SimpleDateFormat("mm");
                    String s_hour = hour.format(startDate);
                    String s_fen = fen.format(startDate);
                    doingViewHolder.tv_time.setText(s_hour + ":" + s_fen);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                doingViewHolder.tv_marketPrice.setText("￥" + mDatas.get(position).getMarketPrice());
                doingViewHolder.tv_auctionCycle.setText(mDatas.get(position).getAuctionCycle());
                // auctionWay "0" shows 增价拍 (price rises) and "1" shows 降价拍 (price falls); null or
                // any other value sets no text on tv_auctionWay.
                if (TextUtils.equals(mDatas.get(position).getAuctionWay(), "0")) {
                    doingViewHolder.tv_auctionWay.setText("增价拍");
                } else if (TextUtils.equals(mDatas.get(position).getAuctionWay(), "1")) {
                    doingViewHolder.tv_auctionWay.setText("降价拍");
                }
                //拍卖状态(0待开拍1正在拍卖中2已成交3已流拍)
                // A recycled row may still hold the sign-up listener of the item it showed before.
                // It is cleared here and only the not-signed-up branches set one, so a tap on
                // 已报名, 出价, 成交 or 流拍 goes to the row, as on a new row.
                doingViewHolder.tv_bidden.setOnClickListener(null);
                doingViewHolder.tv_bidden.setClickable(false);
                // Each status sets the price label, the button text and the button background; a
                // status outside "0" to "3" changes none of them.
                switch (mDatas.get(position).getStatus()) {
                    case "0":
                        doingViewHolder.tv_1.setText("当前价");
                        // isApply "1" means the user has already signed up, so the button reads
                        // 已报名 on the orangecheek2 background. Null, empty or any other value gives
                        // the clickable sign-up button.
                        if (!TextUtils.isEmpty(mDatas.get(position).getIsApply()) && mDatas.get(position).getIsApply().equals("1")) {
                            doingViewHolder.tv_bidden.setText("已报名");
                            doingViewHolder.tv_bidden.setBackground(mContext.getResources().getDrawable(R.drawable.orangecheek2));

                        } else {
                            doingViewHolder.tv_bidden.setText("报名参拍");
                            doingViewHolder.tv_bidden.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Reads the id from mDatas at tap time, using the position
                                    // captured at bind time. applyListen must already have been
                                    // set through setApplayListen.
                                    applyListen.applay(mDatas.get(position).getId() + "", position);

                                }
                            });
                            doingViewHolder.tv_bidden.setBackground(mContext.getResources().getDrawable(R.drawable.orangecheek));
                        }
                        break;
                    case "1":
                        doingViewHolder.tv_1.setText("当前价");
                        // A signed-up user sees 出价 on a running auction; anyone else gets the same
                        // sign-up button as status "0". Both cases use the orangecheek background
                        // set after this branch.
                        if (mDatas.get(position).getIsApply().equals("1")) {
                            doingViewHolder.tv_bidden.setText("出价");
                        } else {
                            doingViewHolder.tv_bidden.setText("报名参拍");
                            doingViewHolder.tv_bidden.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    applyListen.applay(mDatas.get(position).getId() + "", position);
                                }
                            });
                        }
                        doingViewHolder.tv_bidden.setBackground(mContext.getResources().getDrawable(R.drawable.orangecheek));
                        break;
                    case "2":
                        // Sold: the label switches to 成交价 so the price reads as the final price,
                        // and the button shows 成交 on the orangecheek2 background.
                        doingViewHolder.tv_1.setText("成交价");
                        doingViewHolder.tv_bidden.setText("成交");
                        doingViewHolder.tv_bidden.setBackground(mContext.getResources().getDrawable(R.drawable.orangecheek2));
                        break;
                    case "3":
                        // A failed auction keeps the 当前价 label and shows 流拍 on the orangecheek2
                        // background.
                        doingViewHolder.tv_1.setText("当前价");
                        doingViewHolder.tv_bidden.setText("流拍");
                        doingViewHolder.tv_bidden.setBackground(mContext.getResources().getDrawable(R.drawable.orangecheek2));
                        break;

                }

                break;
            case 1://拍卖即将开始
                // Fills the same fields as case 0 except the start time and status button, with
                // prices shown exactly as returned, without 元 or ￥.
                ImmediatelyViewHolder immediatelyViewHolder = (ImmediatelyViewHolder) holder;
                immediatelyViewHolder.tv_name.setText(mDatas.get(position).getName());
                Glide.with(mContext).load(mDatas.get(position).getCoverImage().toString()).into(immediatelyViewHolder.iv_cover);

                immediatelyViewHolder.tv_money.setText(mDatas.get(position).getNowPrice());

                immediatelyViewHolder.tv_marketPrice.setText(mDatas.get(position).getMarketPrice());

                immediatelyViewHolder.tv_auctionCycle.setText(mDatas.get(position).getAuctionCycle());
                if (TextUtils.equals(mDatas.get(position).getAuctionWay(), "0")) {
                    immediatelyViewHolder.tv_auctionWay.setText("增价拍");
                } else if (TextUtils.equals(mDatas.get(position).getAuctionWay(), "1")) {
                    immediatelyViewHolder.tv_auctionWay.setText("降价拍");
                }
                break;
            case 2://已经拍卖
                AlreadyViewHolder alreadyViewHolder = (AlreadyViewHolder) holder;
                alreadyViewHolder.tv_name.setText(mDatas.get(position).getName());
                // The cover goes through ImagesUtils.disImg only for a non-empty value other than
                // the text "null"; otherwise the image view is left as it was.
                if (!TextUtils.isEmpty(mDatas.get(position).getCoverImage()) && !mDatas.get(position).getCoverImage().equals("null"))
                    ImagesUtils.disImg(mContext, mDatas.get(position).getCoverImage().toString(), alreadyViewHolder.iv_cover);

                alreadyViewHolder.tv_money.setText(mDatas.get(position).getNowPrice());

                alreadyViewHolder.tv_marketPrice.setText(mDatas.get(position).getMarketPrice());
                // setFlags replaces the paint's flags with STRIKE_THRU_TEXT_FLAG alone, and that
                // flag draws the line through the market price.
                alreadyViewHolder.tv_marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线

                alreadyViewHolder.tv_auctionCycle.setText(mDatas.get(position).getAuctionCycle());
                if (TextUtils.equals(mDatas.get(position).getAuctionWay(), "0")) {
                    alreadyViewHolder.tv_auctionWay.setText("增价拍");
                } else if (TextUtils.equals(mDatas.get(position).getAuctionWay(), "1")) {
                    alreadyViewHolder.tv_auctionWay.setText("降价拍");
                }
                break;
            case 3://流拍
                // Fills the same fields as case 2, passing the cover to ImagesUtils.disImg as it
                // comes, without striking through the market price.
                AbandonViewHolder abandonViewHolder = (AbandonViewHolder) holder;
                abandonViewHolder.tv_name.setText(mDatas.get(position).getName());
                ImagesUtils.disImg(mContext, mDatas.get(position).getCoverImage().toString(), abandonViewHolder.iv_cover);

                abandonViewHolder.tv_money.setText(mDatas.get(position).getNowPrice());

                abandonViewHolder.tv_marketPrice.setText(mDatas.get(position).getMarketPrice());

                abandonViewHolder.tv_auctionCycle.setText(mDatas.get(position).getAuctionCycle());
                if (TextUtils.equals(mDatas.get(position).getAuctionWay(), "0")) {
                    abandonViewHolder.tv_auctionWay.setText("增价拍");
                } else if (TextUtils.equals(mDatas.get(position).getAuctionWay(), "1")) {
                    abandonViewHolder.tv_auctionWay.setText("降价拍");
                }
                break;

        }


    }

    @Override
    public int getItemViewType(int position) {

        // Every position reports type 0, so a single layout and a single holder class serve every
        // row.
        return 0;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the bind code can show a row with its background
        // hidden. Otherwise there is one row per item: 0 items give 1 row, 5 items give 5.
        return mDatas.size()==0?1:mDatas.size();
    }

    //自定义ViewHolder继承RecyclerView.ViewHolder
    class DoingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        /**
         * Click callback copied from the adapter when this holder is created.
         */
        public MyItemClickListener mListener;
        @ViewInject(R.id.iv_cover)
        public ImageView iv_cover;
        @ViewInject(R.id.tv_name)
        public TextView tv_name;
        @ViewInject(R.id.tv_money)
        public TextView tv_money;
        @ViewInject(R.id.tv_time)
        public TextView tv_time;
        @ViewInject(R.id.tv_1)
        public TextView tv_1;
        @ViewInject(R.id.tv_marketPrice)
        public TextView tv_marketPrice;
        @ViewInject(R.id.tv_auctionCycle)
        public TextView tv_auctionCycle;
        @ViewInject(R.id.tv_auctionWay)
        public TextView tv_auctionWay;
        @ViewInject(R.id.tv_bidden)
        public TextView tv_bidden;
        @ViewInject(R.id.relay_bg)
        public RelativeLayout relay_bg;


        public DoingViewHolder(View view, MyItemClickListener listener) {
            super(view);
            // xUtils fills the @ViewInject fields from itemView, which must happen before bind
            // reads them. AutoUtils.autoSize then adjusts the row's sizes for the screen.
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
            mListener = listener;
            // The whole row takes taps. When bind gives tv_bidden its own listener, taps on that
            // button go to that listener instead of the row.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getPosition gives the holder's current position; nothing happens if no listener
                // was set when the holder was created.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    class ImmediatelyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public MyItemClickListener mListener;
        public ImageView iv_cover;
        public TextView tv_name;
        public TextView tv_money;
        public TextView tv_marketPrice;
        public TextView tv_auctionCycle;
        public TextView tv_auctionWay;


        /**
         * Looks its views up with findViewById instead of injection, and forwards row taps the
         * same way DoingViewHolder does.
         */
        public ImmediatelyViewHolder(View view, MyItemClickListener listener) {
            super(view);
            mListener = listener;
            view.setOnClickListener(this);

            iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_auctionWay = (TextView) view.findViewById(R.id.tv_auctionWay);
            tv_marketPrice = (TextView) view.findViewById(R.id.tv_marketPrice);
            tv_auctionCycle = (TextView) view.findViewById(R.id.tv_auctionCycle);

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    class AlreadyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public MyItemClickListener mListener;
        public ImageView iv_cover;
        public TextView tv_name;
        public TextView tv_money;
        public TextView tv_marketPrice;
        public TextView tv_auctionCycle;
        public TextView tv_auctionWay;


        /**
         * Looks its views up by id like ImmediatelyViewHolder; case 2 of the bind code fills them.
         */
        public AlreadyViewHolder(View view, MyItemClickListener listener) {
            super(view);
            mListener = listener;
            view.setOnClickListener(this);

            iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_marketPrice = (TextView) view.findViewById(R.id.tv_marketPrice);
            tv_auctionCycle = (TextView) view.findViewById(R.id.tv_auctionCycle);
            tv_auctionWay = (TextView) view.findViewById(R.id.tv_auctionWay);

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    class AbandonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public MyItemClickListener mListener;
        public ImageView iv_cover;
        public TextView tv_name;
        public TextView tv_money;
        public TextView tv_marketPrice;
        public TextView tv_auctionCycle;
        public TextView tv_auctionWay;


        /**
         * Looks its views up by id; case 3 of the bind code fills them.
         */
        public AbandonViewHolder(View view, MyItemClickListener listener) {
            super(view);
            mListener = listener;
            view.setOnClickListener(this);

            iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_marketPrice = (TextView) view.findViewById(R.id.tv_marketPrice);
            tv_auctionCycle = (TextView) view.findViewById(R.id.tv_auctionCycle);
            tv_auctionWay = (TextView) view.findViewById(R.id.tv_auctionWay);


        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Row-tap callback that receives the tapped row view and its position.
     */
    public static interface MyItemClickListener {
        public void onItemClick(View view, int postion);
    }

    public void setApplayListen(applyListen applyListen) {
        this.applyListen = applyListen;
    }

    /**
     * Sign-up callback: id is the item's id turned into a string, and position is the row the
     * button was bound at.
     */
    public interface applyListen {
        void applay(String id, int position);
    }
}
