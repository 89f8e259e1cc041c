/*
 * Wraps one row view for BaseMutableAdapter, which calls bindData with that row's element. The
 * bindView helpers search only within itemView, and the listener overload needs the id to exist
 * there.
 */
package com.vellalin.recycle.base;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void bindData(T data);

    public <V extends View> V bindView(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public <V extends View> V bindView(@IdRes int id, View.OnClickListener listener) {
        final V view = itemView.findViewById(id);
        view.setOnClickListener(listener);
        return view;
    }
}
