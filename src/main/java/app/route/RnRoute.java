package app.route;

import app.state.SealedState;

import routing.RouteKinds;

/**
 * Both subclasses report the same path, so the path alone cannot tell them apart.
 */
public abstract class RnRoute extends SealedState {

    public final String path;

    public RnRoute() {
        // Touches the RN route kind; the value itself is unused.
        int kind = RouteKinds.Rn.code;
        // Set per instance, unlike the static path constants of other route groups.
        this.path = "/rn/page";
    }

    @Override
    public final String getPath() {
        return this.path;
    }


    public static final class RnDefaultRoute extends RnRoute {

        public static final RnDefaultRoute instance = new RnDefaultRoute();
    }


    public static final class RnAltRoute extends RnRoute {

        public static final RnAltRoute instance = new RnAltRoute();
    }
}
