package a

import androidx.annotation.Keep
import com.therouter.router.RouteItem
import com.therouter.router.IRouterMapAPT
import com.therouter.router.addRouteItem

@Keep
public class RouterMap__TheRouter__410250644 : IRouterMapAPT {
  public companion object {
    public const val COUNT: Int = 1

    /**
     * The same single route that init and addRoute register through addRouteItem. Keep the JSON and both
     * calls in step when the path or class name changes.
     */
    public const val ROUTERMAP0: String =
        """[{"path":"/rn/page","className":"com.dratanex.core.DratanexRnActivity","action":"","description":"","params":{}}]"""

    public const val TAG: String = "Created by jdoe, and KSP Version is 1.3.2."

    public const val THEROUTER_APT_VERSION: String = "1.3.2"

    @JvmStatic
    public fun addRoute(): Unit {
      addRouteItem(RouteItem(
        path = "/rn/page",
        className = "com.dratanex.core.DratanexRnActivity",
        action = "",
        description = "",
      ))
    }
  }

  /**
   * This repeats the companion addRoute, so calling both passes the route to addRouteItem twice.
   */
  public override fun init(): Unit {
    addRouteItem(RouteItem(
      path = "/rn/page",
      className = "com.dratanex.core.DratanexRnActivity",
      action = "",
      description = "",
    ))
  }
}
