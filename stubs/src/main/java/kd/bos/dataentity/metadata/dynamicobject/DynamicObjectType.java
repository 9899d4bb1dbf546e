// Stand-in for the platform class: a record type whose properties are those its records were given.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Date;
import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String property) {
        return properties.get(property);
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    /** Learns a property from the first value a record is given under its name. */
    public synchronized void register(String property, Object value) {
        IDataEntityProperty known = properties.get(property);
        // Learning from values is this stub's own way: the platform builds a type's properties
        // from the entity's metadata, not from the values its records are given. Here a known
        // property is replaced only when it is still a plain FieldProp and the new value is not
        // null. So a name first given null becomes a FieldProp, and its next non-null value turns
        // it into, say, a DateProp; after that it never changes.
        if (known != null && (value == null || known.getClass() != FieldProp.class)) {
            return;
        }
        properties.remove(known);
        FieldProp prop;
        if (value instanceof MulBasedataDynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            boolean attachment = !rows.isEmpty() && rows.get(0).getDynamicObject("fbasedataid") != null
                    && "bd_attachment".equals(rows.get(0).getDynamicObject("fbasedataid").getDataEntityType().getName());
            prop = attachment ? new AttachmentProp() : new MulBasedataProp();
        } else if (value instanceof DynamicObjectCollection) {
            properties.add(new EntryProp(property, this, ((DynamicObjectCollection) value).getDynamicObjectType()));
            return;
        } else if (value instanceof DynamicObject) {
            prop = new BasedataProp(((DynamicObject) value).getDataEntityType().getName());
        } else if (value instanceof Date) {
            prop = new DateProp();
        } else if (value instanceof Boolean) {
            prop = new BooleanProp();
        } else if (value instanceof BigDecimal) {
            prop = new DecimalProp();
        } else if (value instanceof Number) {
            prop = new LongProp();
        } else if (value instanceof ILocaleString) {
            prop = new MuliLangTextProp();
        } else if (value instanceof String) {
            prop = new TextProp();
        } else {
            prop = new FieldProp();
        }
        prop.init(property, this);
        properties.add(prop);
    }
}
