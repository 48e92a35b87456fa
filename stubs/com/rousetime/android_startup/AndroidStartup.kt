// Stand-in for android-startup's AndroidStartup base class (io.github.idisfkj:android-startup),
// which no registry the build uses serves.
package com.rousetime.android_startup

abstract class AndroidStartup<T> : Startup<T>
