/*
 * Gathers an AndroidAOP method invoker and a set of unrelated static helpers for permissions,
 * coroutine start-up, time conversion, SQL, saved-state lookup, file paths, float formatting and
 * view detaching. The invoker routes each woven call by the method id fixed at construction, so
 * one instance serves one id. The static helpers keep no state. The only links between them are
 * that splitFilePath relies on rootPathLength to find where the root ends, and that
 * findSavedStateRegistryOwner reads the view tag written by setSavedStateRegistryOwner.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.database.SQLException
import android.os.Binder
import android.os.Build
import android.os.Process
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.y_2
import app.proxy.Invoker
import app.unit.Scale
import bundle.source.BundleSource
import bundle.spec.BundleSpec
import bundle.writer.BundleWriter
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
import com.dratanex.commonui.view.StatelessSwitchButton
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.aop.MatchOnClick
import com.dratanex.uikit.widget.UTermsView
import coroutine.SuspendBlocks
import java.io.File
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.io.FilePathComponents
import kotlin.math.pow
import kotlin.time.DurationUnit
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.q_2
import kotlinx.coroutines.v0_2
import kotlinx.coroutines.x_2
import perf.RnPerfLogger
import savedstate.SavedStateOwner
import sections.ScreenSectionLambda
import sqlite.SqlConnection

/** Invokes AndroidAOP-woven methods by id, and holds shared static helpers. */
open class AopViewHelpers(@JvmField val methodId: Int) : AopMethodInvoker {

    /**
     * Ids 0 and 13 call the init lambda of StatelessSwitchButton or UTermsView, with the widget as
     * argument 0 and a View as argument 1, and return null. Every other id hands argument 0 to
     * debounceProceed on the receiver and returns its result. Arguments of the wrong type fail
     * with a ClassCastException.
     */
    override fun invoke(dispatchReceiver: Any?, arguments: Array<Any?>): Any? {
        return when (methodId) {
            0 -> {
                StatelessSwitchButton.`_init_$lambda$0`(
                    arguments[0] as StatelessSwitchButton, arguments[1] as View
                )
                null
            }
            13 -> {
                UTermsView.`_init_$lambda$2`(
                    arguments[0] as UTermsView, arguments[1] as View
                )
                null
            }
            else -> {
                (dispatchReceiver as MatchOnClick).`debounceProceed`(
                    arguments[0] as Invoker
                )
            }
        }
    }

    open fun placeSection(section: ScreenSectionLambda, x: Float, y: Float) {
        throw NullPointerException()
    }

