/*
 * Base for single-layout RecyclerView adapters. Subclasses supply the layout id and a view holder,
 * and the base keeps the item list, binds each item and routes item clicks. On each bind the item
 * view is tagged with its position and given this adapter as its click listener, so onClick reads
 * the position back from the tag.
 */
package com.vellalin.recycle.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalin.recycle.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-view-type sibling of BaseMutableAdapter: one adapter instance handles every item's click
 * and reads the position from the view tag.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener {
    private List<T> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    protected abstract int layoutId();

    protected abstract BaseViewHolder getViewHolder(View itemView);

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The tag holds the position from the last bind, and that is what onClick reports.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        // dataList is null only after setFinalDataList(null); the count is then 0.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Returns the live list, not a copy, so callers that change it must call a notify method.
     */
    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Copies the list; null empties the adapter.
     */
    public void setDataList(List<T> datas) {
        dataList = datas == null ? new ArrayList<>() : new ArrayList<>(datas);
        notifyDataSetChanged();
    }

    public List<T> getFinalDataList() {
        return dataList;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show after a notify call.
     */
    public void setFinalDataList(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) return;
        // The cast unboxes the Integer set in onBindViewHolder.
        onItemClickListener.onItemClick(v, (int) v.getTag());
    }
}
