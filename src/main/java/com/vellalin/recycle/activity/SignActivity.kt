/*
 * Shows a daily sign-in screen. On start it fetches the sign-in status from the server and draws
 * the current month as a seven-column grid, marking the days the server reports as signed. Tapping
 * the sign image sends a sign-in request. On success it fetches the status again, so the counters,
 * button and grid are rebuilt from the new response.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.SignDayAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.SignDayBean
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.toast

import java.util.Calendar

import org.json.JSONObject

class SignActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_sign

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "签到有礼"
        findViewById<ImageView>(R.id.vSign).setOnClickListener {
            sign()
        }
        getData()
    }

    private fun getData() {
        HttpHelper.dailySign(object : MyCallback<SignDayBean>() {
            override fun onResponse(bean: SignDayBean) {
                // When issign is "1", the sign button is dimmed to 0.4 alpha, but its click
                // listener stays in place.
                if (bean.data.issign == "1") {
                    findViewById<ImageView>(R.id.vSign).alpha = 0.4f
                }
                findViewById<TextView>(R.id.tvSignDays).text = bean.data.total_day
                findViewById<TextView>(R.id.tvContinuousSignDays).text = bean.data.add_days
                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                // Calendar.MONTH is zero-based, so adding 1 gives the month as people read it; for
                // example, MONTH 0 is shown as 1.
                val month = calendar.get(Calendar.MONTH) + 1
                findViewById<TextView>(R.id.tvYearMonth).text = String.format("%s年%s月", year, month)
                val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                // Adds one cell per day of the current month, for example 30 cells for a 30-day
                // month. A day is marked signed when day_list contains its number as text.
                for (i in 0 until daysInMonth) {
                    val dayBean = SignDayBean.DataBean.DayBean()
                    dayBean.isSign = bean.data.day_list.contains("${i + 1}")
                    dayBean.day = "${i + 1}"
                    bean.data.dayList.add(dayBean)
                }
                // Pad the grid so the first day lines up with its weekday column
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                // DAY_OF_WEEK counts from Sunday as 1, so index is the number of blank cells
                // before day 1 in a Sunday-first row. For example, a month that starts on
                // Wednesday (4) gets 3 blanks.
                val index = calendar.get(Calendar.DAY_OF_WEEK) - 1
                for (i in 0 until index) {
                    val dayBean = SignDayBean.DataBean.DayBean()
                    dayBean.isSign = false
                    dayBean.day = "0"
                    // Blank cells use day "0" and are inserted at index 0, so the day cells keep
                    // their order after them.
                    bean.data.dayList.add(0, dayBean)
                }
                val adapter = SignDayAdapter()
                adapter.setDataList(bean.data.dayList)
                // A span count of 7 makes each grid row one week, which matches the padding above.
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this@SignActivity, 7)
                findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }

            override fun onFail(msg: String) {
                toast(this@SignActivity, msg)
            }
        })
    }

    private fun sign() {
        HttpHelper.sign(object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@SignActivity, msg)
                // Fetching again after a successful sign-in updates the totals, dims the button
                // and marks today in the grid.
                getData()
            }

            override fun onFail(code: Int, msg: String) {
                toast(this@SignActivity, msg)
            }
        })
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, SignActivity::class.java)
        }
    }
}
