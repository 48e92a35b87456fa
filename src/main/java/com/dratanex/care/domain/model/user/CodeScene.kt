package com.dratanex.care.domain.model.user

/**
 * 验证码场景：登录 / 注册 / 找回密码 / 修改密码
 */
enum class CodeScene {
    /** 登录场景 */
    LOGIN,
    /** 注册场景 */
    REGISTER,
    /** 找回密码场景 */
    FIND_PASSWORD,
    /** 修改密码场景 */
    UPDATE_PASSWORD
}
