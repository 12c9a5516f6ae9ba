/*
 * Groups eight string fields, such as orderId, prepayid and sign, into one value; package needs
 * backticks because it is a Kotlin keyword.
 */
package com.renvitia.inticaremr.bean

data class VXBean(
    val appid: String,
    val noncestr: String,
    val orderId: String,
    val `package`: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String
)
