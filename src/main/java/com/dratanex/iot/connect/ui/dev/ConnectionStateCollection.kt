/*
 * Feeds the connection state for a fixed key into a ConnectionStateCollector, and the call
 * suspends while that flow runs, so give it its own coroutine.
 */
package com.dratanex.iot.connect.ui.dev

/**
 * 连接状态集合Function
 *
 * 对应方法名称：[collect]
 * 所属类：[MQTTTestActivity]
 *
 */
suspend fun MQTTTestActivity.collectConnectionState() {

    appManager.connectionState("dratanex").collect(ConnectionStateCollector(this))

}
