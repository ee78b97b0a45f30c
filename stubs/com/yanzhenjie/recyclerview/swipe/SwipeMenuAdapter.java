// Stand-in for SwipeMenuAdapter of com.yanzhenjie:recyclerview-swipe 1.0.x. The served 1.1.4 dropped
// this class and 1.0.4 is not served here. Subclasses supply the content view and its holder;
// SwipeMenuRecyclerView of 1.1.4 adds any swipe menu itself.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCompatCreateViewHolder(onCreateContentView(parent, viewType), viewType);
    }
}
