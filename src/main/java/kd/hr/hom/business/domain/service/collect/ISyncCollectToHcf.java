/*
 * Declares how data from collection sub-records is pushed into other bills once collection is
 * complete, driven by an InfoGroupConfigEntity and one acceptance sub-record.
 */
package kd.hr.hom.business.domain.service.collect;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * @description:信息采集子单数据分发到其他的单据
 */
public interface ISyncCollectToHcf {
    /**
     * 完成采集操作，把采集到的数据更新到对应的bd上
     *
     * @param configEntity      信息配置对象
     * @param collectAcceptDyn  信息受理子单
     */
    void completeCollect(InfoGroupConfigEntity configEntity, DynamicObject collectAcceptDyn);

    /**
     * Returns nothing. Its work is visible to the caller through the entityMap it passes in, which
     * maps a String key to lists of InfoGroupField, together with the field and clzName.
     */
    void fillEntityMap(Map<String, List<InfoGroupEntity.InfoGroupField>> entityMap, InfoGroupEntity.InfoGroupField field, String clzName);
}
