/*
 * Shows the signed-in user's avatar and nickname from the shared UserInfo singleton, and sends
 * taps on the header, message, address, feedback and about rows to their screens. init fills the
 * header and makes this fragment the one click listener for six views. onResume fills the header
 * again, so changes made in other screens show on return. onClick tells the views apart by
 * comparing the tapped view with fresh findViewById lookups. getData loads the profile from the
 * server, writes it into UserInfo and then repaints the header, so later reads of UserInfo see the
 * new values.
 */
package com.vellalin.recycle.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vellalin.recycle.R
import com.vellalin.recycle.activity.AddressListActivity
import com.vellalin.recycle.activity.FeedbackActivity
import com.vellalin.recycle.activity.MessageActivity
import com.vellalin.recycle.activity.MyInfoActivity
import com.vellalin.recycle.activity.WebActivity
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.UserDataBean
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.util.isLogin
import com.vellalin.recycle.util.load
import com.vellalin.recycle.util.toast
import com.vellalin.recycle.weight.RoundImageView
import com.lihang.ShadowLayout

/**
 * 我的
 */
class MeFragment : BaseFragment(), View.OnClickListener {
    override fun init() {
        // When no user is logged in, only the name text is replaced with the login prompt and the
        // avatar view is left as it is.
        if (isLogin()) {
            requireView().findViewById<RoundImageView>(R.id.ivAvatar).load(UserInfo.instance.faceUrl)
            requireView().findViewById<TextView>(R.id.tvName).text = UserInfo.instance.nickname
        } else {
            requireView().findViewById<TextView>(R.id.tvName).text = "请先登录"
        }
        // The same listener object serves all six views, so each id registered here needs a
        // matching branch in onClick; a view without one does nothing when tapped.
        requireView().findViewById<ImageView>(R.id.ivMsg).setOnClickListener(this)
        requireView().findViewById<ShadowLayout>(R.id.avatar).setOnClickListener(this)
        requireView().findViewById<ShadowLayout>(R.id.shadowAvatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vAddress).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vFeedback).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vAboutUs).setOnClickListener(this)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    /**
     * Repeats the header logic from init on every resume, so values another screen or getData has
     * written into UserInfo appear here without a new request.
     */
    override fun onResume() {
        super.onResume()
        if (isLogin()) {
            requireView().findViewById<RoundImageView>(R.id.ivAvatar).load(UserInfo.instance.faceUrl)
            requireView().findViewById<TextView>(R.id.tvName).text = UserInfo.instance.nickname
        } else {
            requireView().findViewById<TextView>(R.id.tvName).text = "请先登录"
        }
    }


    override fun onClick(v: View) {
        // when compares v for equality with each lookup in turn and the first match wins; avatar
        // and shadowAvatar share one branch and open the same screen.
        when (v) {
            requireView().findViewById<ImageView>(R.id.ivMsg) -> {
                // The message, profile and address screens open only when isLogin(mContext)
                // returns true, while feedback and about-us open whether or not the user is logged
                // in.
                if (isLogin(mContext)) {
                    startActivity(MessageActivity.newIntent(mContext))
                }
            }
            requireView().findViewById<ShadowLayout>(R.id.avatar),
            requireView().findViewById<ShadowLayout>(R.id.shadowAvatar) -> {
                if (isLogin(mContext)) {
                    startActivity(MyInfoActivity.newIntent(requireContext()))
                }
            }
            requireView().findViewById<TextView>(R.id.vAddress) -> {
                if (isLogin(mContext)) {
                    startActivity(AddressListActivity.newIntent(mContext))
                }
            }
            requireView().findViewById<TextView>(R.id.vFeedback) -> {
                startActivity(FeedbackActivity.newIntent(mContext))
            }
            requireView().findViewById<TextView>(R.id.vAboutUs) -> {
                // Launched through the hosting activity, which is null once the fragment is
                // detached, and then nothing opens.
                activity?.startActivity(
                    WebActivity.newIntent(
                        mContext,
                        "关于我们",
                        "http://app.example:8021/h5/view/article.html?id=5"
                    )
                )
            }
        }
    }

    fun getData() {
        // Returns before any request when no user is logged in, so UserInfo keeps its previous
        // values.
        if (!isLogin()) return
        HttpHelper.getUserData(object : MyCallback<UserDataBean>() {
            override fun onFail(msg: String) {
                context?.toast(msg)
            }

            override fun onResponse(bean: UserDataBean) {
                val data = bean.data
                // All the UserInfo fields are written before the views change, so other screens
                // that read the singleton get the server values as well.
                UserInfo.instance.identity = data.identity
                UserInfo.instance.nickname = data.nickname
                UserInfo.instance.faceUrl = data.header_img
                UserInfo.instance.phone = data.mobile
                UserInfo.instance.money = data.balance
                // haveCar is derived from identity: "0" gives false, and any other string, such as
                // "1", gives true.
                UserInfo.instance.haveCar = data.identity != "0"

                requireView().findViewById<RoundImageView>(R.id.ivAvatar)
                    .load(data.header_img)
                requireView().findViewById<TextView>(R.id.tvName).text = data.nickname
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
