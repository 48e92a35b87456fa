/*
 * Comparator whose behaviour is chosen by kind: 0 delegates to DnsSelector.compareAddresses, and
 * every other value delegates to AbstractSignalingProtocol.compareItems, passing target along.
 */
package app.sort;

import com.ixleto.iot.appsdk.libapiclient.httpclient.http.DnsSelector;
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol;

import java.util.Comparator;

public final class SortComparator implements Comparator {

    public final int kind;
    public final Object target;

    public SortComparator(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        // The target must match the type the kind selects, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                return DnsSelector.compareAddresses((DnsSelector) this.target, first, second);
            default:
                return AbstractSignalingProtocol.compareItems((AbstractSignalingProtocol) this.target, first, second);
        }
    }
}
