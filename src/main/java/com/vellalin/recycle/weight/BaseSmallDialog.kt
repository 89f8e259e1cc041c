package com.vellalin.recycle.weight

/**
 * A BaseDialog at half the screen width.
 */
open class BaseSmallDialog : BaseDialog() {
    override fun getScala(): Float {
        return 0.5f
    }
}
