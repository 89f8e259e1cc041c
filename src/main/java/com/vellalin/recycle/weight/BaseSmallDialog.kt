package com.vellalin.recycle.weight

/**
 * A BaseDialog at half the screen width.
 */
open class BaseSmallDialog : BaseDialog() {
    /**
     * BaseDialog reads this as the width fraction: 0.5 is half the screen.
     */
    override fun getScale(): Float {
        return 0.5f
    }
}
