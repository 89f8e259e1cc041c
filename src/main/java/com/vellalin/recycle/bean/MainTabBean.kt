package com.vellalin.recycle.bean

/**
 * 主页菜单所需的实体对象
 * @param name 控件名字
 * @param tag 控件标签
 * @param isSelected 是否被选中
 */
data class MainTabBean(
    val name: String,
    val tag: String,
    var isSelected: Boolean = false
)
