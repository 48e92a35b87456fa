/*
 * Pairs a component name with an optional bundle path; toString prints both.
 */
package com.dratanex.rnmodule.rn

import com.dratanex.care.domain.model.BaseBean

data class RNBundleConfig(var componentName: String = "", var bundleFilePath: String? = null):
    BaseBean {
    override fun toString(): String = "componentName: $componentName, bundleFilePath: $bundleFilePath"
}
