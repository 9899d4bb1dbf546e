// Part of the platform stand-in: a form's data model over the one record the form shows.
package standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

public class Model implements IDataModel {
    private final DynamicObject data;

    public Model(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return data.getDataEntityType() instanceof MainEntityType ? (MainEntityType) data.getDataEntityType()
                : Store.type(data.getDataEntityType().getName());
    }

    @Override
    public Object getValue(String name) {
        return data.get(name);
    }

    /**
     * Sets the field on the record and nothing more, unlike the platform's data model, whose
     * setValue also raises property-changed events for the form's plug-ins.
     */
    @Override
    public void setValue(String name, Object value) {
        data.set(name, value);
    }
}
