package com.renvitia.inticaremr.bean

/**
 * Alipay order from the store page: data is the order string for PayTask.payV2.
 */
data class AlipayBean(
    val orderId: String,
    val data: String
)
