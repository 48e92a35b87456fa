/*
 * Base queue task whose equality and hash rest only on its concrete class and taskId.
 */
package com.dratanex.bluetooth.ble

abstract class MsgTask(open val taskId: Int) {
    override fun equals(other: Any?): Boolean {
        return this === other || (other != null && javaClass == other.javaClass && taskId == (other as MsgTask).taskId)
    }

    override fun hashCode(): Int {
        return taskId
    }
}
