/*
 * Marker interfaces with no members beyond those inherited from HostComponent.
 */
package app.rn.host;

public interface ReactHostHandle extends HostComponent {

    public interface ReactHostListener extends HostComponent {
    }
}
