package com.vellalin.recycle.event

/** WeChat pay result, posted by WXPayEntryActivity (0 paid, -1 error, -2 cancelled). */
class WXPayEvent(val errCode: Int)
