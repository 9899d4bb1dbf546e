// Stand-in for the platform class: the type of an entity, as its records in the in-memory store carry it.
package kd.bos.entity;

import standin.Store;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return Store.type(entityName);
    }
}
