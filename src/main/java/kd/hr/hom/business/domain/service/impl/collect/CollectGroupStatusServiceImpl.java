/*
 * Keeps one hom_collectgroupstatus record per collect activity, holding an entry and a status for
 * each info group of the activity's template. saveCollectGroupStatus creates that record on first
 * use with every group uncompleted. The mark-complete, mark-undo and count methods call it first
 * so the record exists, then reload the record, change or read entry statuses and write it back.
 * setActiveStatusCompleted works on an existing record and turns every rejected group complete.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.InfoGroupStatusEnum;

public class CollectGroupStatusServiceImpl implements ICollectGroupStatusService {

    private static final Log LOG = LogFactory.getLog(CollectGroupStatusServiceImpl.class);

    /**
     * 按采集模板初始化采集活动的信息组状态
     *
     * @param dynamicObject
     */
    @Override
    public void saveCollectGroupStatus(DynamicObject dynamicObject) {
        // The passed object supplies only its id; the activity is reloaded from hom_collect so the
        // template reference comes from the stored record.
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            LOG.warn("collect activity is empty");
            return;
        }
        long id = dynamicObject.getLong("id");
        //加载采集实例
        dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", id);
        long collectConfigHisId = dynamicObject.getLong("collectconfighis.id");
        //未匹配到模板数据
        if (collectConfigHisId == 0) {
            LOG.info(MessageFormat.format("采集活动{0}未匹配到采集模板", id));
            return;
        }
        try {
            DynamicObject collectGroup = HomCommonRepository.queryDynamicObject("hom_collectgroupstatus", "id",
                new QFilter("collectactivity", "=", id));
            //已生成过数据
            if (!HRObjectUtils.isEmpty(collectGroup)) {
                LOG.info(MessageFormat.format("采集活动{0}已初始化数据，不再重复创建", id));
                return;
            }
            //采集模板信息
            DynamicObject dataEntity =
                CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
            // Every info group of the template becomes one entry starting as UN_COMPLETE.
            InfoGroupConfigEntity infoGroupConfigEntity =
                ServiceFactory.getService(ICollectService.class).transferDynToEntity(dataEntity);
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_collectgroupstatus");
            DynamicObject collectGroupStatus = hrBaseServiceHelper.generateEmptyDynamicObject();
            collectGroupStatus.set("collectactivity", id);
            infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroupEntity -> {
                DynamicObject infogroupentry = collectGroupStatus.getDynamicObjectCollection("infogroupentry").addNew();
                infogroupentry.set("infogroup", infoGroupEntity.getInfoGroupId());
                infogroupentry.set("infogroupstatus", InfoGroupStatusEnum.UN_COMPLETE.getStatus());
            });
            hrBaseServiceHelper.saveOne(collectGroupStatus);
            LOG.info(MessageFormat.format("采集活动{0}初始化数据成功", id));
        } catch (Exception e) {
            // Any failure is logged and rethrown as a KDException carrying this class name and the
            // original message.
            LOG.error(MessageFormat.format("采集活动{0}初始化数据失败", id), e);
            throw new KDException(e, new ErrorCode(getClass().getName(), e.getMessage()));
        }
    }

    /**
     * 更新采集配置完成信息
     *
     * @param completeInfoGroupId
     * @param activityId
     */
    @Override
    public void completeCollectGroup(List<Long> completeInfoGroupId, Long activityId) {
        DynamicObject dataEntity = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", activityId);
        if (HRObjectUtils.isEmpty(dataEntity)) {
            LOG.warn("collect activity is empty");
            return;
        }
        // Creates the status record when missing and a collect template is matched.
        saveCollectGroupStatus(dataEntity);
        DynamicObject collectGroupDyn = HomCommonRepository.queryDynamicObject("hom_collectgroupstatus", "",
            new QFilter("collectactivity", "=", dataEntity.getLong("id")));
        if (HRObjectUtils.isEmpty(collectGroupDyn)) {
            return;
        }
        // Only entries whose info group id is in the list become COMPLETE and the rest keep their
        // status; e.g. list [101, 102] with entries 101, 102, 103 leaves 103 as it was.
        collectGroupDyn.getDynamicObjectCollection("infogroupentry").forEach(dynamicObject -> {
            //获取完成的信息组
            if (completeInfoGroupId.contains(dynamicObject.getLong("infogroup.id"))) {
                dynamicObject.set("infogroupstatus", InfoGroupStatusEnum.COMPLETE.getStatus());
            };
        });
        HomCommonRepository.updateDynamicObject("hom_collectgroupstatus", collectGroupDyn);
    }

    /**
     * 置未完成
     *
     * @param unCompleteInfoGroupId
     * @param activityId
     */
    @Override
    public void setCollectGroupUndo(List<Long> unCompleteInfoGroupId, Long activityId) {
        DynamicObject dataEntity = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", activityId);
        saveCollectGroupStatus(dataEntity);
        DynamicObject collectGroupDyn = HomCommonRepository.queryDynamicObject("hom_collectgroupstatus", "",
            new QFilter("collectactivity", "=", dataEntity.getLong("id")));
        if (HRObjectUtils.isEmpty(collectGroupDyn)) {
            return;
        }
        // Reverse of completeCollectGroup: listed groups go back to UN_COMPLETE and the others are
        // unchanged.
        collectGroupDyn.getDynamicObjectCollection("infogroupentry").forEach(dynamicObject -> {
            //获取未完成的信息组
            if (unCompleteInfoGroupId.contains(dynamicObject.getLong("infogroup.id"))) {
                dynamicObject.set("infogroupstatus", InfoGroupStatusEnum.UN_COMPLETE.getStatus());
            };
        });
        HomCommonRepository.updateDynamicObject("hom_collectgroupstatus", collectGroupDyn);
    }

    /**
     * 更新后获取已完成的信息组
     *
     * @param activityId
     * @return
     */
    @Override
    public Long getCompleteCollectGroup(Long activityId) {

        DynamicObject dataEntity = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", activityId);
        saveCollectGroupStatus(dataEntity);
        DynamicObject collectGroupDyn = HomCommonRepository.queryDynamicObject("hom_collectgroupstatus", "",
            new QFilter("collectactivity", "=", dataEntity.getLong("id")));
        if (HRObjectUtils.isEmpty(collectGroupDyn)) {
            return 0L;
        }
        // Counts entries whose status equals the COMPLETE status value; e.g. three entries with
        // two complete return 2.
        return collectGroupDyn.getDynamicObjectCollection("infogroupentry").stream().filter(
            dynamicObject -> InfoGroupStatusEnum.COMPLETE.getStatus().equals(dynamicObject.get("infogroupstatus")))
            .count();

    }

    /**
     * 将状态由驳回修改为已完成
     *
     * @param onbrdBillId 新员工入职登记id
     * @param activityId  采集活动id
     */
    @Override
    public void setActiveStatusCompleted(String onbrdBillId, Long activityId) {
        QFilter activityFilter = new QFilter("collectactivity", "=", activityId);

        DynamicObject query = HomCommonRepository.queryDynamicObject("hom_collectgroupstatus", "", activityFilter);
        DynamicObjectCollection dynamicObjectCollection = query.getDynamicObjectCollection("infogroupentry");
        for (DynamicObject object : dynamicObjectCollection) {
            // Only REJECT entries change, to COMPLETE; entries in any other status are kept.
            if (InfoGroupStatusEnum.REJECT.getStatus().equals(object.getString("infogroupstatus"))) {
                object.set("infogroupstatus", InfoGroupStatusEnum.COMPLETE.getStatus());
            }
        }
        HomCommonRepository.updateDynamicObject("hom_collectgroupstatus", query);
    }

}
