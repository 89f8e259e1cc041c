/*
 * Generic RecyclerView adapter that keeps its items in one list, inflates each row from
 * layoutId(viewType) and lets getViewHolder wrap it. Every bound row stores its position as the
 * item view's tag and sends clicks and long clicks to this adapter, which reads the tag back and
 * passes it to the registered listener. Each mutator changes the list and then sends the matching
 * notify call. For example, addDataList on 5 items with 3 new ones calls
 * notifyItemRangeInserted(5, 3), while setDataList copies the new items into the existing list.
 */
package com.vellalin.recycle.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalin.recycle.listener.OnItemClickListener;
import com.vellalin.recycle.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMutableAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    // 当前页面Context
    public Context mContext;
    /**
     * Starts as an empty list; setFinalDataList may swap in the caller's list, and getItemCount
     * treats a null list as zero items.
     */
    private List<T> dataList = new ArrayList<>();
    // item点击事件监听
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    // item位置
    private int position;
    // 是否开启列表项展示动画
    private boolean mShowAnim = true;
    // 列表项展示动画最后的位置
    private int mLastPosition = -1;


    /**
     * 获取布局
     *
     * @param viewType 布局类型
     * @return id
     */
    protected abstract int layoutId(int viewType);

    /**
     * 创建每一个ViewHolder
     *
     * @param itemView itemView
     * @param viewType 类型
     * @return ViewHolder实例
     */
    protected abstract BaseViewHolder getViewHolder(View itemView, int viewType);

    /**
     * 创建onCreateViewHolder
     *
     * @param parent 列表项
     * @return ViewHolder
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Taken from the parent each time a view holder is created.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(layoutId(viewType), parent, false);
        return getViewHolder(itemView, viewType);
    }

    /**
     * 绑定Holder
     *
     * @param holder   ViewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The tag carries the adapter position so onClick and onLongClick can report which row was
        // touched.
        holder.itemView.setTag(position);
        // Holds the most recently bound position, not the clicked one; getPosition returns it.
        this.position = position;
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        //如果有数据，那么绑定数据
        if (getDataList().size() > 0) {
            // The holder is raw-typed, so the element reaches bindData without a compile-time type
            // check.
            holder.bindData(getDataList().get(position));
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 关于事件的监听
     *
     * @param onItemClickListener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setFinalDataList(List<T> dataList) {
        // Keeps the caller's list by reference, so later changes to it show after a notify call.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * 重新设置数据
     *
     * @param datas List<T>
     */
    public void setDataList(List<T> datas) {
        // 如果传进来的数据为null，不做任何操作
        if (datas == null) return;
        this.dataList.clear();
        this.dataList.addAll(datas);
        // 刷新列表
        notifyDataSetChanged();
    }

    /**
     * 刷新列表数据
     *
     * @param datas List<T>
     */
    public void addDataList(List<T> datas) {
        // 如果传进来的是Null
        if (datas == null) {
            // Passing null on makes setDataList return at once, so a null append leaves the list
            // unchanged.
            setDataList(null);
            return;
        }
        // 获取要加数据集合的大小用于item更新的
        int positionStart = dataList.size();
        // 把新增的数据添加进去
        dataList.addAll(datas);
        // 刷新列表
        // 只刷新新增的项
        notifyItemRangeInserted(positionStart, datas.size());
    }

    /**
     * 添加一条数据
     *
     * @param data T
     */
    public void addData(T data) {
        if (data == null) return;
        dataList.add(data);
        // The new item sits at the last index: a list of 4 grows to 5 and position 4 is reported.
        notifyItemInserted(dataList.size() - 1);
    }

    /**
     * 移除位置上的数据
     *
     * @param position 位置
     */
    public void removeData(int position) {
        // Removes by index and throws IndexOutOfBoundsException for a position outside the list.
        dataList.remove(position);
        notifyItemRemoved(position);
        // The full refresh re-runs onBindViewHolder and rewrites the position tags of the rows
        // after the removed one, so later clicks report current positions.
        notifyDataSetChanged();
    }

    /**
     * item点击事件的处理
     *
     * @param v 点击的item引用
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener == null) return;
        mOnItemClickListener.onItemClick(v, (int) v.getTag());
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true even without a listener, so every long press is consumed.
        if (onItemLongClickListener == null) return true;
        onItemLongClickListener.onItemLongClick(v, (int) v.getTag());
        return true;
    }

    public int getPosition() {
        return position;
    }
}
