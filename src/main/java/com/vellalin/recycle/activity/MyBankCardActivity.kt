/*
 * Lists the user's bank cards in one of two modes set by the isSelect extra. The list is fetched
 * through HttpHelper.getBankCard in onResume, so it reloads every time the screen comes back into
 * view, including after AddBankCardActivity. In select mode, tapping a card returns its id and a
 * display name to the caller with RESULT_OK and closes the screen. Otherwise the tap opens
 * BankCardDetailActivity for that card.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.BankCardAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.BankCardBean
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.activity_my_account_bank_card.*

class MyBankCardActivity : BaseActivity(), OnItemClickListener {

    private val isSelect by lazy { intent.getBooleanExtra("isSelect", false) }
    // lateinit: onItemClick and getData both use it and assume initView has already created it.
    private lateinit var adapter: BankCardAdapter

    companion object {
        fun newIntent(context: Context, isSelect: Boolean = false): Intent {
            val intent = Intent()
            intent.setClass(context, MyBankCardActivity::class.java)
            intent.putExtra("isSelect", isSelect)
            return intent
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "我的银行卡"
        vAdd.setOnClickListener {
            startActivity(AddBankCardActivity.newIntent(this))
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = BankCardAdapter()
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter
    }

    override fun layoutId(): Int = R.layout.activity_my_account_bank_card

    override fun onItemClick(v: View, position: Int) {
        // position indexes the adapter's current list, which getData replaces on each resume.
        val bean = adapter.getDataList()[position]
        if (isSelect) {
            val intent = Intent()
            intent.putExtra("id", bean.id)
            // The display name is bank_name followed directly by bank_num, with no separator
            // between them.
            intent.putExtra("name", bean.bank_name + bean.bank_num)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            startActivity(BankCardDetailActivity.newIntent(this, bean.id, bean.bank_name, bean.bank_num))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than once in initView picks up cards added or changed on other
        // screens.
        getData()
    }

    private fun getData() {
        HttpHelper.getBankCard(object : MyCallback<BankCardBean>() {
            override fun onFail(msg: String) {
                toast(this@MyBankCardActivity, msg)
            }

            override fun onResponse(bean: BankCardBean) {
                bean.data
                adapter.setDataList(bean.data)
            }
        })
    }
}
