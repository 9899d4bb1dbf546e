/*
 * Looks up base data records through the same rule in every getter: an empty field list loads
 * whole objects through loadDynamicObjectArray, while a non-empty list runs a query that returns
 * only those fields. Helpers for the fixed entities are static and created once, and
 * getBaseDataInfoByNumber builds a new helper for whichever entity the caller names.
 */
package kd.hr.hom.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 基础资料库
 */
public class BaseDataRepository {

    /**
     * Each helper field sits beside the getter that uses it and is initialised once when the class
     * loads.
     */
    private static final HRBaseServiceHelper PERM_PERMITEM_SERVICEHELPER =
        new HRBaseServiceHelper("perm_permitem");

    /**
     * 查询权限项
     **/
    public static DynamicObject[] getPermitems(String selectProperties, QFilter[] filters) {
        // An empty selectProperties means the whole object, not an empty projection, so callers
        // that want everything pass an empty string.
        if(HRStringUtils.isEmpty(selectProperties)){
            return PERM_PERMITEM_SERVICEHELPER.loadDynamicObjectArray(filters);
        }
        return PERM_PERMITEM_SERVICEHELPER.query(selectProperties, filters);
    }

    private static final HRBaseServiceHelper HPFS_CHGACTION_SERVICEHELPER =
        new HRBaseServiceHelper("hpfs_chgaction");

    /**
     * 查询变动操作
     */
    public static DynamicObject[] getHpfsChgaction(String selectProperties, QFilter[] filters) {
        if(HRStringUtils.isEmpty(selectProperties)){
            return HPFS_CHGACTION_SERVICEHELPER.loadDynamicObjectArray(filters);
        }
        return HPFS_CHGACTION_SERVICEHELPER.query(selectProperties, filters);
    }

    public static DynamicObject[] getBaseDataInfoByNumber(String entityNum, String selectProperties,
        QFilter[] filters) {
        // entityNum names the entity itself, and no number filter is added here, so which rows
        // match depends entirely on the filters the caller passes.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNum);
        if (HRStringUtils.isEmpty(selectProperties)) {
            return serviceHelper.loadDynamicObjectArray(filters);
        }
        return serviceHelper.query(selectProperties, filters);
    }

    private static final HRBaseServiceHelper HBSS_SEX_SERVICEHELPER =
        new HRBaseServiceHelper("hbss_sex");

    public static DynamicObject[] getSexInfo(String selectProperties, QFilter[] filters) {
        if(HRStringUtils.isEmpty(selectProperties)){
            return HBSS_SEX_SERVICEHELPER.loadDynamicObjectArray(filters);
        }
        return HBSS_SEX_SERVICEHELPER.query(selectProperties, filters);
    }

    private static final HRBaseServiceHelper HBSS_LOGINCONFIG_SERVICEHELPER = new HRBaseServiceHelper("hbss_loginconfig");

    public static DynamicObject[] getLoginConfigs(String selectProperties, QFilter[] filters) {
        if(HRStringUtils.isEmpty(selectProperties)){
            return HBSS_LOGINCONFIG_SERVICEHELPER.loadDynamicObjectArray(filters);
        }
        return HBSS_LOGINCONFIG_SERVICEHELPER.query(selectProperties, filters);
    }


    private static final HRBaseServiceHelper HBSS_LANGUAGECERT_SERVICEHELPER =
        new HRBaseServiceHelper("hbss_languagecert");

    public static DynamicObject[] getLanguagecertInfos(String selectProperties, QFilter[] filters) {
        if(HRStringUtils.isEmpty(selectProperties)){
            return HBSS_LANGUAGECERT_SERVICEHELPER.loadDynamicObjectArray(filters);
        }
        return HBSS_LANGUAGECERT_SERVICEHELPER.query(selectProperties, filters);
    }

    private static final HRBaseServiceHelper PRIVACYSTATEMENT_SERVICEHELPER =
        new HRBaseServiceHelper("privacystatement");

    public static DynamicObject[] getPrivacyStatementInfos(String selectProperties,
        QFilter[] filters) {
        if(HRStringUtils.isEmpty(selectProperties)){
            return PRIVACYSTATEMENT_SERVICEHELPER.loadDynamicObjectArray(filters);
        }
        return PRIVACYSTATEMENT_SERVICEHELPER.query(selectProperties, filters);
    }
}
