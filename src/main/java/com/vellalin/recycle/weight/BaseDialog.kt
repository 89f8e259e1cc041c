/*
 * Gives centred dialogs no title bar and no default background, and sizes the window to a share of
 * the screen width each time the dialog starts. Subclasses change that share by overriding
 * getScale, and can lock the dialog open with disableCancel.
 */
package com.vellalin.recycle.weight

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.vellalin.recycle.util.DeviceUtils

abstract class BaseDialog : DialogFragment() {
    public var canCancel = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        super.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val width = DeviceUtils.getScreenWidth(context)
        // This runs after super.onStart so the size applies to the shown window. For example, a
        // 1080 px screen at the default 0.75 gives 810 px, and the height follows the content.
        dialog?.window?.setLayout((width * getScale()).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    open fun getScale(): Float {
        return 0.75f
    }

    fun disableCancel() {
        // requireDialog throws when no dialog exists yet, so call this only after the dialog has
        // been created. The key listener consumes only Back.
        requireDialog().setCancelable(false)
        requireDialog().setCanceledOnTouchOutside(false)
        requireDialog().setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 监听到返回按钮点击事件
                // 返回true表示事件已被消耗，不向上传递
                return@setOnKeyListener true
            }
            false
        }
    }
}
