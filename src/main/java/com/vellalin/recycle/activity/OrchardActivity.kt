/*
 * Builds a full-screen orchard page with a translucent status bar, its inherited title bar hidden,
 * two lists filled with fixed three-item data, and four apple views placed over the tree. Apple
 * placement is deferred with vTree.post, so it runs after initView has returned. Each apple gets
 * its coordinates both on itself and on appleContainer before it is added. A tap on the custom
 * title closes the screen, and the strategy and steal entries both open the same web page.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.OrchardInviteAdapter
import com.vellalin.recycle.adapter.OrchardRecordAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.util.DeviceUtils
import com.vellalin.recycle.weight.AppleView
import kotlinx.android.synthetic.main.activity_orchard.*
import qiu.niorgai.StatusBarCompat

class OrchardActivity : BaseActivity(), View.OnClickListener {

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarCompat.translucentStatusBar(this, true)
        // The page draws its own title area, so the inherited title bar is hidden and tvTitleBar
        // acts as the back control.
        titleBar?.visibility = View.GONE

        tvTitleBar.setOnClickListener(this)
        vStrategy.setOnClickListener(this)
        vSteal.setOnClickListener(this)

        //邀请
        recyclerViewInvite.layoutManager = LinearLayoutManager(this)
        val inviteAdapter = OrchardInviteAdapter()
        recyclerViewInvite.adapter = inviteAdapter
        val inviteList = arrayListOf("1", "2", "3")
        inviteAdapter.dataList = inviteList

        //记录
        recyclerViewRecord.layoutManager = LinearLayoutManager(this)
        val recordAdapter = OrchardRecordAdapter()
        recyclerViewRecord.adapter = recordAdapter
        val recordList = arrayListOf("1", "2", "3")
        recordAdapter.dataList = recordList

        vTree.post {
            // Both steps equal 70dp in pixels. With x and y as those steps, the apples sit at (x,
            // y), (2x, 2y), (3x, y) and (4x, y), so only the second apple is placed lower.
            val offsetX :Int = DeviceUtils.dpToPixel(this, 70f).toInt()
            val offsetY :Int = DeviceUtils.dpToPixel(this, 70f).toInt()
            addChildView(this, 1, offsetX, offsetY)
            addChildView(this, 2, offsetX * 2, offsetY *2)
            addChildView(this, 3, offsetX * 3, offsetY)
            addChildView(this, 4, offsetX * 4, offsetY)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_orchard
    }

    override fun onClick(v: View) {
        when (v) {
            tvTitleBar -> {
                finish()
            }
            vStrategy -> {
                //果园偷卷攻略
                startActivity(WebActivity.newIntent(this, "果园偷卷攻略", "https://www.baidu.com"))
            }
            vSteal -> {
                startActivity(WebActivity.newIntent(this, "果园偷卷攻略", "https://www.baidu.com"))
            }
        }
    }

    /**
     * Creates a 60dp square AppleView. setChildPosition receives the same coordinates just before
     * addView.
     */
    private fun addChildView(context: Context, index: Int, posx: Int, posy: Int) {
        val width: Int = DeviceUtils.dpToPixel(context, 60f).toInt()
        val height: Int = DeviceUtils.dpToPixel(context, 60f).toInt()
        val params = ViewGroup.LayoutParams(width, height)
        val appleView = AppleView(context)
        appleView.setPosition(index, posx, posy)
        appleView.layoutParams = params
        appleContainer.setChildPosition(posx, posy)
        appleContainer.addView(appleView)
    }
}
