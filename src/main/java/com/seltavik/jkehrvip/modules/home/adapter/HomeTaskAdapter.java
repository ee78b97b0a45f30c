/*
 * Copies the tasks into its own list, which getView, getHeaderView and getHeaderId all read by
 * position. getView binds a row and points its action button at dispatch, which routes the task by
 * type to the one listener set for that type. With no listener set, the tap does nothing.
 * Listeners may be set at any time, since dispatch reads them when the button is tapped, not when
 * the row is bound.
 */
package com.seltavik.jkehrvip.modules.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.home.model.TaskItem;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The day's tasks on the 今日 tab, grouped under sticky headers by the part of the day. Each row's
 * button hands its task to the listener of its type.
 */
public class HomeTaskAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Owned by the adapter: setTaskListData copies the caller's items in, so later changes to the
     * caller's list show only after another call.
     */
    private final List<TaskItem> taskList = new ArrayList<>();

    private OnContactDoctorListener contactDoctorListener;
    private OnDrinkListener drinkListener;
    private OnHeartRateClickListener heartRateClickListener;
    private OnInformationClickListener informationClickListener;
    private OnWindmillClickListener windmillClickListener;
    private OnVitalSignInputClickListener vitalSignInputClickListener;

    /**
     * A null list clears the rows; either way the list view is told to redraw.
     */
    public void setTaskListData(List<TaskItem> taskList) {
        this.taskList.clear();
        if (taskList != null) {
            this.taskList.addAll(taskList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public TaskItem getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it doesn't follow a task when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder as its tag, which skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_task, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TaskItem task = taskList.get(position);
        holder.tvTime.setText(task.getTime());
        holder.tvTitle.setText(task.getTitle());
        holder.tvContent.setText(task.getContent());
        // Only drink tasks show progress, e.g. drinkNum 3 and drinkTarget 8 read "3/8杯"; other
        // types hide it, which also clears it from a recycled drink row.
        if (task.getType() == TaskItem.TYPE_DRINK) {
            holder.tvProgress.setVisibility(View.VISIBLE);
            holder.tvProgress.setText(task.getDrinkNum() + "/" + task.getDrinkTarget() + "杯");
        } else {
            holder.tvProgress.setVisibility(View.GONE);
        }
        holder.tvAction.setText(actionText(task.getType()));
        // The click listener is reset on every bind, so a recycled row's button acts on the task
        // now shown, not the one it held before.
        holder.tvAction.setOnClickListener(v -> dispatch(task));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A header view is reused as is, and its period text is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_task_header, parent, false);
        }
        TextView tvPeriod = convertView.findViewById(R.id.tv_task_period);
        tvPeriod.setText(taskList.get(position).getPeriod());
        return convertView;
    }

    /**
     * Tasks of the same part of the day share one header.
     */
    @Override
    public long getHeaderId(int position) {
        String period = taskList.get(position).getPeriod();
        // The period's hash is the header id, so equal period strings share a header; a null
        // period maps to 0.
        return period == null ? 0 : period.hashCode();
    }

    /**
     * An unknown type gets an empty label, and dispatch does nothing for it either.
     */
    private static String actionText(int type) {
        switch (type) {
            case TaskItem.TYPE_CONTACT_DOCTOR:
                return "去咨询";
            case TaskItem.TYPE_DRINK:
                return "喝一杯";
            case TaskItem.TYPE_HEART_RATE:
                return "去测量";
            case TaskItem.TYPE_INFORMATION:
                return "去阅读";
            case TaskItem.TYPE_WINDMILL:
                return "去训练";
            case TaskItem.TYPE_VITAL_SIGN:
                return "去录入";
            default:
                return "";
        }
    }

    /**
     * Routes by type to the matching listener; each call is skipped when that listener is null.
     */
    private void dispatch(TaskItem task) {
        switch (task.getType()) {
            case TaskItem.TYPE_CONTACT_DOCTOR:
                if (contactDoctorListener != null) {
                    contactDoctorListener.onContactDoctor();
                }
                break;
            case TaskItem.TYPE_DRINK:
                // One tap logs one cup.
                if (drinkListener != null) {
                    drinkListener.onDrink(1);
                }
                break;
            case TaskItem.TYPE_HEART_RATE:
                if (heartRateClickListener != null) {
                    heartRateClickListener.onHeartRateClick();
                }
                break;
            case TaskItem.TYPE_INFORMATION:
                if (informationClickListener != null) {
                    // Information tasks pass their url to the listener.
                    informationClickListener.onInformationClick(task.getUrl());
                }
                break;
            case TaskItem.TYPE_WINDMILL:
                if (windmillClickListener != null) {
                    windmillClickListener.onWindmillClick();
                }
                break;
            case TaskItem.TYPE_VITAL_SIGN:
                if (vitalSignInputClickListener != null) {
                    // Vital-sign tasks pass their inputType, using the codes listed on
                    // OnVitalSignInputClickListener.
                    vitalSignInputClickListener.onVitalSignInputClick(task.getInputType());
                }
                break;
            default:
        }
    }

    /**
     * Each setter replaces the previous listener; passing null turns that button type off.
     */
    public void setOnContactDoctorListener(OnContactDoctorListener listener) {
        this.contactDoctorListener = listener;
    }

    public void setOnDrinkListener(OnDrinkListener listener) {
        this.drinkListener = listener;
    }

    public void setOnHeartRateClickListener(OnHeartRateClickListener listener) {
        this.heartRateClickListener = listener;
    }

    public void setOnInformationClickListener(OnInformationClickListener listener) {
        this.informationClickListener = listener;
    }

    public void setOnWindmillClickListener(OnWindmillClickListener listener) {
        this.windmillClickListener = listener;
    }

    public void setOnVitalSignInputClickListener(OnVitalSignInputClickListener listener) {
        this.vitalSignInputClickListener = listener;
    }

    public interface OnContactDoctorListener {
        void onContactDoctor();
    }

    public interface OnDrinkListener {
        /**
         * @param drinkNum the cups drunk now
         */
        void onDrink(int drinkNum);
    }

    public interface OnHeartRateClickListener {
        void onHeartRateClick();
    }

    public interface OnInformationClickListener {
        void onInformationClick(String url);
    }

    public interface OnWindmillClickListener {
        void onWindmillClick();
    }

    public interface OnVitalSignInputClickListener {
        /**
         * @param inputType the voice input type (1 blood pressure, 2 blood sugar, 3 body fat, 4 weight)
         */
        void onVitalSignInputClick(int inputType);
    }

    /**
     * Holds the five row views found once at inflation so getView can rebind without lookups.
     */
    private static class ViewHolder {
        final TextView tvTime;
        final TextView tvTitle;
        final TextView tvContent;
        final TextView tvProgress;
        final TextView tvAction;

        ViewHolder(View view) {
            tvTime = view.findViewById(R.id.tv_task_time);
            tvTitle = view.findViewById(R.id.tv_task_title);
            tvContent = view.findViewById(R.id.tv_task_content);
            tvProgress = view.findViewById(R.id.tv_task_progress);
            tvAction = view.findViewById(R.id.tv_task_action);
        }
    }
}
