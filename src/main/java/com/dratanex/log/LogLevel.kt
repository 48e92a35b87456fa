package com.dratanex.log

/** Severity of an [logging.AppLogger] entry, lowest first. */
enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }
