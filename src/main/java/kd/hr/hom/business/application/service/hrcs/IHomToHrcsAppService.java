/*
 * Declares task actions (transfer, assignment, consent, termination and revocation), activity
 * lookups and permission queries. The task actions report through either a Tuple of a Boolean and
 * a String or an OperationResult. getDataResult yields a QFilter and getAllPermOrgs yields a
 * HasPermOrgResult for callers to apply. getInstance resolves the implementation through
 * ServiceFactory.
 */
package kd.hr.hom.business.application.service.hrcs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IHomToHrcsAppService {

	/**
	 * Transfer and batch assignment report through a Tuple<Boolean, String> rather than the
	 * OperationResult that the consent, terminate and revocation calls return.
	 */
	Tuple<Boolean,String> dealTransfer(List<Long> taskids,Long userId,String desc);

	Tuple<Boolean,String> batchAssignTask(List<Long>taskids,List<Long>users,String desc);

	static IHomToHrcsAppService getInstance() {
		return ServiceFactory.getService(IHomToHrcsAppService.class);
	}

	/**
	 * 根据候选人获取最新的某一类型的招聘活动流程
	 * @param candidateId
	 * @param  scanCodeTypeId 扫码招聘活动成员类型id
	 */
	DynamicObject getLatestActivityTask(Object candidateId,Long scanCodeTypeId);

	/**
	 * 批量发送邮件
	 * @param taskIds:待发邮件活动流程任务id
	 */
	@Deprecated
	OperationResult batchConsentTask(List<Long> taskIds,String desc);

	/**
	 * This overload takes the acting user explicitly; the two-argument form is marked deprecated,
	 * so new callers belong here.
	 */
	OperationResult batchConsentTask(List<Long> taskIds,Long currentLoginUser,String desc);

	/**
	 * 淘汰活动流程任务
	 * @param taskIds:需要淘汰的活动流程任务taskIds
	 */
	OperationResult batchTerminateTask(List<Long> taskIds,String desc);

	/**
	 * Takes three maps besides the task ids: task id to Long, Long to DynamicObjectCollection, and
	 * Long to String.
	 */
	void initActivityInfo(List<Long> taskIds,Map<Long, Long> task_appfil,
						  Map<Long, DynamicObjectCollection> fil_etys,
						  Map<Long, String> appfilid_bunessno);

	DynamicObject getTipByHRCS(Long teatid);

	DynamicObject getActivityInsById(String entityName, Long aacttaskId);

	QFilter getDataResult(String labWfPermItemId,String simpleAlias);
	HasPermOrgResult getAllPermOrgs(String urlAction,String appNumber);

	public String getPermPermitemId(String appNumber);
	/**
	 * 获取活动管理权限标识;获取活动是否开启了隐私保护
	 * @param candidate 候选人
	 * @param app 页面标识
	 */
	Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject candidate, String app);

	/**
	 * Identifies what to revoke by String numbers rather than Long task ids, with the acting user
	 * passed in.
	 */
	OperationResult batchRevocation(List<String> numbers, Long userId);

}
