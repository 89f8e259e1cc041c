/*
 * Shows a bold-titled screen with a vertical list driven by ChooseCarAdapter. The list is filled
 * with three fixed strings, so exactly three rows appear. Other screens open it through newIntent.
 */
package com.vellalin.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalin.recycle.R;
import com.vellalin.recycle.adapter.ChooseCarAdapter;
import com.vellalin.recycle.base.BaseActivity;

import java.util.ArrayList;

/**
 * 功能   选择乘车类型
 */
public class ChooseCarActivity extends BaseActivity {


    @Override
    public void initView(Bundle savedInstanceState) {
        tvTitle.setText("城际专线");
        tvTitle.setTypeface(null, Typeface.BOLD);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ChooseCarAdapter adapter = new ChooseCarAdapter();
        ArrayList<String> data = new ArrayList<>();
        data.add("111");
        data.add("111");
        data.add("111");
        // The list has to be handed over before the adapter is attached, because the adapter's
        // getItemCount calls data.size() with no null check.
        adapter.setData(data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_choose_car;
    }

    /**
     * Builds an explicit intent aimed at this screen from any caller's context.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ChooseCarActivity.class);
    }
}
