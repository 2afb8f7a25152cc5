/*
 * Holds one network-check row: a title, left and right text, and Boolean flags. As a data class,
 * it compares by field values.
 */
package com.velnelin.fastkitty.entity

data class NetworkCheckInfo (
    val title:String,//标题
    val contentLeft:String,//左边内容
    val contentMiddle:Boolean,
    val contentRight: String,//右边内容

    val networkCheckAni:Boolean,
    val networkCheckLine:Boolean,
    val networkCheckLine2:Boolean,
    val networkCheckLine3:Boolean,
    val networkCheckIcon:Boolean,
    val networkCheckIcon2:Boolean,
    val distanceLine:Boolean,
    val distanceLine2:Boolean
)
