/*
 * Holds one country environment's settings, with empty-string defaults and a nullable node code,
 * and exposes them through CountryInfo2 and BaseBean.
 */
package com.dratanex.care.domain.model

import env.CountryInfo2

data class EnvData(
    override val countryEn: String = "",    //国家外文名
    override val country: String = "",      //国家名
    val phoneCode: String = "",    //国家手机区号
    override val appUrl: String = "",       //接口地址
    override val countryId: String = "",    //国家
    val iso3: String = "",         //国家三位代码
    override val serverNodeCode: String? = null  // 当前环境的节点代码
) : CountryInfo2, BaseBean