    companion object {

        @JvmStatic
        fun createUnitScale(): Scale {
            return Scale(1f, 1f)
        }

        /**
         * The wrapped error is kept in a local and passed to x_2.a with context only after the try
         * block ends. A handler that returns normally leads to no further call.
         */
        @JvmStatic
        fun callOnUndelivered(handler: Function1<Any?, Unit>, element: Any?, context: kotlin.coroutines.d_2) {
            var thrown: Throwable? = null
            try {
                handler.invoke(element)
            } catch (ex: Throwable) {
                thrown = UndeliveredElementException("Exception in undelivered element handler for $element", ex)
            }
            if (thrown != null) {
                x_2.a(thrown, context)
            }
        }

        /** Returns 0 when granted, -1 when the permission is denied and -2 when its app op is denied. */
        @JvmStatic
        fun checkPermissionOp(context: Context, permission: String): Int {
            // Both ids are read once, so the permission check and the later app-op checks use the
            // same process identity.
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            var packageName: String? = context.packageName

            return if (context.checkPermission(permission, myPid, myUid) == PackageManager.PERMISSION_DENIED) {
                PackageManager.PERMISSION_DENIED
            } else {
                // A permission with no app op behind it counts as granted as soon as the plain
                // permission check passes.
                val op = AppOpsManager.permissionToOp(permission) ?: return PackageManager.PERMISSION_GRANTED

                // When the context gives no package name, the first package listed for the uid is
                // used. A uid with no packages is reported as denied (-1).
                if (packageName == null) {
                    val packageNames = context.packageManager.getPackagesForUid(myUid)
                    if (packageNames == null || packageNames.size <= 0) {
                        return PackageManager.PERMISSION_DENIED
                    }

                    packageName = packageNames[0]
                }

                val mode = if (Process.myUid() == myUid && context.packageName == packageName) {
                    // From API 29 the op is checked first for the calling uid. Only if that check
                    // is allowed is it checked again for the own uid, using the package name from
                    // y_2.b, so both checks must return MODE_ALLOWED. A missing AppOpsManager
                    // counts as MODE_IGNORED and leads to -2.
                    if (Build.VERSION.SDK_INT >= 29) {
                        val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                        val callingUid = Binder.getCallingUid()
                        var modeResult = appOpsManager?.checkOpNoThrow(op, callingUid, packageName)
                            ?: AppOpsManager.MODE_IGNORED
                        if (modeResult == AppOpsManager.MODE_ALLOWED) {
                            val opPackageName = y_2.b(context)
                            modeResult = appOpsManager?.checkOpNoThrow(op, myUid, opPackageName)
                                ?: AppOpsManager.MODE_IGNORED
                        }
                        modeResult
                    } else {
                        // Before API 29 the mode comes from noteProxyOpNoThrow, which records the
                        // op as well as checking it.
                        context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                    }
                } else {
                    context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                }

                // -2: the permission is held but its app op is not allowed
                if (mode == AppOpsManager.MODE_ALLOWED) PackageManager.PERMISSION_GRANTED else -2
            }
        }

        /**
         * TimeUnit.convert truncates toward zero and clamps at Long.MIN_VALUE and Long.MAX_VALUE,
         * so converting 1500 milliseconds to seconds gives 1.
         */
        @JvmStatic
        fun convertTimeUnit(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            return targetUnit.timeUnit.convert(value, sourceUnit.timeUnit)
        }

        @JvmStatic
        fun convertTimeUnitOther(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            return targetUnit.timeUnit.convert(value, sourceUnit.timeUnit)
        }

        @JvmStatic
        fun executeSql(connection: SqlConnection, sql: String) {
            // use closes the prepared statement even when step throws. The statement is stepped
            // once, so no row after the first is read.
            connection.prepare(sql).use { it.step() }
        }

        @JvmStatic
        fun encodeValue(source: BundleSource, writer: BundleWriter, value: Any): BundleSpec {
            writer.registry().lookup(null, value)
            throw NullPointerException()
        }

        /**
         * Walks from view up through its ancestors and returns the first owner stored under the
         * saved-state tag. The walk ends with null once RnPerfLogger.findParent returns null or
         * anything that is not a View.
         */
        @JvmStatic
        fun findSavedStateRegistryOwner(view: View): SavedStateOwner? {
            var current: View? = view
            while (current != null) {
                val owner = current.getTag(R.id.view_tree_saved_state_registry_owner) as? SavedStateOwner
                if (owner != null) {
                    return owner
                }
                current = RnPerfLogger.findParent(current) as? View
            }
            return null
        }

        /**
         * Counts the leading characters of path that form its root, using the platform separator.
         * With '/', "/usr/x" gives 1, "//host/share/dir" gives 13, "//host/share" gives its full
         * length, "//host" gives 1 and "a/b" gives 0.
         */
        @JvmStatic
        fun rootPathLength(path: String): Int {
            val ch = File.separatorChar
            val slashIndex = path.indexOf(ch, 0)
            if (slashIndex == 0) {
                // two leading separators: the root also covers the host and share parts
                if (path.length > 1 && path[1] == ch) {
                    val hostEnd = path.indexOf(ch, 2)
                    if (hostEnd >= 0) {
                        val shareEnd = path.indexOf(ch, hostEnd + 1)
                        if (shareEnd >= 0) {
                            return shareEnd + 1
                        }
                        return path.length
                    }
                }
                return 1
            }
            // A drive prefix such as "C:/x" gives 3. A path without any separator that ends in a
            // colon, as in "C:", counts the whole path as root.
            if (slashIndex > 0 && path[slashIndex - 1] == ':') {
                return slashIndex + 1
            }
            if (slashIndex == -1 && path.endsWith(':')) {
                return path.length
            }
            return 0
        }

        /**
         * Float.compareTo treats NaN as equal to itself, so this returns true only for NaN,
         * whereas x == Float.NaN is false for every x.
         */
        @JvmStatic
        fun isNotANumber(x: Float): Boolean {
            return x.compareTo(Float.NaN) == 0
        }

        /**
         * endViewTransition runs before removeView, so a view held on screen by a pending
         * disappearing transition is really removed. Visibility and vertical offset are reset
         * whether or not there was a parent.
         */
        @JvmStatic
        fun detachView(view: View) {
            val parent = view.parent
            (parent as? ViewGroup)?.let { viewGroup ->
                viewGroup.endViewTransition(view)
                viewGroup.removeView(view)
            }
            view.visibility = View.VISIBLE
            view.translationY = 0f
        }

        /**
         * Writes the tag that findSavedStateRegistryOwner reads. Passing null stores null, so a
         * later lookup skips this view and goes on to its parents.
         */
        @JvmStatic
        fun setSavedStateRegistryOwner(view: View, owner: SavedStateOwner?) {
            view.setTag(R.id.view_tree_saved_state_registry_owner, owner)
        }

        /**
         * Runs block at once with receiver and coroutine and turns its outcome into a return
         * value. A block that is not a BaseContinuationImpl is started through
         * SuspendBlocks.startUnintercepted; any other block is invoked directly.
         * COROUTINE_SUSPENDED is returned when the block suspends or when n0 yields v0_2.d.
         */
        @JvmStatic
        fun startUndispatchedOrReturn(
            coroutine: ScopeCoroutine<*>,
            alwaysRethrow: Boolean,
            receiver: ScopeCoroutine<*>,
            block: Function2<*, *, *>
        ): Any? {
            val result: Any? = try {
                if (block !is BaseContinuationImpl) {
                    SuspendBlocks.startUnintercepted(block, receiver, coroutine)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    (block as Function2<Any?, Any?, Any?>).invoke(receiver, coroutine)
                }
            } catch (e: DispatchException) {
                // The cause of a DispatchException is passed to l0, wrapped in q_2, and then
                // thrown to the caller, so it skips the result handling below.
                coroutine.l0(q_2(e.cause, false))
                throw e.cause!!
            } catch (e: Throwable) {
                // Any other failure becomes the result itself, wrapped in q_2 with false, and goes
                // through n0 like a normal value.
                q_2(e, false)
            }
            if (result !== COROUTINE_SUSPENDED) {
                val state = coroutine.n0(result)
                if (state !== v0_2.d) {
                    coroutine.H0()
                    if (state is q_2) {
                        // When state is a q_2, its cause a is thrown, with one exception. If
                        // alwaysRethrow is false and the cause is a TimeoutCancellationException
                        // raised for this same coroutine, the block's own result is used instead:
                        // it is thrown if it is a failure and returned otherwise.
                        if (!alwaysRethrow) {
                            val cause = state.a
                            if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                                if (result is q_2) {
                                    throw result.a
                                }
                                return result
                            }
                        }
                        throw state.a
                    }
                    // Any other state is passed through v0_2.b before it is returned.
                    return v0_2.b(state)
                }
            }
            return COROUTINE_SUSPENDED
        }

