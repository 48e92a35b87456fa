package com.dratanex.iot.connect.ui.user

import com.dratanex.care.domain.model.EnvData

/**
 * The environments offered before any list was cached (EnvListKey) or fetched from the server.
 * The product list built into the released app is not in this tree, so none is offered here.
 */
fun defaultEnvList(): List<EnvData> = emptyList()
