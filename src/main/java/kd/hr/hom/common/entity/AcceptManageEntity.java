/*
 * One record of the data acceptance list of an onboarding bill: a collected image, attachment or
 * certificate to be checked, with the configured field it belongs to, the page and entity it is
 * kept in, the configured count, field type and check standard, the acceptance state, the bill and
 * configuration history ids, the row id of the collected data (null when none) and, for
 * certificates, their number and name. A certificate entry row also carries its entry id. The list
 * goes to the acceptance form as a custom parameter, so the record is Serializable.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;

/**
 * 资料接收
 */
public class AcceptManageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldName;

    private final String fieldKey;

    private final String pageKey;

    private final int count;

    private final int type;

    private final String isPass;

    private final long onbrdId;

    private final long cfgHisId;

    private final Long dataId;

    private final String credNum;

    private final String recheckStand;

    private final String credName;

    private final String entityKey;

    private long entryId;

    /**
     * @param fieldName    字段名称
     * @param fieldKey     字段标识
     * @param pageKey      页面标识
     * @param count        字段数量
     * @param type         字段类型
     * @param isPass       是否通过
     * @param onbrdId      入职单id
     * @param cfgHisId     采集配置历史id
     * @param dataId       数据id，可为null
     * @param credNum      证件号码
     * @param recheckStand 校验标准
     * @param credName     证件名称
     * @param entityKey    实体字段标识
     */
    public AcceptManageEntity(String fieldName, String fieldKey, String pageKey, int count, int type, String isPass,
            long onbrdId, long cfgHisId, Long dataId, String credNum, String recheckStand, String credName,
            String entityKey) {
        this.fieldName = fieldName;
        this.fieldKey = fieldKey;
        this.pageKey = pageKey;
        this.count = count;
        this.type = type;
        this.isPass = isPass;
        this.onbrdId = onbrdId;
        this.cfgHisId = cfgHisId;
        this.dataId = dataId;
        this.credNum = credNum;
        this.recheckStand = recheckStand;
        this.credName = credName;
        this.entityKey = entityKey;
    }

    /**
     * 分录id
     */
    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }
}
