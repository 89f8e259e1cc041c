/*
 * Displays a voucher list in a vertical RecyclerView, using entries built locally in init, with no
 * network request or refresh handling.
 */
package com.vellalin.recycle.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.VoucherAdapter
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.VoucherBean
import kotlinx.android.synthetic.main.fragment_recycle.*

class VoucherFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycle
    }

    override fun init() {

        // Each of the six entries is built from the same three strings, so every row shows the
        // same values.
        val voucherList = arrayListOf<VoucherBean>()
        voucherList.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        voucherList.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        voucherList.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        voucherList.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        voucherList.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        voucherList.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))

        val adapter = VoucherAdapter()

        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter

        // The list is assigned once, after the adapter is attached, and nothing in this fragment
        // replaces it later.
        adapter.dataList = voucherList
    }
}
