/*
 * Declares an import-time cache: candidates created by a successful import are stored and read
 * back for a later consistency check that does not block the request, and rows that passed
 * wrapping are cached as a person, employee number and employee mapping.
 */
package kd.hr.hom.business.application.service.rule;

import java.util.List;
import java.util.Set;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IOnbrdImportCacheService {

    public static IOnbrdImportCacheService getInstance(){
        return ServiceFactory.getService(IOnbrdImportCacheService.class);
    }


    /**
     * 导入成功创建的人员加入缓存，用于一致性审核，又无需在请求返回前阻塞进行非强一致性的校验
     * @param candidateIds
     */
    public void putNewCandidateIdsToCache(Set<Long> candidateIds);


    /**
     * 获取在导入过程中创建的新候选人
     * @return
     */
    public List<Long> getCurrentNewCandidateIds();


    /**
     * 将通过封装校验的员工信息封装成map并缓存 用于 人员 -> 员工号 -> 员工 的转换 目前仅用于建立映射表
     * @param importBillDataList
     */
    public void putWrapPassedRelationInfoToCache(List<ImportBillData> importBillDataList, ImportLogger logger);
}
