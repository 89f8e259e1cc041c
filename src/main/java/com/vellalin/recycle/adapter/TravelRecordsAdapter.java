/*
 * Renders ride records in a RecyclerView. Each bind reads a TravelRecordBean and writes its type
 * text as the title. changeStatus then sets the status text and a color chosen by the status code.
 * changeButton shows or hides three action buttons, and sets their labels and styles, based on
 * status and type. The three button fields are shared across all rows and refilled on every bind
 * before changeButton reads them.
 */
package com.vellalin.recycle.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalin.recycle.R;
import com.vellalin.recycle.bean.TravelRecordBean;
import com.vellalin.recycle.enumType.RecordStatus;
import com.vellalin.recycle.enumType.RecordType;
import com.vellalin.recycle.util.Utils;

import java.util.ArrayList;

public class TravelRecordsAdapter extends RecyclerView.Adapter {

    private ArrayList<TravelRecordBean> data;

    /**
     * These point at the row currently being bound, and they are valid only within one
     * onBindViewHolder call.
     */
    private TextView button1;
    private TextView button2;
    private TextView button3;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = Utils.inflate(R.layout.item_travel_records, parent);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TravelRecordBean bean = data.get(position);
        TextView title = holder.itemView.findViewById(com.lihang.R.id.title);
        title.setText(bean.getRecordType().getType());
        TextView status = holder.itemView.findViewById(R.id.status);
        changeStatus(status, bean.getRecordStatus());
        button1 = holder.itemView.findViewById(R.id.button1);
        button2 = holder.itemView.findViewById(R.id.button2);
        button3 = holder.itemView.findViewById(R.id.button3);
        // Must run after the three lookups above, since changeButton works on whatever views the
        // fields hold.
        changeButton(bean.getRecordType(), bean.getRecordStatus());
    }

    private void changeStatus(TextView textView, RecordStatus status) {
        textView.setText(status.getStatus());
        // Code 0 gets orange, codes 1 and 3 get color_99, and code 2 gets color_33. Any other code
        // keeps the color left over from the view's earlier binding.
        switch (status.getCode()) {
            case 0:
                textView.setTextColor(textView.getResources().getColor(R.color.color_orange));
                break;
            case 1:
            case 3:
                textView.setTextColor(textView.getResources().getColor(R.color.color_99));
                break;
            case 2:
                textView.setTextColor(textView.getResources().getColor(R.color.color_33));
                break;
        }
    }

    /**
     * A worked case: DONE with FAST_CAR shows delete and rate but hides the invoice button. DONE
     * with INTERCITY_SPECIAL_LINE shows all three buttons.
     */
    private void changeButton(RecordType type, RecordStatus status) {
        // Each of the four handled statuses sets the visibility of all three buttons, so a
        // recycled row never shows buttons left from another status. Unhandled statuses leave the
        // buttons unchanged.
        if (status.getCode() == RecordStatus.ON_THE_WAY.getCode()) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
        } else if (status.getCode() == RecordStatus.DONE.getCode()) {
            button1.setVisibility(View.VISIBLE);
            button1.setText("删除订单");
            button3.setVisibility(View.VISIBLE);
            // Full-width spaces pad the short label so the bordered button is wider.
            button3.setText("　评价　");
            button3.setTextColor(button3.getResources().getColor(R.color.color_orange));
            button3.setBackground(button3.getResources().getDrawable(R.drawable.bg_orange_5dp_border_line));
            if (type.getCode() == RecordType.FAST_CAR.getCode()) {
                button2.setVisibility(View.GONE);
            } else {
                button2.setVisibility(View.VISIBLE);
                button2.setText("开具发票");
            }
        } else if (status.getCode() == RecordStatus.WAITING_FOR_THE_CAR.getCode()) {
            // Waiting for the car always offers contacting the driver in the filled black style.
            // Only the intercity type adds a cancel button.
            button3.setVisibility(View.VISIBLE);
            button3.setText("联系司机");
            button3.setTextColor(button3.getResources().getColor(R.color.white));
            button3.setBackground(button3.getResources().getDrawable(R.drawable.bg_black_5dp));
            button1.setVisibility(View.GONE);
            if (type.getCode() == RecordType.INTERCITY_SPECIAL_LINE.getCode()) {
                button2.setVisibility(View.VISIBLE);
                button2.setText("取消订单");
            } else {
                button2.setVisibility(View.GONE);
            }
        } else if (status.getCode() == RecordStatus.ORDER_TO_BE_RECEIVED.getCode()) {
            // A not-yet-accepted order shows a single orange cancel button in the button3 slot.
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.VISIBLE);
            button3.setText("取消订单");
            button3.setTextColor(button3.getResources().getColor(R.color.color_orange));
            button3.setBackground(button3.getResources().getDrawable(R.drawable.bg_orange_5dp_border_line));
        }
    }

    @Override
    public int getItemCount() {
        // Throws if setData was not called before the list asked for its size.
        return data.size();
    }

    public void setData(ArrayList<TravelRecordBean> data) {
        this.data = data;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
