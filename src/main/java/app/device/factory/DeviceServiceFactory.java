/*
 * Single-method contract that turns an import map, a device model and a clean source into a
 * ThingCleanResult.
 */
package app.device.factory;

import java.util.Map;

public interface DeviceServiceFactory {

    ThingCleanResult create(Map<String, ?> importData, ThingModelDefinition deviceModel, ThingCleanSource thingCleanSource);
}
