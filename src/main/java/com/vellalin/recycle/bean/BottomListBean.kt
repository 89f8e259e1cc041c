package com.vellalin.recycle.bean

/**
 * 控件所需的实体对象
 * @param name 控件名字
 * @param url 控件跳转url
 */
data class BottomListBean(
    val name: String,
    val url: String = ""
)
