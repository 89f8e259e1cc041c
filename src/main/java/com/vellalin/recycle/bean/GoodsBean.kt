package com.vellalin.recycle.bean

/** A shop item; type "2" is free for members. */
class GoodsBean(val image: String?, val title: String, val type: String, val priceText: String, val cost_price: String)
