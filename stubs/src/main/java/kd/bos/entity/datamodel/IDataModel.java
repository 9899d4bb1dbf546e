// Stand-in for the platform interface: a form's data model over the record the form shows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    Object getValue(String name);

    void setValue(String name, Object value);
}
