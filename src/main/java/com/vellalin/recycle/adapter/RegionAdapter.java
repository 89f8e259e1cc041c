/*
 * Shows each RegionModel's name in the textViewContent field of an item_list_region row, using
 * BaseQuickAdapter's single-layout binding.
 */
package com.vellalin.recycle.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vellalin.recycle.R;
import com.vellalin.recycle.bean.RegionModel;

import java.util.List;

public class RegionAdapter extends BaseQuickAdapter<RegionModel, BaseViewHolder> {

    public RegionAdapter(List<RegionModel> data) {
        super(R.layout.item_list_region, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, RegionModel item) {
        // Only the name is shown, with no click targets registered.
        holder.setText(R.id.textViewContent,item.getName());
    }
}
