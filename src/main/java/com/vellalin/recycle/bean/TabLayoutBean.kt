/*
 * Adapts a title and two icon resource ids to the tab library's CustomTabEntity. The icons default
 * to 0 for tabs that show only text.
 */
package com.vellalin.recycle.bean

import com.flyco.tablayout.listener.CustomTabEntity

class TabLayoutBean(
    private val title: String,
    private val selectedIcon: Int = 0,
    private val unSelectedIcon: Int = 0
) : CustomTabEntity {
    override fun getTabTitle() = title

    override fun getTabSelectedIcon() = selectedIcon

    override fun getTabUnselectedIcon() = unSelectedIcon
}
