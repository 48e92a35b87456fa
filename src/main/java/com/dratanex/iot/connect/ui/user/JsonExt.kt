package com.dratanex.iot.connect.ui.user

import json.types.GsonProvider

/** This value as JSON text, written by the app's shared Gson. */
fun Any?.toJsonString(): String = GsonProvider.gson.toJson(this)
