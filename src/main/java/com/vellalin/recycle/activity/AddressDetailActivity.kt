/*
 * Edits one delivery address. The form starts blank, read-only without Save, or prefilled from a
 * JSON extra parsed into AddressBean. Tapping the address row checks that location service is on
 * and permission is granted, then opens MapAddressActivity with request code 1. Its result fills
 * the address text, the house number, and the area and coordinates held in fields. Save checks the
 * four inputs in order, builds a parameter map and posts it through HttpHelper, closing the screen
 * only on success. addressId decides add versus update, since only the modify path sets it.
 */
package com.vellalin.recycle.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.base.Constants
import com.vellalin.recycle.bean.AddressBean
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.util.toast
import com.vellalin.recycle.weight.TipDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import org.json.JSONObject

class AddressDetailActivity : BaseActivity() {

  companion object {
    @JvmStatic
    @JvmOverloads
    fun newIntent(context: Context, action:String, address:String = ""): Intent {
      return Intent().apply {
        setClass(context, AddressDetailActivity::class.java)
        putExtra("action", action)
        putExtra("address", address)
      }
    }
  }

  /**
   * Stays empty for add. Only setData assigns it, and postData sends an id only when it is
   * non-empty.
   */
  private var addressId = ""
  private var provinceName = ""
  private var cityName = ""
  /**
   * Area, latitude and longitude are not shown in the form. They are kept here between the picker
   * result or the loaded bean and postData, which sends them as they are, or empty if nothing
   * filled them.
   */
  private var adName = ""
  private var lat = ""
  private var lng = ""

  override fun initView(savedInstanceState: Bundle?) {
    tvTitle.text = "地址详情"
    // "select" hides Save; "add" starts blank; "modify" fills the form from the JSON extra.
    when(intent.getStringExtra("action")){
      "add" ->{}
      "select" -> {
        findViewById<TextView>(R.id.vSave).visibility = View.GONE
      }
      "modify" -> {
        getData()
      }
    }

    findViewById<TextView>(R.id.tvAddress).setOnClickListener {
      if (Utils.isLocServiceEnable(this)){
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.LOCATION)
            .onGranted {
              startActivityForResult(MapAddressActivity.newIntent(this),1)
            }
            .onDenied {
              val dialog = TipDialog.getInstance("缺少定位权限，请开启权限后再打开APP","去打开")
              dialog.setListener(supportFragmentManager,"tip",object :TipDialog.Callback{
                override fun onOk() {
                  // Opens the system app-details screen for this package so the user can grant
                  // location by hand. The tip dialog is dismissed after the screen is launched.
                  val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                  intent.component = ComponentName(
                      "com.android.settings",
                      "com.android.settings.applications.InstalledAppDetails"
                  )
                  intent.data = Uri.parse("package:$packageName")
                  startActivity(intent)
                  dialog.dismiss()
                }

                // Cancelling the tip still opens the map picker, once, even without the
                // permission.
                override fun onCancel() {
                  startActivityForResult(MapAddressActivity.newIntent(this@AddressDetailActivity),1)
                }

                override fun dismiss() {
                }
              })
            }
            .start()
      }else{
        toast(this,"定位服务没有开启喔，请开启后再使用！")
      }

    }