        @JvmStatic
        fun throwSqlError(errorCode: Int, message: String?): kotlin.Nothing {
            // For errorCode 5 and message "busy" the text is "Error code: 5, message: busy". With
            // a null message the text ends after the code.
            val string = buildString {
                append("Error code: $errorCode")
                if (message != null) {
                    append(", message: $message")
                }
            }
            throw SQLException(string)
        }

        /**
         * Splits the path into the root found by rootPathLength and the names after it, so "/a/b"
         * gives root "/" and parts "a" and "b", while "a/b" gives an empty root.
         */
        @JvmStatic
        fun splitFilePath(file: File): FilePathComponents {
            val path = file.path
            val rootPathLength = rootPathLength(path)

            val rootPrefix = path.substring(0, rootPathLength)
            val childrenPart = path.substring(rootPathLength)
            // When nothing follows the root, as for "/", parts stays empty, because split would
            // return one empty name.
            val parts: List<File> = if (childrenPart.length == 0) {
                emptyList()
            } else {
                // split keeps empty pieces, so "/a//b" yields "a", "", "b".
                childrenPart.split(File.separatorChar).map { File(it) }
            }
            return FilePathComponents(File(rootPrefix), parts)
        }

        /**
         * Formats f with one decimal place, since precision is 1 and pow is 10. For example, 1.26
         * scales to 12.6 and truncates to 12. The remainder 0.6 raises this to 13, and 13 / 10
         * prints as "1.3". NaN and the infinities get fixed texts.
         */
        @JvmStatic
        fun roundToString(f: Float): String {
            return when {
                f.isNaN() -> "NaN"
                f.isInfinite() -> if (f < 0) "-Infinity" else "Infinity"
                else -> {
                    val precision = 0.coerceAtLeast(1)
                    val pow = (10.0.pow(precision.toDouble())).toFloat()
                    val scaled = f * pow
                    val truncated = scaled.toInt()
                    val rounded = (if (scaled - truncated >= 0.5f) truncated + 1 else truncated) / pow
                    if (precision > 0) rounded.toString() else rounded.toInt().toString()
                }
            }
        }
    }
}
