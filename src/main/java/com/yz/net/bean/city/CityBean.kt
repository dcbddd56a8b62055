/*
 * Id and name of one province, city or district, each starting as an empty string.
 */
package com.yz.net.bean.city

/**
 * 省市区
 */
class CityBean {
    var areaId: String = ""
    var areaName: String = ""
}
