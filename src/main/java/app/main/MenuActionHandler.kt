/*
 * Adapts two one-argument behaviours to a function type, selected by kind. Kind 0 passes a Koin
 * Module to KoinExtKt.a with the stored context, and any other kind turns a MineMenuAction into
 * navigation.
 */
package app.main

import android.content.Context
import android.content.Intent

import app.route.SettingRoute
import app.route.UserRoute

import com.dratanex.iot.connect.ui.dev.MQTTTestActivity
import com.dratanex.iot.connect.viewModel.MineMenuAction

import navigation.MessageDispatcher

import org.koin.android.ext.koin.KoinExtKt
import org.koin.core.module.Module

/** One-argument function whose behaviour is chosen by [kind]; kind 1 handles the "mine" menu actions. */
class MenuActionHandler(
    @JvmField val context: Context,
    @JvmField val kind: Int
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> KoinExtKt.a(context, arg as Module)
            else -> {
                // Every action except MqttTest dispatches a route object through MessageDispatcher
                // with the same trailing arguments; MqttTest instead starts MQTTTestActivity with
                // an explicit Intent built from the stored context.
                when (arg as MineMenuAction) {
                    MineMenuAction.Language -> MessageDispatcher.dispatch(SettingRoute.SettingLanguageRoute.instance, 0, 0, null, 31)
                    MineMenuAction.Permission -> MessageDispatcher.dispatch(UserRoute.UserPermissionRoute.instance, 0, 0, null, 31)
                    MineMenuAction.InfoProtection -> MessageDispatcher.dispatch(UserRoute.UserInfoProtectionRoute.instance, 0, 0, null, 31)
                    MineMenuAction.Feedback -> MessageDispatcher.dispatch(SettingRoute.SettingFeedbackRoute.instance, 0, 0, null, 31)
                    MineMenuAction.About -> MessageDispatcher.dispatch(SettingRoute.SettingAboutRoute.instance, 0, 0, null, 31)
                    MineMenuAction.MqttTest -> context.startActivity(Intent(context, MQTTTestActivity::class.java))
                }
                // Returning Unit gives the function the same result for every menu action,
                // whatever the dispatch call returns.
                Unit
            }
        }
    }
}
