/*
 * Base for routes that all open the same page: every instance gets the path "/rn/page" from its
 * constructor, and each nested class keeps one shared instance.
 */
package app.route;

import app.ui.base.TypedBase;

public abstract class RnRoute extends TypedBase {

    public final String path;

    public RnRoute() {
        // Fixed for every subclass, so the two nested routes return the same path.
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
