/*
 * Shows a list whose first row uses item_lead and every later row uses item_out. The Integer list
 * only sets the row count, and binding writes nothing, so each row shows its layout as inflated.
 */
package com.bravoto.wanpai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravoto.wanpai.R;

import java.util.List;

public class RecordRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Integer> mDatas;
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int LEAD = 0;
    private final int OUT = 1;

    public RecordRecycleAdapter(Context mContext, List<Integer> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Each type maps to its own layout and holder. A list of 3 items gives one lead row
        // followed by two out rows.
        if (viewType == LEAD) {
            View view1 = inflater.inflate(R.layout.item_lead, parent, false);
            viewHolder = new LeadViewHolder(view1);
        } else if (viewType == OUT) {
            View view2 = inflater.inflate(R.layout.item_out, parent, false);
            viewHolder = new OutViewHolder(view2);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is LEAD and every other position is OUT, whatever the list holds.
        return position == 0 ? LEAD : OUT;
    }

    @Override
    public int getItemCount() {
        // One row per list entry; an empty list shows no rows, not even the lead row.
        return mDatas.size();
    }

    class LeadViewHolder extends RecyclerView.ViewHolder {

        public LeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    class OutViewHolder extends RecyclerView.ViewHolder {

        public OutViewHolder(View itemView) {
            super(itemView);
        }
    }
}
