/*
 * Shows the details of one order, fetched by the id extra and fetched again on every onResume.
 * getData sends the id, and its callback first hides the optional views, then reveals sections by
 * the order status. The callback also stores the status, appointment window, recycler details and
 * the order as JSON in fields. onClick reads those fields: cancel and modify both pass through
 * checkTime, and complaint and evaluate read view tags set by the callback. newIntent is the way
 * to start this screen with the id it needs.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.OrderDetailGoodsAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.base.Constants
import com.vellalin.recycle.bean.OrderDetailBean
import com.vellalin.recycle.fragment.OneMapFragment
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.DeviceUtils
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.util.load
import com.vellalin.recycle.weight.MapContainer
import com.vellalin.recycle.weight.RoundImageView
import com.vellalin.recycle.weight.TipDialog
import com.google.gson.Gson

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import kotlin.properties.Delegates

class OrderDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Reads the "id" extra that newIntent puts in. Starting this activity another way leaves it
     * empty.
     */
    private val orderId by lazy {
        intent.getStringExtra("id") ?: ""
    }
    /**
     * Holds the latest order serialized by Gson in onResponse and is handed to
     * ReservationsActivity when the order is modified; reading it before a response arrives
     * throws.
     */
    private lateinit var json:String
    /**
     * Assigned only when the numeric status is 3, 4 or 5; reading it before then throws
     * IllegalStateException, so the call button depends on that branch having run.
     */
    private var phone:String by Delegates.notNull()

    /**
     * Refreshed on every response; orderNum and the recycler fields below are filled only in the
     * completed-order branch and otherwise stay empty.
     */
    private var orderStatus=""
    private var orderNum=""
    private var recyclerId=""
    private var recyclerName=""
    private var recyclerAvatar=""

    /**
     * Set only for numeric status 3, 4 or 5 and read by checkTime to find the appointment start.
     */
    private var appointmentDay = ""
    private var appointmentTime = ""
    override fun layoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "订单详情"
        // Content stays hidden until the first successful response makes it visible.
        rootContent.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in initView means that returning from any screen started by
        // this one reloads the order.
        getData()

    }
    override fun onClick(v: View) {
        // Each branch compares the clicked view by equality with a view looked up by id at click
        // time.
        when (v) {
            findViewById<ImageView>(R.id.vCall) -> {
                Utils.callPhone(this, phone)
            }
            findViewById<TextView>(R.id.vCopy) -> {
                DeviceUtils.copyTextToClipboard(
                    this@OrderDetailActivity,
                    findViewById<TextView>(R.id.tvOrderSn).text.toString()
                )
                Toast.makeText(this, "已经复制到剪切板", Toast.LENGTH_SHORT).show()
            }
            findViewById<TextView>(R.id.tvVoucher) -> {
                startActivity(VoucherActivity.newIntent(this, orderId))
            }
            findViewById<LinearLayout>(R.id.vCancel) -> {

                // Cancelling requires checkTime to pass, and then still goes through a
                // confirmation dialog.
                if(checkTime())
                orderCancel()
            }
            findViewById<LinearLayout>(R.id.vModify) -> {
                if(checkTime())
                startActivity(ReservationsActivity.newIntent(this,json))

            }
            findViewById<TextView>(R.id.vComplaint) -> {
                // The tag is the complaint flag stored by the completed-order branch; a missing
                // tag or "1" blocks opening the complaint screen.
                val complaintFlag = v.tag
                if(complaintFlag==null||complaintFlag.toString()=="1"){
                    Toast.makeText(this,"您已经投诉过了！",Toast.LENGTH_SHORT).show()
                    return
                }
                startActivity(ComplaintActivity.newIntent(this,orderId,orderNum,recyclerId))
            }
            findViewById<TextView>(R.id.vEvaluate) -> {
                // Same rule as the complaint button, using the evaluate flag tag.
                val flag = v.tag
                if(flag==null||flag.toString()=="1"){
                    Toast.makeText(this,"您已经评价过了！",Toast.LENGTH_SHORT).show()
                    return
                }
                startActivity(EvaluateActivity.newIntent(this, orderId, orderNum,  recyclerId, recyclerName, recyclerAvatar))
            }

        }
    }
    /**
     * Returns true at once for an order waiting for verification; otherwise it needs at least two
     * whole hours before the appointment starts and shows a toast when refusing.
     */
    private fun checkTime():Boolean{
        if(orderStatus==Constants.ORDER_STATE_WAIT_VERIFY)return true
        // The window's start is the text before the dash, so "09:00-11:00" gives "09:00", appended
        // directly after the day to fit the pattern below.
        val  startTime = appointmentTime.split("-")[0]
         val startDateTime ="$appointmentDay$startTime"
        val sdf = SimpleDateFormat("yyyy-MM-ddHH:mm", Locale.CHINA)
        val startDate = sdf.parse(startDateTime)

        val differ=startDate.time-Date().time;//获得两个时间的差，毫秒
        val second=differ/1000;        //秒

        // Integer division truncates to whole hours: 1h59m left gives 1 and is refused, exactly 2h
        // gives 2 and passes, and a start already past gives a negative value and is refused.
        if(second/60/60<2){
                Toast.makeText(this,"小于2小时无法取消和修改",Toast.LENGTH_SHORT).show()
                return false
        }else{
                return true
        }

    }
    private fun getData() {
        // The order id is the only request parameter.
        val map = LinkedHashMap<String, String>()
        map["id"] = orderId
        HttpHelper.getOrderDetail(map, object : MyCallback<OrderDetailBean>() {
            override fun onFail(msg: String) {
                Toast.makeText(this@OrderDetailActivity, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(bean: OrderDetailBean) {
                rootContent.visibility = View.VISIBLE
                val order = bean.data
                // Kept so the modify screen receives the whole order.
                json = Gson().toJson(order)
                // Hiding these first keeps a reload from showing views left over from an earlier
                // status.
                findViewById<MapContainer>(R.id.layoutMap).visibility = View.GONE
                findViewById<ImageView>(R.id.ivVoucher).visibility = View.GONE
                findViewById<TextView>(R.id.tvVoucher).visibility = View.GONE
                findViewById<ImageView>(R.id.ivCode).visibility = View.GONE
                findViewById<TextView>(R.id.tvCode).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutModify).visibility = View.GONE

                orderStatus = order.status
                // Matches the status string against Constants; a status with no branch keeps only
                // the defaults set above.
                when (orderStatus) {
                    Constants.ORDER_STATE_WAIT_VERIFY -> {
                        //待接单
                        findViewById<LinearLayout>(R.id.layoutModify).visibility = View.VISIBLE
                        //待接单
                        findViewById<TextView>(R.id.tvStatus).text = "待接单"
                        findViewById<TextView>(R.id.tvReservationTime).text = "等待平台审核进行分配订单！"
                    }
                    Constants.ORDER_STATE_REJECT -> {
                        //拒绝
                        findViewById<View>(R.id.lineStatus).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvReson).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvStatus).text = "已拒绝"
                        findViewById<TextView>(R.id.tvReservationTime).text = "你的订单未审核通过！"
                        findViewById<TextView>(R.id.tvReson).text=String.format("拒绝原因：%s",order.reason)
                    }
                    Constants.ORDER_STATE_CANCEL -> {
                        //取消
                        findViewById<TextView>(R.id.tvStatus).text = "已取消"
                        findViewById<TextView>(R.id.tvReservationTime).text = "你的订单已取消！"
                    }
                    Constants.ORDER_STATE_WAIT_RECYCLE -> {
                        //待回收
                       findViewById<MapContainer>(R.id.layoutMap).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.layoutModify).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvStatus).text = "待回收"


                        findViewById<MapContainer>(R.id.layoutMap).setScrollView(findViewById(R.id.scrollView))
                        val latitude = order.imemberAddressEntity.latitude
                        val longitude = order.imemberAddressEntity.longitude
                        // The map centres on the member address, and a missing current position is
                        // replaced by an empty bean so the fragment always gets a JSON string.
                        val fragment = OneMapFragment.newInstance(latitude, longitude,
                            Gson().toJson(order.icurrentPositionDTO?:OrderDetailBean.DataBean.IcurrentPositionDTOBean()))
                        // Replacing under the tag "map" swaps out the previous map on reload, and
                        // commitAllowingStateLoss lets the commit run even if the response lands
                        // after state was saved.
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.layoutMap, fragment, "map").commitAllowingStateLoss()


                    }
                    Constants.ORDER_STATE_WAIT_VOUCHER, Constants.ORDER_STATE_WAIT_SIGN -> {
                        //待签名
                        findViewById<TextView>(R.id.tvStatus).text = "待签名"
                    }
                    Constants.ORDER_STATE_RECYCLE, Constants.ORDER_STATE_DONE -> {
                        //已完成
                        orderNum = order.orderNum
                        recyclerId = order.irecyclerUserEntity.id
                        recyclerName = order.irecyclerUserEntity.recyclerName
                        recyclerAvatar =order.irecyclerUserEntity.recyclerPicture?:""
                        findViewById<ImageView>(R.id.ivVoucher).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvVoucher).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE

                        findViewById<TextView>(R.id.tvStatus).text = "已完成"
                        // The flags become view tags that onClick checks before opening either
                        // screen.
                        findViewById<TextView>(R.id.vComplaint).tag = order.complaintFlag
                        findViewById<TextView>(R.id.vEvaluate).tag = order.evaluateFlag

                    }
                }

                // A second pass on the numeric status adds the recycler contact, QR code and
                // appointment text for 3, 4 and 5; it overrides the reservation text set in the
                // first pass.
                when (order.status.toInt()) {
                    3, 4, 5 -> {
                        findViewById<View>(R.id.lineStatus).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivCode).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvCode).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.layoutRecycler).visibility = View.VISIBLE

                         // Stored for checkTime, which needs both day and window.
                         appointmentDay = order.appointmentDay
                         appointmentTime = order.appointmentTime
                        findViewById<TextView>(R.id.tvReservationTime).text =
                            String.format("预计%s %s期间上门取件", order.appointmentDay, order.appointmentTime)

                        findViewById<ImageView>(R.id.ivCode).load(
                            order.qrCodeurl
                        )
                        phone = order.irecyclerUserEntity.recyclerTel
                        findViewById<TextView>(R.id.tvContact).text = String.format(
                            "%s %s",
                            order.irecyclerUserEntity.recyclerName,
                            order.irecyclerUserEntity.recyclerTel
                        )
                    }
                }
                val addressEntity = order.imemberAddressEntity
                // Address and house number are joined with no separator.
                findViewById<TextView>(R.id.tvAddress).text =
                    addressEntity.address + "" + addressEntity.houseNum

                findViewById<TextView>(R.id.tvOrderSn).text = order.orderNum

                findViewById<TextView>(R.id.tvTime).text = order.updateDate

                // Gathers picture names from every goods entry in order, while also totalling
                // their weights.
                val images = java.util.ArrayList<String>()
                var weight = 0.0
                    for (goodsBean in order.recoveryGoodsDTO) {
                            // Weights arrive as strings and are summed as doubles.
                            // For example, "1.5" and "2" give 3.5.
                            weight += goodsBean.weight.toDouble()
                            for (pic in goodsBean.recoveryPictureDTOS) {
                                images.add(pic.pictureName)
                            }
                    }
                    // The count is the number of goods entries, not the number of pictures.
                    findViewById<TextView>(R.id.tvGoodsCount).text = String.format(
                        "共%s件物品",
                        order.recoveryGoodsDTO.size
                    )
                    // The Double is formatted with %s, so a total of 3.0 shows as "3.0" and 3.5 as
                    // "3.5".
                    findViewById<TextView>(R.id.tvWeight).text = String.format(
                        "预估重量(%skg)",
                        weight
                    )

                // Up to three thumbnails are shown and any extra pictures become a "+n" label; for
                // example 5 pictures show three images and "+2".
                findViewById<ConstraintLayout>(R.id.layoutGoods).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.ivGoods1).visibility = View.GONE
                findViewById<TextView>(R.id.tvGoodsPhotoCount).visibility = View.GONE
                if (images.size > 0) {
                    findViewById<RoundImageView>(R.id.ivGoods1).visibility = View.VISIBLE
                    findViewById<RoundImageView>(R.id.ivGoods1).load(images[0])
                    if (images.size > 1) {
                        findViewById<RoundImageView>(R.id.ivGoods2).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.ivGoods2).load(images[1])

                        if (images.size > 2) {
                            findViewById<RoundImageView>(R.id.ivGoods3).visibility = View.VISIBLE
                            findViewById<RoundImageView>(R.id.ivGoods3).load(images[2])

                            if (images.size > 3) {
                                findViewById<TextView>(R.id.tvGoodsPhotoCount).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvGoodsPhotoCount).text = String.format(
                                    "+%s",
                                    images.size - 3
                                )
                            }
                        }else{
                            // INVISIBLE rather than GONE keeps the empty slot's space so earlier
                            // thumbnails keep their positions.
                            findViewById<RoundImageView>(R.id.ivGoods3).visibility=View.INVISIBLE
                        }
                    }else{
                        findViewById<RoundImageView>(R.id.ivGoods2).visibility=View.INVISIBLE
                    }
                }

                findViewById<TextView>(R.id.tvRemark).text = order.remark


                // A new adapter is built on each response, so a reload replaces the list rather
                // than appending to it.
                val adapter = OrderDetailGoodsAdapter()
                adapter.setDataList(order.recoveryGoodsDTO)
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@OrderDetailActivity)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }

        })
    }

    private fun orderCancel() {
        // Asks for confirmation; only onOk sends the cancel request, and onCancel does nothing.
        val dialog = TipDialog.getInstance("是否要取消订单?")
        dialog.setListener(supportFragmentManager, "cancel", object : TipDialog.Callback {
            override fun dismiss() {
                super.dismiss()
            }
            override fun onOk() {
                val parameter = HashMap<String, String>()
                // The cancel request carries the current user's id alongside the order id.
                parameter["imemberUserId"] = UserInfo.instance.userId
                parameter["id"] = orderId
                HttpHelper.cancelOrder(parameter, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        Toast.makeText(this@OrderDetailActivity, msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(json: JSONObject, msg: String) {
                        Toast.makeText(this@OrderDetailActivity, msg, Toast.LENGTH_SHORT).show()
                        // RESULT_OK tells a caller that started this screen for a result that the
                        // order changed, and the screen closes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                })
                // The dialog closes as soon as the request is sent, without waiting for its reply.
                dialog.dismiss()
            }

            override fun onCancel() {

            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    companion object {
        /**
         * Builds the intent carrying the "id" extra that orderId reads.
         */
        fun newIntent(context: Context, id: String): Intent {
            val intent = Intent()
            intent.setClass(context, OrderDetailActivity::class.java)
            intent.putExtra("id", id)
            return intent
        }
    }
}
