package a

import androidx.annotation.Keep
import com.therouter.router.RouteItem
import com.therouter.router.b_2
import com.therouter.router.f_2

@Keep
public class RouterMap__TheRouter__410250644 : b_2 {
  public companion object {
    public const val COUNT: Int = 1

    /**
     * The same single route that init and addRoute register through f_2.a. Keep the JSON and both
     * calls in step when the path or class name changes.
     */
    public const val ROUTERMAP0: String =
        """[{"path":"/rn/page","className":"com.ugreen.rnmodule.rn.ReactNativeActivity","action":"","description":"","params":{}}]"""

    public const val TAG: String = "Created by jdoe, and KSP Version is 1.3.2."

    public const val THEROUTER_APT_VERSION: String = "1.3.2"

    @JvmStatic
    public fun addRoute(): Unit {
      f_2.a(RouteItem(
        path = "/rn/page",
        className = "com.dratanex.rnmodule.rn.ReactNativeActivity",
        action = "",
        description = "",
      ))
    }
  }

  /**
   * This repeats the companion addRoute, so calling both passes the route to f_2.a twice.
   */
  public override fun init(): Unit {
    f_2.a(RouteItem(
      path = "/rn/page",
      className = "com.dratanex.rnmodule.rn.ReactNativeActivity",
      action = "",
      description = "",
    ))
  }
}
