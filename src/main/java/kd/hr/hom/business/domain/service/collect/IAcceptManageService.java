/*
 * Declares the acceptance-management operations behind information collection. It saves collected
 * acceptance rows, queries collection sub-records for an onboarding bill or candidate, and gathers
 * images and attachments for an organization, person and source business. queryImgAndAttach
 * returns nothing, so its output can only reach the caller through the passed-in entityList or
 * other shared state. getImgAndAttachList returns its data directly for one InfoGroupConfigEntity.
 * save returns an Object[] for the saved collection.
 */
package kd.hr.hom.business.domain.service.collect;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;

/**
 * 受理管理服务接口
 */
public interface IAcceptManageService {

    /**
     * Resolves the implementation by handing this interface's class to ServiceFactory.getService.
     * There is no local caching.
     */
    static IAcceptManageService getInstance() {
        return ServiceFactory.getService(IAcceptManageService.class);
    }

    /**
     * 保存受理模型
     */
    Object[] save(DynamicObjectCollection collectAcceptManageDys);

    /**
     * 根据候选人或者员工入职id在受理表中降序获取所有的一条
     *
     * @param sonPageName  子页面标识
     * @param completeBdId 入职单或候选人单据Id
     * @param listType     列表标识
     * @return 信息采集子单
     */
    DynamicObject[] queryByCollectByOnbrd(String sonPageName, Object completeBdId, String listType);

    /**
     * @param orgId      入职组织id
     * @param personId   员工id
     * @param bizId      来源业务id
     * @param bizType    来源业务
     * @param entityList 信息组列表，可以为null
     * @param pageIid    用户id
     * @param pageCId    公司id
     * @param textFlag   页面标识
     */
    void queryImgAndAttach(long orgId, long personId, long bizId, String bizType, List<AcceptManageEntity> entityList, String pageIid, String pageCId, int currentPageNo, int pageSize, String textFlag, Long openId, String keyword, String status);
    /**
     * 获取字段信息
     *
     * @param configEntity 信息组配置实体类
     * @param orgId        入职组织id
     * @param personId     员工id
     * @param bizId        来源业务id
     * @param bizType      来源业务
     */
    List getImgAndAttachList(InfoGroupConfigEntity configEntity, long orgId, long personId, long bizId, String bizType);
}
