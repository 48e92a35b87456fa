package app.route;

import app.ui.base.TypedBase;

/**
 * Each nested route is a singleton whose getPath returns its own static path constant.
 */
public abstract class CommonRoute extends TypedBase {

    /** The main route, under the name Kotlin callers use. */
    public static final CommonMainRoute Main = CommonMainRoute.instance;

    /** Starts building a navigation to {@code route}. */
    public static RouteRequest start(app.ui.base.Typed route) {
        return new RouteRequest(route);
    }

    /**
     * 首页
     */
    public static final class CommonMainRoute extends CommonRoute {

        public static final CommonMainRoute instance = new CommonMainRoute();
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
