/*
 * Shows the user's message center as a single-column list of swipeable rows. On create it sets the
 * loading tip to loading and asks courier2 for the list, passing the activity as the callback.
 * onComplete parses the "user.messagecenter.list" reply into a list of string maps, gives it to
 * the inner adapter and sets the tip to finish or empty; onException sets it to error. The reload
 * button and pull-to-refresh send the same request again. The messageCenter list is shared by the
 * activity and the adapter.
 */
package com.bravoto.wanpai.ui.mine;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.Base.MyRefreshAndLoadListen;
import com.bravoto.wanpai.Base.MyTwinklingRefreshLayout;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.utils.JSONUtils;
import com.bravoto.wanpai.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageAty extends BaseActivity implements LoadingTip.onReloadListener, MyRefreshAndLoadListen
{
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @ViewInject(R.id.refreshLayout)
    public MyTwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recylv)
    public RecyclerView recylv;

    private PageListAdapter pageListAdapter;
    private Courier2 courier2;

    /**
     * Latest parsed messages; each successful reply replaces the whole list rather than appending
     * to it.
     */
    private ArrayList<Map<String, String>> messageCenter;

    @Override
    public int getLayoutId()
    {
        return R.layout.aty_message;
    }

    @Override
    public void initView()
    {
        courier2 = new Courier2();

        messageCenter = new ArrayList<>();

        // Built after messageCenter is set, so the adapter's list field starts as that empty list
        // and getItemCount returns 0 until data arrives.
        pageListAdapter = new PageListAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The injected views and the objects made in initView must exist once super.onCreate
        // returns, because every line below dereferences them.
        super.onCreate(savedInstanceState);

        loadingtip.setOnReloadListener(this);

        recylv.setLayoutManager(new GridLayoutManager(MessageAty.this, 1));
        recylv.setAdapter(pageListAdapter);

        refreshLayout.setMyRefreshAndLoadListen(this);

        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);

        courier2.message(this);
    }

    @Override
    public void initPresenter()
    {

    }

    @Override
    public void onComplete(RequestParams params, String result, String who)
    {
        super.onComplete(params, result, who);

        // Both finishers run for every reply, so a spinner started by either gesture stops
        // whichever request answered.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefreshing();

        if (who.equals("user.messagecenter.list"))
        {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);

            // Two-level parse: the "messageCenter" value of the top-level object is parsed again
            // into a list of maps keyed by title, createTime and content.
            messageCenter = JSONUtils.parseKeyAndValueToMapList(map.get("messageCenter"));

            // A null or empty list shows the empty state and leaves the adapter alone, so rows
            // from an earlier load stay bound behind it.
            if (messageCenter != null && messageCenter.size() > 0)
            {
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);

                // The adapter is pointed at the same list object, not a copy, and then every row
                // is redrawn.
                pageListAdapter.list = messageCenter;
                pageListAdapter.notifyDataSetChanged();
            }
            else
            {
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
            }
        }
    }

    @Override
    public void onException(Throwable ex, RequestParams params)
    {
        super.onException(ex, params);

        refreshLayout.finishLoadmore();
        refreshLayout.finishRefreshing();

        // Every failed request ends in the error state, whose reload action leads back to
        // reload().
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
    }


    @Event(R.id.back)
    private void onViewClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void reload()
    {
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);

        courier2.message(this);
    }

    @Override
    public void refreshStart()
    {
        // Replaces the shared courier2 before requesting. Unlike reload(), the tip is not reset
        // here, so the current rows stay visible during a pull refresh.
        courier2 = new Courier2();

        courier2.message(this);
    }

    @Override
    public void loadMoreStart()
    {
        // Closes the load-more gesture at once, because the whole list comes in a single reply and
        // there is no paging.
        refreshLayout.finishLoadmore();

    }

    public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.MyViewHolder>
    {
        /**
         * Captured when the adapter is constructed; onComplete later reassigns it directly.
         */
        private ArrayList<Map<String, String>> list = messageCenter;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(MessageAty.this).inflate(
                    R.layout.item_message, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder viewHolder,int position)
        {
            // A new listener is set on every bind, replacing the one left from the row's previous
            // position; the button only closes the swipe menu.
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    viewHolder.swipe.quickClose();
                }

            });

            viewHolder.swipe.setLeftSwipe(true);

            // A missing key yields null, which TextView shows as empty text.
            viewHolder.tv_01.setText(list.get(position).get("title"));
            viewHolder.tv_time.setText(list.get(position).get("createTime"));
            viewHolder.tv_content.setText(list.get(position).get("content"));

        }

        @Override
        public int getItemCount()
        {
            return list.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            @ViewInject(R.id.swipe)
            private SwipeMenuLayout swipe;
            @ViewInject(R.id.imgv_more)
            private ImageView       imgv_more;
            @ViewInject(R.id.tv_01)
            private TextView        tv_01;
            @ViewInject(R.id.tv_time)
            private TextView        tv_time;
            @ViewInject(R.id.tv_content)
            private TextView        tv_content;
            @ViewInject(R.id.imgv_sign)
            private ImageView       imgv_sign;
            @ViewInject(R.id.btnDelete)
            private Button          btnDelete;

            public MyViewHolder(View itemView)
            {
                super(itemView);

                // xUtils fills the annotated fields from itemView, so each of their IDs must exist
                // in item_message.
                x.view().inject(this, itemView);
            }
        }

    }

}
