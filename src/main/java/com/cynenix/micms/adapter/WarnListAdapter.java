/*
 * Feeds a swipe-menu RecyclerView with abnormal ECG pieces, one row per piece, showing a 1-based
 * number, a rhythm name and a formatted date. The base adapter gets the row view from
 * onCreateContentView and hands it back in onCompatCreateViewHolder. The holder there finds the
 * text views and forwards row clicks to the listener as adapter positions. setItems swaps the
 * backing list and redraws every row.
 */
package com.cynenix.micms.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynenix.micms.R;
import com.cynenix.micms.ecgstore.AbNormalEcgPiece;
import com.cynenix.micms.util.DateUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class WarnListAdapter extends SwipeMenuAdapter<WarnListAdapter.WarnViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    private List<AbNormalEcgPiece> items;

    public WarnListAdapter(OnItemClickListener listener, Context context) {
        this.listener = listener;
        // Starts with an empty list so the adapter can be attached before any data arrives.
        this.items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list passed to setItems shows as zero rows, so onBindViewHolder is not reached.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(WarnViewHolder holder, int position) {

        AbNormalEcgPiece piece = items.get(position);
        // The piece's code is used as an index into the rhythm name array, so it must lie between
        // 0 and the array length minus one; any other value throws.
        String[] names = context.getResources().getStringArray(R.array.abnormal_rhythm_names);
        int codePos = piece.getMCode();
        String name = names[codePos];
        holder.nameText.setText(name);
        holder.dateText.setText(DateUtil.getDate(piece.getMDate()));
        StringBuffer numStr = new StringBuffer();
        // The row at position 0 shows "1.", and position 4 shows "5.".
        numStr.append(position + 1).append(".");
        holder.numberText.setText(numStr.toString());


    }


    @Override
    public WarnViewHolder onCompatCreateViewHolder(final View realContentView,
                                                   int viewType) {
        WarnViewHolder holder = new WarnViewHolder(realContentView, listener);
        return holder;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params resolve against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_warn, parent, false);
        return itemView;
    }

    public void setItems(List<AbNormalEcgPiece> items) {
        // The list is kept by reference, so later edits to it are drawn only after another notify
        // call.
        this.items = items;
        notifyDataSetChanged();
    }

    static class WarnViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, numberText, dateText;

        public WarnViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.warn_item_name);
            this.numberText = itemView.findViewById(R.id.warn_item_num);
            this.dateText = itemView.findViewById(R.id.warn_item_date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is
                        // being removed or its data awaits layout, so the listener can receive -1.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
