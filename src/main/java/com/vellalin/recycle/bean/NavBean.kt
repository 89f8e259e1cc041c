/*
 * Navigation item in which icon defaults to 0 and show defaults to false.
 */
package com.vellalin.recycle.bean

class NavBean(
    val name: String,
    val type: String,
    val icon: Int = 0,
    var show: Boolean = false
)
