/*
 * Resolves the avatar URL of a fetched profile and then reports the logged-in user's info to the
 * wrapper. A non-empty URL is first stored in IoTUserInfoCenter. If the user logged out while the
 * URL was being resolved, the wrapper gets the passed error instead.
 */
package com.ixleto.iot.appsdk.libaccount

import android.text.TextUtils
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libaccount.model.UserProfileRsp
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper

suspend fun loginUserInfoHeadImageTask(
    rsp: UserProfileRsp,
    listener: OnResultListener<UserBaseInfo>?,
    wrapper: OnResultListenerWrapper<UserBaseInfo>?,
    e: IoTSDKError
) {
    // The second argument is true only when a listener was supplied.
    val headImg = OpenAccount.getUserHeadImgUrl(rsp.avatarUrl!!, listener != null)

    if (!OpenAccount.isLoggedIn()) {
        //正在获取头像的过程中用户退出登录了
        wrapper?.onError(e)
        return
    }

    if (TextUtils.isEmpty(headImg)) {
        wrapper?.onResult(OpenAccount.getLoginUserInfo())
    } else {
        IoTUserInfoCenter.headImage = headImg
        wrapper?.onResult(OpenAccount.getLoginUserInfo())
    }
}
