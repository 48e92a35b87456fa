package app.route;

import app.ui.base.TypedBase;

/**
 * Each nested route is a singleton whose getPath returns its own static path constant.
 */
public abstract class CommonRoute extends TypedBase {

    private static CommonMainRoute mainRoute;

    /** The main route, under the name Kotlin callers use. */
    public static final CommonMainRoute Main = mainRoute();

    /** Returns the single main route, whichever of the two classes is initialized first. */
    private static CommonMainRoute mainRoute() {
        if (mainRoute == null) {
            CommonMainRoute created = new CommonMainRoute();
            if (mainRoute == null) {
                mainRoute = created;
            }
        }
        return mainRoute;
    }

    /** Starts building a navigation to {@code route}. */
    public static RouteRequest start(app.ui.base.Typed route) {
        return new RouteRequest(route);
    }

    /**
     * 首页
     */
    public static final class CommonMainRoute extends CommonRoute {

        public static final CommonMainRoute instance = CommonRoute.mainRoute();
        /**
         * A compile-time constant, readable without loading the instance.
         */
        public static final String path = "/common/main";

        @Override
        public final String getPath() {
            return path;
        }
    }


    public static final class CommonCaptureRoute extends CommonRoute {

        public static final CommonCaptureRoute instance = new CommonCaptureRoute();
        public static final String path = "/common/capture";

        @Override
        public final String getPath() {
            return path;
        }
    }
}
