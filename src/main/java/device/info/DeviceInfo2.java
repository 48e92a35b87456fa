/*
 * Read-only view of a device record: identity, naming, room and group, status, tags and
 * timestamps. Creation time and group id are boxed Longs that can hold null, while update time is
 * a primitive long.
 */
package device.info;

import java.util.List;

public interface DeviceInfo2 {
    String getModel();

    List<String> getTags();

    int getStatus();

    String getDeviceId();

    String getFirmwareVersion();

    Long getCreateTime();

    String getRoomName();

    String getDeviceName();

    Long getGroupId();

    String getIotId();

    String getNickName();

    String getProductKey();

    long getUpdateTime();

    String getIconUrl();
}
