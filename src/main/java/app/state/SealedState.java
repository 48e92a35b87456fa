/*
 * Closed set of three states. `Failed` and `Idle` each expose one shared instance, so those two
 * can be compared by identity. `Loading` exposes only an int `value`, fixed at 0.
 */
package app.state;

public abstract class SealedState {

    public static final class Loading extends SealedState {
        public static final int value;

        static {
            value = 0;
            Loading instance = new Loading();
        }
    }

    public static final class Failed extends SealedState {
        public static final Failed instance = new Failed();
    }

    public static final class Idle extends SealedState {
        public static final Idle instance = new Idle();
    }
}
