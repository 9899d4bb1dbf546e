/*
 * Builds the page for stopping onboarding of selected people. It reads the "onbrdIdList" param and
 * requires at least one id. It then loads the matching bills by id and rejects the request only
 * when none exist. Building the actual page parameters is delegated to OnbrdBreakupAppServiceImpl
 * with the full id array. billId is not used.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdBreakupAppServiceImpl;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

/**
 * 描述：组装入职-终止入职页面
 */
public class BuildCheckInBreakupFormStrategy implements IBuildShowFormStrategyService {
    /**
     * logger for this class
     */
    private static final Log Logger = LogFactory.getLog(BuildCheckInBreakupFormStrategy.class);
    private static final String ONBRD_ID_LIST = "onbrdIdList";

    @Override
    public FormShowParameter buildFormShowParameter(Long billId, Map<String, Object> params) {
        // The list comes from an unchecked cast of the map value, so its element type is not
        // verified here.
        List<Long> onbrdidList = (List) params.get(ONBRD_ID_LIST);
        if (CollectionUtils.isEmpty(onbrdidList)) {
            throw new KDBizException(ResManager.loadKDString("请选择需要终止入职的人员。", "BuildCheckInBreakupFormStrategy_1",
                "hr-hom-business", new Object[0]));
        }
        Long[] onbrdIdArray = onbrdidList.toArray(new Long[0]);
        // Only the id field is fetched, because the query only needs to confirm that the records
        // exist.
        QFilter idFilter = new QFilter("id", "in", onbrdIdArray);
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("id", new QFilter[]{idFilter});
        // Only a fully empty result is rejected. If ids 1 and 2 are sent and only 1 exists, both
        // ids are still passed on.
        if (HRArrayUtils.isEmpty(onbrdBills)) {
            throw new KDBizException(ResManager.loadKDString("数据库中找不到对应记录。", "BuildCheckInBreakupFormStrategy_2",
                "hr-hom-business", new Object[0]));
        }
        // The delegate receives the ids as sent, not the ids found, and null as its second
        // argument.
        return new OnbrdBreakupAppServiceImpl().onbrdBreakupShowParamPage(onbrdIdArray, null);
    }
}
