/*
 * Singleton boolean config key "is_ble_ota", printed as "IsBleOta"; equality depends only on the
 * class.
 */
package app.userdata;

public final class IsBleOtaKey extends BooleanConfigKey {

    public static final IsBleOtaKey IS_BLE_OTA = new IsBleOtaKey("is_ble_ota");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof IsBleOtaKey);
    }

    @Override
    public final int hashCode() {
        return 1244163449;
    }

    @Override
    public final String toString() {
        return "IsBleOta";
    }

    public IsBleOtaKey(String key) {
        super(key);
    }
}
