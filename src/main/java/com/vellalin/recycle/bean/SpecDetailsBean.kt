package com.vellalin.recycle.bean

/** A spec group and its options; index is the chosen option, -1 for none. */
class SpecDetailsBean(val key_name: String, val specList: List<Spec>) {
    /**
     * Not a constructor property, so every new instance starts at -1.
     */
    var index = -1

    class Spec(val id: String, val value_name: String)
}
