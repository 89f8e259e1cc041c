/*
 * Shows the ride-record screen. initView only sets the bold title. The list is built in onStart,
 * which creates a new TravelRecordsAdapter and feeds it a fixed list of records. The adapter then
 * turns each record's type and status into a status label and a set of action buttons.
 */
package com.vellalin.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalin.recycle.R;
import com.vellalin.recycle.adapter.TravelRecordsAdapter;
import com.vellalin.recycle.base.BaseActivity;
import com.vellalin.recycle.bean.TravelRecordBean;
import com.vellalin.recycle.enumType.RecordStatus;
import com.vellalin.recycle.enumType.RecordType;

import java.util.ArrayList;

public class TravelRecordsActivity extends BaseActivity {


    private RecyclerView recordsList;

    /**
     * Runs on every start, including a return from another screen, so each time a fresh adapter
     * and data list replace the ones already shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    /**
     * 获取乘车记录列表
     */
    private void getData() {
        // The view lookup happens here rather than in initView, so the list must exist in the
        // layout returned by layoutId.
        recordsList = findViewById(R.id.records_list);
        recordsList.setLayoutManager(new LinearLayoutManager(this));
        TravelRecordsAdapter adapter = new TravelRecordsAdapter();
        // Eight records pair each of the two record types with each of four statuses, so every
        // branch of the adapter's button logic shows up once per type.
        ArrayList<TravelRecordBean> data = new ArrayList<>();
        data.add(new TravelRecordBean(RecordType.FAST_CAR, RecordStatus.ORDER_TO_BE_RECEIVED));
        data.add(new TravelRecordBean(RecordType.FAST_CAR, RecordStatus.WAITING_FOR_THE_CAR));
        data.add(new TravelRecordBean(RecordType.FAST_CAR, RecordStatus.ON_THE_WAY));
        data.add(new TravelRecordBean(RecordType.FAST_CAR, RecordStatus.DONE));
        data.add(new TravelRecordBean(RecordType.INTERCITY_SPECIAL_LINE, RecordStatus.ORDER_TO_BE_RECEIVED));
        data.add(new TravelRecordBean(RecordType.INTERCITY_SPECIAL_LINE, RecordStatus.WAITING_FOR_THE_CAR));
        data.add(new TravelRecordBean(RecordType.INTERCITY_SPECIAL_LINE, RecordStatus.ON_THE_WAY));
        data.add(new TravelRecordBean(RecordType.INTERCITY_SPECIAL_LINE, RecordStatus.DONE));
        // Data is set before attaching because the adapter's item count dereferences the list
        // directly.
        adapter.setData(data);
        recordsList.setAdapter(adapter);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, TravelRecordsActivity.class);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        tvTitle.setText("乘车记录");
        tvTitle.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_travel_records;
    }
}
