// Stand-in for android-startup's StartupProvider (io.github.idisfkj:android-startup), which no
// registry the build uses serves. Like the library it reads the <meta-data> entries of this
// provider whose value is "android.startup", adds their dependencies, and runs each startup after
// its dependencies: on the main thread or on a background thread as the startup asks, the main
// thread waiting for those that ask for it.
package com.rousetime.android_startup.provider

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import com.rousetime.android_startup.Startup
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class StartupProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val context = context ?: return false
        val info = context.packageManager.getProviderInfo(
            ComponentName(context, javaClass.name), PackageManager.GET_META_DATA
        )
        val names = info.metaData?.keySet()
            ?.filter { info.metaData.getString(it) == META_VALUE } ?: emptyList()
        StartupRunner(context.applicationContext, names).run()
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        const val META_VALUE = "android.startup"
    }
}

/** Runs a set of startups (and everything they depend on) in dependency order. */
internal class StartupRunner(private val context: Context, rootNames: List<String>) {
    private val startups = LinkedHashMap<String, Startup<*>>()
    private val done = HashMap<String, CountDownLatch>()
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    init {
        rootNames.forEach { add(it, ArrayDeque()) }
    }

    private fun dependencyNames(startup: Startup<*>): List<String> =
        (startup.dependencies()?.map { it.name } ?: emptyList()) + (startup.dependenciesByName() ?: emptyList())

    private fun add(name: String, path: ArrayDeque<String>) {
        if (name in startups) return
        require(name !in path) { "Startup dependency cycle: ${path.joinToString(" -> ")} -> $name" }
        val startup = Class.forName(name).getDeclaredConstructor().newInstance() as Startup<*>
        path.addLast(name)
        dependencyNames(startup).forEach { add(it, path) }
        path.removeLast()
        startups[name] = startup
        done[name] = CountDownLatch(1)
    }

    fun run() {
        // startups is in dependency order (each after its dependencies), so main-thread startups
        // run in that order here; background ones first wait for their own dependencies.
        val waited = ArrayList<CountDownLatch>()
        for ((name, startup) in startups) {
            val task = Runnable {
                dependencyNames(startup).forEach { done.getValue(it).await() }
                try {
                    startup.create(context)
                } finally {
                    done.getValue(name).countDown()
                }
            }
            if (startup.callCreateOnMainThread()) task.run() else executor.execute(task)
            if (startup.waitOnMainThread()) waited += done.getValue(name)
        }
        waited.forEach { it.await(10, TimeUnit.SECONDS) }
        executor.shutdown()
    }
}
