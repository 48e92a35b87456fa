/*
 * Holds a user profile in private data-class properties and exposes them through getter overrides
 * of UserInfo2. Every property has a default: strings are empty, source is 0 and remark is null.
 * So UserInfo() is valid, and User uses it as its fallback profile.
 */
package com.dratanex.care.domain.model.impl

import com.dratanex.care.domain.model.BaseBean
import user.UserInfo2

/**
 * userId(用户ID),nickName(昵称),realName(真名）,sex(性别),birthDate(出生日期),countryCode(国家编号),
 * pic（头像）,sign（个性签名）,remark,source,account,realAccount
 * */
data class UserInfo (
    private val userId:String = "",
    private val nickName:String = "",
    private val realName:String = "",
    private val sex:String = "",
    private val birthDate:String = "",
    private val countryCode:String = "",
    private val pic:String = "",
    private val sign:String = "",
    private val remark: String? = null,
    private val source:Int = 0,
    private val account:String = "",
    private val realAccount:String = ""
) : UserInfo2, BaseBean {


    override fun getAccount(): String {
        return account
    }

    override fun getBirthDate(): String {
        return birthDate
    }

    override fun getCountryCode(): String {
        return countryCode
    }

    override fun getNickName(): String {
       return nickName
    }

    override fun getPic(): String {
        return pic
    }

    override fun getRealAccount(): String {
        return realAccount
    }

    override fun getRealName(): String {
       return realName
    }

    /**
     * This is the only getter whose result can be null, so callers must handle a missing remark.
     */
    override fun getRemark(): String? {
        return remark
    }

    override fun getSex(): String {
        return sex
    }

    override fun getSign(): String {
        return sign
    }
    /**
     * This getter has no override modifier, so code that holds only a UserInfo2 reference cannot
     * read source.
     */
    fun getSource(): Int {
        return source
    }
    override fun getUserId(): String {
        return userId
    }
}
