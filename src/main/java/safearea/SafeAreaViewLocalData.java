/*
 * Value class with no fields. Its equals treats any two SafeAreaViewLocalData objects as equal,
 * and its toString always reports null insets and edges.
 */
package safearea;

public final class SafeAreaViewLocalData {
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SafeAreaViewLocalData)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        throw null;
    }

    public final String toString() {
        return "SafeAreaViewLocalData(insets=null, edges=null)";
    }
}
