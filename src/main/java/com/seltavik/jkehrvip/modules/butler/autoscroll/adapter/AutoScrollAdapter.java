/*
 * Feeds a RecyclerView a list that looks endless: it claims Integer.MAX_VALUE rows and binds each
 * row to a service name from a string array, cycling through the names by position.
 */
package com.seltavik.jkehrvip.modules.butler.autoscroll.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;

/**
 * The landing page's endless list: the app's services, over and over.
 */
public class AutoScrollAdapter extends RecyclerView.Adapter<AutoScrollAdapter.Holder> {
    /**
     * Read once from resources in the constructor; rows only index into it.
     */
    private final String[] services;

    public AutoScrollAdapter(Context context) {
        services = context.getResources().getStringArray(R.array.auto_scroll_services);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_scroll, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The position wraps round the array: with 5 services, rows 0, 5 and 10 all show the first
        // name.
        holder.service.setText(services[position % services.length]);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView service;

        Holder(View itemView) {
            super(itemView);
            service = itemView.findViewById(R.id.tv_service);
        }
    }
}
