/*
 * Builds and submits a pickup booking made of a pickup address, a list of goods with weights and
 * photos, a day and time slot, and a remark. An existing order can arrive as the "json" extra. In
 * that case orderId is set, the network callbacks leave the screen's values alone, and postData
 * calls updateOrder instead of addOrder. Address and goods come back from AddressListActivity and
 * AddGoodsActivity through onActivityResult with request codes 1 and 2. showGoods turns the goods
 * into the recoveryGoodsDTO text and curWeight, which postData checks against minWeight before
 * sending.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.AddGoodsBean
import com.vellalin.recycle.bean.AddressBean
import com.vellalin.recycle.bean.AddressListBean
import com.vellalin.recycle.bean.AppointmentTimeBean
import com.vellalin.recycle.bean.OrderDetailBean
import com.vellalin.recycle.bean.UploadPhotoBean
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.isLogin
import com.vellalin.recycle.util.load
import com.vellalin.recycle.util.toast
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.weight.ReservationTimeDialog
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_reservations.*

import org.json.JSONArray
import org.json.JSONObject

class ReservationsActivity : BaseActivity(), View.OnClickListener,
    View.OnFocusChangeListener {

    /**
     * Empty means no pickup address has been chosen, and postData refuses to submit. It is set by
     * getData, by the default-address response, or by the request code 1 result.
     */
    private var addressId = ""

    override fun onClick(v: View) {
        // The empty placeholder and the filled address view both open the address list; the chosen
        // address returns under request code 1.
        if (v == vAddAddress || v == vAddress) {
            startActivityForResult(AddressListActivity.newIntent(this, true), 1)
        } else if (v == vAdd) {
            // The current goodsJson and minWeight are handed over so the goods screen starts from
            // the present list; the edited list returns under request code 2.
            startActivityForResult(AddGoodsActivity.newIntent(this, goodsJson, minWeight), 2)
        } else if (v == tvTime && appointmentTimeList.isNotEmpty()) {
            // The picker opens once the time list has arrived; it reads the first three days.
            val dialog = ReservationTimeDialog.getInstance(Gson().toJson(appointmentTimeList))
            // dayIndex picks the day and timeIndex the slot within it. The label is chosen by
            // position: 0, 1, and anything higher gets the third label. For example, dayIndex 1
            // with timeIndex 2 shows the second label with that day and its third slot.
            dialog.callback = (object : ReservationTimeDialog.Callback {
                override fun onChoose(dayIndex: Int, timeIndex: Int) {
                    var dayName = ""
                    // clear the previous day and time slot before selecting the new one
                    val selectedDay = appointmentTimeList.first { it.isSelected }
                    // Precondition: exactly one day, and one slot inside it, is already marked
                    // selected, which getTime sets up; first throws if none is marked.
                    selectedDay.isSelected = false
                    selectedDay.list.first { it.isSelected }.isSelected = false
                    appointmentTimeList[dayIndex].isSelected = true
                    appointmentDay = appointmentTimeList[dayIndex].appointmentDay
                    appointmentTimeList[dayIndex].list[timeIndex].isSelected = true
                    appointmentTime = appointmentTimeList[dayIndex].list[timeIndex].appointmentTime
                    when (dayIndex) {
                        0 -> dayName = "今天"
                        1 -> dayName = "明天"
                        else -> dayName = "后天"
                    }
                    tvTime.text = "%s(%s)  %s".format(dayName, appointmentDay, appointmentTime)
                }

            })
            dialog.show(supportFragmentManager, "time")
        } else if (v == vReservation) {
            postData()
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
    }

    /**
     * Stays 0 until the getMinWeight response arrives.
     */
    private var minWeight = 0f
    /**
     * Sum of the goods weights computed by showGoods; postData compares it with minWeight.
     */
    private var curWeight = 0f
    /**
     * JSON array text built by showGoods; empty means no goods yet. postData parses it back into a
     * JSONArray for the request.
     */
    private var recoveryGoodsDTO = ""
    /**
     * Gson JSON of the full AddGoodsBean list, "foot" entry included, as exchanged with
     * AddGoodsActivity.
     */
    private var goodsJson = ""

    /**
     * Non-empty only when editing an order from the intent; it switches postData to updateOrder
     * and makes the address and time callbacks skip their defaults.
     */
    private var orderId = ""
    private var orderNum = ""

    /**
     * Entries of type "foot" are skipped; each other entry becomes one JSON object whose weight
     * string is parsed with toFloat and added up. For example, weights "2.5" and "3" give
     * curWeight 5.5 and a count of 2.
     */
    private fun showGoods(goodsList: List<AddGoodsBean>) {
        val imgUrlList = ArrayList<String>()
        val array = JSONArray()
        var totalWeight = 0f
        goodsList.forEach {
            if (it.type != "foot") {
                val item = JSONObject()
                item.put("recoveryType", it.type)
                item.put("typecId", it.id)
                item.put("goodsName", it.name)
                item.put("weight", it.weight)
                totalWeight += it.weight.toFloat()
                val images = JSONArray()

                // Images with an empty url are dropped. A thumbnail uses the local path when one
                // is set, else the url, while the payload always carries the url as pictureName.
                it.imageList.filter { it.url.isNotEmpty() }.forEach {
                    if (it.path.isEmpty()) {
                        imgUrlList.add(it.url)
                    } else
                        imgUrlList.add(it.path)
                    val image = JSONObject()
                    image.put("pictureName", it.url)
                    images.put(image)
                }
                item.put("recoveryPictureDTOS", images)
                array.put(item)
            }
        }
        curWeight = totalWeight
        recoveryGoodsDTO = array.toString()
        tvGoodsCount.text = "共%s件物品".format(array.length())
        tvWeight.text = "预估重量(%skg)".format(totalWeight)
        // All thumbnails and the counter are hidden first so that a shorter list leaves no stale
        // image from an earlier call.
        vAddGoods.visibility = View.GONE
        layoutGoods.visibility = View.VISIBLE
        ivGoods1.visibility = View.GONE
        ivGoods2.visibility = View.GONE
        ivGoods3.visibility = View.GONE
        tvGoodsPhotoCount.visibility = View.GONE
        // Up to three thumbnails are shown. The slot right after the last filled one is INVISIBLE
        // rather than GONE, keeping its space; with 5 images the counter reads "+2".
        if (imgUrlList.size > 0) {
            ivGoods1.visibility = View.VISIBLE
            ivGoods1.load(imgUrlList[0])
            if (imgUrlList.size > 1) {
                ivGoods2.visibility = View.VISIBLE
                ivGoods2.load(imgUrlList[1])
                if (imgUrlList.size > 2) {
                    ivGoods3.visibility = View.VISIBLE
                    ivGoods3.load(imgUrlList[2])
                    if (imgUrlList.size > 3) {
                        tvGoodsPhotoCount.visibility = View.VISIBLE
                        tvGoodsPhotoCount.text = "+%s".format(imgUrlList.size - 3)
                    }
                } else {
                    ivGoods3.visibility = View.INVISIBLE
                }
            } else {
                ivGoods2.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * With no "json" extra this is a new booking and nothing is filled. Otherwise the order detail
     * fills the address, time, goods and remark, and sets orderId, which the later callbacks
     * check.
     */
    private fun getData() {
        val json = intent.getStringExtra("json")
        if (json.isNullOrEmpty())
            return
        val bean: OrderDetailBean.DataBean = Utils.getBean<OrderDetailBean.DataBean>(json)
        orderId = bean.id
        orderNum = bean.orderNum
        //地址
        val addressBean = bean.imemberAddressEntity
        vAddAddress.visibility = View.GONE
        vAddress.visibility = View.VISIBLE
        addressId = addressBean.id
        tvName.text = "%s  %s".format(addressBean.addressee, addressBean.tel)
        tvAddress.text = "%s%s".format(addressBean.address, addressBean.houseNum)
        //预约时间
        appointmentDay = bean.appointmentDay
        appointmentTime = bean.appointmentTime
        tvTime.text = "明天(%s)  %s".format(appointmentDay, appointmentTime)
        //物品
        val goodsList = ArrayList<AddGoodsBean>()
        bean.recoveryGoodsDTO.forEach {
            val goods = AddGoodsBean()
            goods.name = it.goodsName
            goods.type = it.recoveryType
            goods.id = it.id
            goods.weight = it.weight
            val photos = goods.imageList
            // Pictures from the order carry only a url, so showGoods loads their thumbnails from
            // it.
            it.recoveryPictureDTOS.forEach { picture ->
                val photo = UploadPhotoBean()
                photo.url = picture.pictureName
                photos.add(photo)
            }
            goodsList.add(goods)
        }
        // The trailing "foot" entry is part of the list handed to AddGoodsActivity through
        // goodsJson. showGoods ignores it.
        goodsList.add(AddGoodsBean("foot"))
        goodsJson = Gson().toJson(goodsList)
        showGoods(goodsList)
        //备注
        etRemark.setText(bean.remark)
    }

    private var appointmentDay = ""
    private var appointmentTime = ""
    /**
     * Days offered by the server, each with its slots. The isSelected flags on a day and on one of
     * its slots mark the current choice, and the picker receives this list as Gson JSON.
     */
    private val appointmentTimeList = ArrayList<AppointmentTimeBean.DataBean>()

    /**
     * The response is appended to appointmentTimeList. For a new booking, the first slot of the
     * first day is chosen, or the first slot of the second day when the first has no slots, and
     * tvTime shows it.
     */
    private fun getTime() {
        HttpHelper.getAppointmentTimeList(object : MyCallback<AppointmentTimeBean>() {
            override fun onFail(msg: String) {
                toast(msg)
            }

            override fun onResponse(response: AppointmentTimeBean) {
                appointmentTimeList.addAll(response.data)
                // An order being edited keeps its own day and time: the picker opens on them while
                // they are offered, else on the first free slot, and nothing shown changes.
                if (orderId.isNotEmpty()) {
                    val ownDay = appointmentTimeList.firstOrNull { it.appointmentDay == appointmentDay }
                    val own = ownDay?.list?.firstOrNull { it.appointmentTime == appointmentTime }
                    // When the order's own slot is no longer offered, the picker opens on the
                    // first day that has any slot, at its first slot.
                    val day = ownDay.takeIf { own != null } ?: appointmentTimeList.first { it.list.isNotEmpty() }
                    day.isSelected = true
                    (own ?: day.list[0]).isSelected = true
                    return
                }
                // An empty slot list on the first day moves the default to the second day.
                if (appointmentTimeList[0].list.isEmpty()) {
                    appointmentTimeList[1].isSelected = true
                    appointmentTimeList[1].list[0].isSelected = true
                    appointmentDay = appointmentTimeList[1].appointmentDay
                    appointmentTime = appointmentTimeList[1].list[0].appointmentTime
                    tvTime.text = "明天(%s)  %s".format(appointmentDay, appointmentTime)
                } else {
                    appointmentTimeList[0].isSelected = true
                    appointmentTimeList[0].list[0].isSelected = true
                    appointmentDay = appointmentTimeList[0].appointmentDay
                    appointmentTime = appointmentTimeList[0].list[0].appointmentTime
                    tvTime.text = "今天(%s)  %s".format(appointmentDay, appointmentTime)
                }
            }
        })
    }

    /**
     * Reads the "minWeight" field as a string, parses it to a float and shows it as the weight
     * requirement.
     */
    private fun getMinWeight() {
        HttpHelper.getMinWeight(object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(response: JSONObject, msg: String) {
                minWeight = response.optString("minWeight").toFloat()
                tvMinWeight.text = "(物品重量需满%skg以上)".format(minWeight)
            }
        })
    }

    private fun getAddressList() {
        // Without a login the default address is not requested and the placeholder stays.
        if (!isLogin())
            return
        HttpHelper.myAddress(object : MyCallback<AddressListBean>() {
            override fun onFail(msg: String) {
                toast(msg)
            }

            override fun onResponse(response: AddressListBean) {
                // A null list, or an order being edited, leaves the address view unchanged. Only an
                // entry with isDefault above zero is filled in.
                if (orderId.isNotEmpty()) return
                response.datalist ?: return
                response.datalist.firstOrNull { it.isDefault > 0 }?.let {
                    addressId = it.id
                    //地址
                    vAddAddress.visibility = View.GONE
                    vAddress.visibility = View.VISIBLE
                    tvName.text = "%s  %s".format(it.addressee, it.tel)
                    tvAddress.text = "%s%s".format(it.address, it.houseNum)
                }
            }
        })
    }

    /**
     * Checks run in order: login, address, goods, weight; the first one that fails shows a message
     * and stops. A total equal to minWeight passes, because the test is strictly less-than.
     */
    private fun postData() {
        if (!isLogin(this))
            return
        if (addressId.isEmpty()) {
            toast("请选择取件地址")
            return
        }
        if (recoveryGoodsDTO.isEmpty()) {
            toast("请添加物品")
            return
        }
        if (curWeight < minWeight) {
            toast("物品总重量需要大于 $minWeight KG")
            return
        }
        val params = HashMap<String, Any>()
        params["imemberUserId"] = UserInfo.getInstance().userId
        params["memberAddressId"] = addressId
        // Put in as a JSONArray object, not as the stored text.
        params["recoveryGoodsDTO"] = JSONArray(recoveryGoodsDTO)
        params["appointmentDay"] = appointmentDay
        params["appointmentTime"] = appointmentTime
        params["remark"] = etRemark.text.toString()
        // Dismissed in both callbacks of addOrder and updateOrder.
        loadingDialog.show(supportFragmentManager, "loading")
        if (orderId.isEmpty())
            addOrder(params)
        else {
            // Editing also sends the order's id and number taken from getData.
            params["id"] = orderId
            params["orderNum"] = orderNum
            updateOrder(params)
        }
    }

    /**
     * On success the server message is shown and the screen closes with RESULT_OK; on failure it
     * stays open with the input kept.
     */
    private fun addOrder(params: Map<String, Any>) {
        HttpHelper.addOrder(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                loadingDialog.dismiss()
                toast(msg)
            }

            override fun onResponse(response: JSONObject, msg: String) {
                loadingDialog.dismiss()
                toast(msg)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Same handling as addOrder, against the update request, used only when orderId is set.
     */
    private fun updateOrder(params: Map<String, Any>) {
        HttpHelper.updateOrder(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                loadingDialog.dismiss()
                toast(msg)
            }

            override fun onResponse(response: JSONObject, msg: String) {
                loadingDialog.dismiss()
                toast(msg)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Only RESULT_OK is handled, so a cancelled address or goods screen leaves the current values.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    1 -> {
                        // A missing "address" extra passes an empty string to Utils.getBean.
                        val json = data?.getStringExtra("address") ?: ""
                        val addressBean: AddressBean = Utils.getBean<AddressBean>(json)
                        addressId = addressBean.id
                        //地址
                        vAddAddress.visibility = View.GONE
                        vAddress.visibility = View.VISIBLE
                        tvName.text = "%s  %s".format(addressBean.addressee, addressBean.tel)
                        tvAddress.text = "%s%s".format(addressBean.address, addressBean.houseNum)
                    }
                    2 -> {
                        if (data == null)
                            return
                        // Stored before parsing so the next visit to the goods screen starts from
                        // this list.
                        goodsJson = data.getStringExtra("json")
                        val list: List<AddGoodsBean> = Utils.getBean<List<AddGoodsBean>>(goodsJson)
                        showGoods(list)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context, json: String = ""): Intent {
            val intent = Intent()
            intent.setClass(context, ReservationsActivity::class.java)
            intent.putExtra("json", json)
            return intent
        }
    }

    override fun layoutId() = R.layout.activity_reservations

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "预约取件"
        // getData fills the screen at once from the intent. The address list and time slots arrive
        // later through network callbacks, and fill in only a new booking.
        getAddressList()
        // getData runs in the same pass, before any response can arrive, so orderId is already set
        // when the address and time callbacks check it.
        getData()
        getTime()
        getMinWeight()
    }
}
