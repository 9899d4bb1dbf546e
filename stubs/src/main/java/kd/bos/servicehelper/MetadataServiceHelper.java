// Stand-in for the platform class: entity types by name, as the run's store knows them.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Store;

public class MetadataServiceHelper {
    /** The type of the entity, whose properties are those its records carry. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Store.type(entityNumber);
    }
}
