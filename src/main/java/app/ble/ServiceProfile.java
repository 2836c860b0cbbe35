package app.ble;

import java.util.List;

/**
 * The services the GATT server publishes: one per index, service and characteristic UUIDs made from templates.
 */
public interface ServiceProfile {

    List<Integer> getServiceIndexes();

    String getServiceUuidTemplate();

    String getCharacteristicUuidTemplate();

    String getDescriptorUuid();
}