    findViewById<TextView>(R.id.vSave).setOnClickListener {
      postData()
    }


  }

  private fun setData(bean: AddressBean?){
    addressId = bean!!.id
    findViewById<EditText>(R.id.etName).setText(bean.addressee ?: "")
    findViewById<EditText>(R.id.etPhone).setText(bean.tel ?: "")
    findViewById<EditText>(R.id.etAddress).setText(bean.houseNum ?: "")
    findViewById<TextView>(R.id.tvAddress).text = bean.address
    findViewById<Switch>(R.id.vDefault).isChecked = bean.isDefault == 1
    // Copying these lets a modify save with no new map pick send the original area and coordinates
    // again.
    adName = bean.area
    lat = bean.latitude
    lng = bean.longitude
  }

  private fun getData(){
    val data = intent.getStringExtra("address")
    val bean:AddressBean = Gson().fromJson(data!!,object : TypeToken<AddressBean>(){}.type)
    setData(bean)
  }

  private fun postData(){
    // Checks run in form order and stop at the first empty field, showing that field's hint as the
    // toast text.
    val userName = findViewById<EditText>(R.id.etName).text.toString()
    if (userName.isEmpty()) {
      toast(this, findViewById<EditText>(R.id.etName).hint)
      return
    }

    val phone = findViewById<EditText>(R.id.etPhone).text.toString()
    if (phone.isEmpty()) {
      toast(this, findViewById<EditText>(R.id.etPhone).hint)
      return
    }
    // Indexing is safe because the empty case has already returned. For example, "13812345678" has
    // 11 digits and starts with '1', so it passes, while "23812345678" or a 10-digit number shows
    // the format toast.
    val charFirst = phone[0]
    if (phone.length != 11 || charFirst != '1') {
      toast(this, "请填写正确的手机号")
      return
    }
    val address = findViewById<TextView>(R.id.tvAddress).text.toString()
    if (address.isEmpty()) {
      toast(this, findViewById<TextView>(R.id.tvAddress).hint)
      return
    }
    val houseNum = findViewById<EditText>(R.id.etAddress).text.toString()
    if (houseNum.isEmpty()) {
      toast(this, findViewById<EditText>(R.id.etAddress).hint)
      return
    }

    val param = mutableMapOf<String, Any>()
    // Only an address loaded through setData carries an id, so a new address sends no id key at
    // all.
    if (!TextUtils.isEmpty(addressId)){
      param["id"] = addressId
    }
    param["imemberUserId"] = UserInfo.getInstance().userId
    param["addressee"] = userName
    param["tel"] = phone
    param["address"] = address
    param["area"] = adName
    param["latitude"] = lat
    param["longitude"] = lng
    param["houseNum"] = houseNum
    // The switch becomes 1 or 0, matching how setData reads isDefault == 1.
    param["isDefault"] = if (findViewById<Switch>(R.id.vDefault).isChecked) 1 else 0
    HttpHelper.postAddressDetail(param, object : StringCallback() {
      override fun onFail(code: Int, msg: String) {
        toast(this@AddressDetailActivity, msg)
      }

      // Only the success path finishes the activity. On failure the toast shows the message and
      // the filled form stays open for another try.
      override fun onResponse(json: JSONObject, msg: String) {
        toast(this@AddressDetailActivity, msg)
        finish()
      }
    })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Request code REQ_CODE_CHOOSE_ADDRESS with result code 200 is a separate region-picker path;
    // this activity only starts requests with code 1, so it fires only for results routed here
    // with that pair.
    if (requestCode == Constants.REQ_CODE_CHOOSE_ADDRESS && resultCode == 200){
      provinceName = data?.getStringExtra("region_province")!!
      cityName = data.getStringExtra("region_city")!!
      adName = data.getStringExtra("region_area")!!
      // Province and city are used only for this display text. postData sends only adName, as
      // area.
      findViewById<TextView>(R.id.tvAddress).text = String.format("%s %s %s",  provinceName, cityName,adName)
    }

    if (resultCode == RESULT_OK && requestCode == 1 && data != null){
      val address = data.getStringExtra("address")
      val houseNum = data.getStringExtra("addressDetail")
      val province = data.getStringExtra("province")
      val city = data.getStringExtra("city")
      // Missing extras fall back to empty strings, so a picker result without coordinates replaces
      // earlier lat and lng with empty values.
      adName = data.getStringExtra("adName") ?: ""
      lat = data.getStringExtra("lat") ?: ""
      lng = data.getStringExtra("lng") ?: ""

      findViewById<TextView>(R.id.tvAddress).text = address
      // The picker's detail text replaces any house number the user had typed.
      findViewById<EditText>(R.id.etAddress).setText(houseNum)
    }
  }

  override fun layoutId(): Int {
    return R.layout.activity_address_detail
  }

}
