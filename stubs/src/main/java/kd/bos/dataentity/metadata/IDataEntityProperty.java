// Stand-in for the platform interface: one property of a record type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    IDataEntityType getParent();

    LocaleString getDisplayName();

    Object getValue(Object dataEntity);
}
