package com.dratanex.iot.connect.ui.user

import json.types.GsonProvider

/** This object as JSON text. */
fun Any.toJsonString(): String = GsonProvider.gson.toJson(this)
