/*
 * Plain, not data, class: instances compare by reference, with all three strings required.
 */
package com.vellalin.recycle.bean

class VoucherBean(
    val title: String,
    val voucher: String,
    val date: String
)
