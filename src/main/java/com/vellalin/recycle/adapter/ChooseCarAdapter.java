/*
 * Feeds a RecyclerView with rows inflated from item_choose_car. The string list only decides how
 * many rows there are, because binding leaves each row exactly as inflated.
 */
package com.vellalin.recycle.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalin.recycle.R;
import com.vellalin.recycle.util.Utils;

import java.util.ArrayList;

public class ChooseCarAdapter extends RecyclerView.Adapter {

    /**
     * Null until setData is called; getItemCount throws if the adapter is attached before that.
     */
    private ArrayList<String> data;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = Utils.inflate(R.layout.item_choose_car, parent);
        return new MyViewHolder(view);
    }

    /**
     * Nothing is bound, so every row displays the item layout's default content.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
