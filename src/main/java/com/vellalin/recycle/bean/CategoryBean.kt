package com.vellalin.recycle.bean

/** A store category with its sub-options (StoreOptionDialog). */
class CategoryBean(val id: String, val title: String, val content: List<ContentBean>, var isSelect: Boolean = false) {
    /**
     * Options and categories both start unselected, and isSelect stays mutable for toggling.
     */
    class ContentBean(val id: String, val title: String, var isSelect: Boolean = false)
}
