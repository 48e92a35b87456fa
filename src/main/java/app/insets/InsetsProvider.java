/*
 * Supplies interface insets and registers listeners for their changes.
 */
package app.insets;

public interface InsetsProvider {

    void registerListener(BundleSpec listener);

    EdgeInsets getInterfaceInsets();

    void setOnInterfaceInsetsChangeListener(BundleSpec listener);

}
