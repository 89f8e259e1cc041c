/*
 * Base dialog fragment that shows its dialog with no title, on a transparent window, spanning the
 * full screen width at the bottom.
 */
package com.vellalin.recycle.weight

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment

/**
 * A full-width dialog anchored at the bottom of the screen.
 */
open class BottomDialog : DialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Must come before super, which sets the dialog's content view; a window feature cannot be
        // requested after that.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }
}
