/*
 * Binds AddressBean items to the item_address row layout through BaseQuickAdapter. The setDefault,
 * delete and edit views are registered as child-click targets, so taps on them reach the adapter's
 * child-click callback instead of the row click.
 */
package com.vellalin.recycle.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vellalin.recycle.R;
import com.vellalin.recycle.bean.AddressBean;

import java.util.List;

public class AddressListAdapter extends BaseQuickAdapter<AddressBean, BaseViewHolder> {

    public AddressListAdapter(List<AddressBean> data) {
        super(R.layout.item_address, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressBean item) {
        // The address line concatenates the street address and house number with no separator
        // between them.
        helper.setText(R.id.name, item.getAddressee())
                .setText(R.id.telephone, item.getTel())
                .setText(R.id.address, item.getAddress() + item.getHouseNum())
                .addOnClickListener(R.id.setDefault)
                .addOnClickListener(R.id.delete)
                .addOnClickListener(R.id.edit);

        TextView setDefault = helper.getView(R.id.setDefault);
        // Any positive isDefault value counts as the default address, and zero or negative counts
        // as not set. Both branches set the text and the selected state so a recycled row never
        // keeps the previous item's look.
        if (item.getIsDefault() > 0) {
            setDefault.setText("已设为默认");
            setDefault.setSelected(true);
        } else {
            setDefault.setText("设为默认");
            setDefault.setSelected(false);
        }
    }
}
