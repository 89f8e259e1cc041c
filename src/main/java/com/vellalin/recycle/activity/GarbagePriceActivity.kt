/*
 * Shows recyclable categories in a vertical list on the left and the chosen category's children in
 * a three-column grid on the right. Categories come from HttpHelper.getTypeList, and the first one
 * is marked selected on arrival. Selection state lives in two places that must stay in step:
 * selectedIndex, and the isSelected flag on each bean in classificationList. A tap on the left
 * list moves both and swaps the grid's data.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.GarbageLeftAdapter
import com.vellalin.recycle.adapter.GarbageRightAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.ClassificationBean
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.util.toast

import kotlinx.android.synthetic.main.activity_garbage_price.*

import java.util.ArrayList

class GarbagePriceActivity : BaseActivity(), View.OnClickListener {
    /**
     * Index of the category whose isSelected is true; it starts at 0 because getData marks the
     * first category.
     */
    private var selectedIndex: Int = 0
    private val classificationList = ArrayList<ClassificationBean.DataBean>()
    private val leftAdapter: GarbageLeftAdapter by lazy { GarbageLeftAdapter() }
    private val rightAdapter: GarbageRightAdapter by lazy { GarbageRightAdapter() }

    override fun layoutId(): Int {
        return R.layout.activity_garbage_price
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "回收品价格"
        recyclerViewLeft.layoutManager = LinearLayoutManager(this)
        recyclerViewLeft.adapter = leftAdapter
        recyclerViewRight.layoutManager = GridLayoutManager(this, 3)
        recyclerViewRight.adapter = rightAdapter

        leftAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Tapping the category that is already selected changes nothing.
                if (selectedIndex == position) {
                    return
                }

                // The old flag is cleared before the new one is set, so only one row is
                // highlighted. For example, with 0 selected and a tap on 2: item 0 becomes false,
                // item 2 becomes true, the grid shows item 2's children, and selectedIndex becomes
                // 2.
                classificationList[selectedIndex].isSelected = false
                classificationList[position].isSelected = true
                rightAdapter.setDataList(classificationList[position].children)
                // Redraws the left list so the highlight moves.
                leftAdapter.notifyDataSetChanged()
                selectedIndex = position
            }
        })

        getData()
    }

    private fun getData() {
        HttpHelper.getTypeList(object : MyCallback<ClassificationBean>() {
            override fun onResponse(bean: ClassificationBean) {
                // Expects at least one category. The first is flagged before it reaches the
                // adapters, so the left highlight and the right grid agree.
                bean.data[0].isSelected = true
                // Click positions index this list, which matches the left adapter because both are
                // filled from the same bean.data.
                classificationList.addAll(bean.data)
                leftAdapter.setDataList(bean.data)
                rightAdapter.setDataList(bean.data[0].children)
            }

            override fun onFail(msg: String) {
                toast(msg)
            }
        })
    }

    override fun onClick(v: View) {
        when (v) {
            vReserve -> startActivity(ReservationsActivity.newIntent(context))
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent().apply {
                setClass(context, GarbagePriceActivity::class.java)
            }
        }
    }
}
