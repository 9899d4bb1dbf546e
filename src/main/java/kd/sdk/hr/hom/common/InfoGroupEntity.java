/*
 * An info group of an information collection configuration: the group (id, name, number, the
 * entity its data is kept in, whether it holds several rows), how it shows (image key, OCR,
 * display tips), whether it must be filled, and its fields. Each field carries its id, name, key,
 * page and entry, type and count, and whether it is rechecked (with the check standard), approved
 * or must be filled, plus a remark. The field list starts empty and is live. Both types travel
 * inside a form custom parameter, so they are Serializable.
 */
package kd.sdk.hr.hom.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息组
 */
public class InfoGroupEntity implements Serializable {

    /**
     * Kept fixed so that groups serialized earlier stay readable after compatible changes;
     * changing it makes those older streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it stays null until setInfoGroupId is called, while the primitive flags below
     * start as false when their setters are never called.
     */
    private Long infoGroupId;

    private String infoGroupName;

    private String infoGroupNumber;

    private String entityNumber;

    /**
     * A group whose setter is never called reads as single-row, because a boolean field starts
     * false.
     */
    private boolean multipleEntity;

    private String imgKey;

    private boolean infoGroupOcr;

    private String infoGroupDisplayTips;

    /**
     * Only the group as a whole; each field's fieldMustInput is a separate flag, and setting one
     * never changes the other.
     */
    private boolean mustInput;

    /**
     * Final and created here, so it is never null and cannot be swapped for another list;
     * ArrayList keeps the order fields are added in and is itself Serializable, so the fields are
     * written out together with their group.
     */
    private final List<InfoGroupField> infoGroupFieldList = new ArrayList<>();

    public InfoGroupEntity() {
    }

    public Long getInfoGroupId() {
        return infoGroupId;
    }

    public void setInfoGroupId(Long infoGroupId) {
        this.infoGroupId = infoGroupId;
    }

    public String getInfoGroupName() {
        return infoGroupName;
    }

    public void setInfoGroupName(String infoGroupName) {
        this.infoGroupName = infoGroupName;
    }

    public String getInfoGroupNumber() {
        return infoGroupNumber;
    }

    public void setInfoGroupNumber(String infoGroupNumber) {
        this.infoGroupNumber = infoGroupNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public boolean isMultipleEntity() {
        return multipleEntity;
    }

    public void setMultipleEntity(boolean multipleEntity) {
        this.multipleEntity = multipleEntity;
    }

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }

    public void setInfoGroupOcr(boolean infoGroupOcr) {
        this.infoGroupOcr = infoGroupOcr;
    }

    public void setInfoGroupDisplayTips(String infoGroupDisplayTips) {
        this.infoGroupDisplayTips = infoGroupDisplayTips;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /**
     * The live field list.
     */
    public List<InfoGroupField> getInfoGroupFieldList() {
        // Returns the list itself, so callers add fields through it and every holder of the group
        // sees the same list; changing it while another caller iterates it usually makes that
        // iteration throw ConcurrentModificationException.
        return infoGroupFieldList;
    }

    /**
     * 信息组字段
     */
    public static class InfoGroupField implements Serializable {

        /**
         * Static nested, so a field keeps no reference to an enclosing group and serializes on its
         * own; this value follows the same rule as the group's.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Boxed like the group id, so it is null until setFieldId is called.
         */
        private Long fieldId;

        private String fieldName;

        private String fieldKey;

        private String pageKey;

        private String entryNumber;

        private String fieldRecheckStand;

        /**
         * Both fieldType and fieldCount start at 0 when never set, so a stored 0 cannot be told
         * apart from an unset value.
         */
        private int fieldType;

        private int fieldCount;

        /**
         * Set independently of fieldRecheckStand; this class neither requires the standard when
         * this is true nor clears it when this is false.
         */
        private boolean fieldRecheck;

        /**
         * Starts false, so a field whose setter is never called reads as not approved.
         */
        private boolean fieldApprove;

        private boolean fieldMustInput;

        private String fieldRemark;

        public InfoGroupField() {
        }

        public Long getFieldId() {
            return fieldId;
        }

        public void setFieldId(Long fieldId) {
            this.fieldId = fieldId;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldKey() {
            return fieldKey;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public String getPageKey() {
            return pageKey;
        }

        public void setPageKey(String pageKey) {
            this.pageKey = pageKey;
        }

        public String getEntryNumber() {
            return entryNumber;
        }

        public void setEntryNumber(String entryNumber) {
            this.entryNumber = entryNumber;
        }

        public String getFieldRecheckStand() {
            return fieldRecheckStand;
        }

        public void setFieldRecheckStand(String fieldRecheckStand) {
            this.fieldRecheckStand = fieldRecheckStand;
        }

        public int getFieldType() {
            return fieldType;
        }

        public void setFieldType(int fieldType) {
            this.fieldType = fieldType;
        }

        public int getFieldCount() {
            return fieldCount;
        }

        public void setFieldCount(int fieldCount) {
            this.fieldCount = fieldCount;
        }

        public boolean isFieldRecheck() {
            return fieldRecheck;
        }

        public void setFieldRecheck(boolean fieldRecheck) {
            this.fieldRecheck = fieldRecheck;
        }

        public boolean isFieldApprove() {
            return fieldApprove;
        }

        public void setFieldApprove(boolean fieldApprove) {
            this.fieldApprove = fieldApprove;
        }

        public void setFieldMustInput(boolean fieldMustInput) {
            this.fieldMustInput = fieldMustInput;
        }

        public void setFieldRemark(String fieldRemark) {
            this.fieldRemark = fieldRemark;
        }
    }
}
