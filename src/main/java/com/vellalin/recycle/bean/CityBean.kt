/*
 * Recursive city tree node; children holds the next level down, and only isSelect can change.
 */
package com.vellalin.recycle.bean

data class CityBean (
    val name: String,
    val children: List<CityBean>,
    var isSelect: Boolean
)
