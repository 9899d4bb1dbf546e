// Stand-in for the platform class: the type of an entity's records.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    /** The store keeps each entity in a table of its own name. */
    public String getAlias() {
        return "t_" + getName();
    }

    /** The fields of the header and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                collect(((EntryProp) p).getDynamicCollectionItemPropertyType(), fields);
            } else {
                fields.put(p.getName(), p);
            }
        }
    }
}
