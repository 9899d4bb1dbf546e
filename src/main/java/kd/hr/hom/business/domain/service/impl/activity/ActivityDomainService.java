/*
 * Links onboarding bills to their workflow activities: it reads each bill's activity overview,
 * gathers the activity instances that are in a given status, and passes their ids to the task
 * service to consent or terminate. On a workflow callback it writes the instance, deadline, org
 * and bound business bill onto the matching overview entry, then notifies the handlers. It also
 * builds the parameter map and link that open each activity's handling page, choosing a builder by
 * activity id and using a metadata-driven fallback for the rest. A shared pool of 30 threads runs
 * some service calls, either under a handler's request context when the current user id is -1 or
 * outside the caller's transaction. The approval checks pause, then read workflow progress to
 * decide whether every audit node has finished.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.dynprocess.freeflow.WFBaseElement;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.exception.WFEngineException;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.application.service.utils.SendMessageUtil;
import kd.hr.hom.business.domain.activity.ActivityRepository;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.activity.IActivityManageService;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.MessageDTO;
import kd.hr.hom.common.util.ErrorInfoUtils;
import kd.hr.hom.common.util.RequestContextUtils;
import kd.sdk.hr.hom.business.args.activity.TrdActivityEventArgs;
import kd.sdk.hr.hom.business.args.activity.TrdActivityResultEventArgs;
import kd.sdk.hr.hom.business.extpoint.activity.IActivityDomainExtPlugin;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hpfs.business.helper.HPFSMetaDataServiceHelper;

/**
 * Has no instance state, so the only state shared between calls is the static thread pool.
 */
public class ActivityDomainService implements IActivityDomainService {
  private static final Log LOG = LogFactory.getLog(ActivityDomainService.class);
  /**
   * Fields loaded by the consent and terminate scans. "onbrd" is included so that each overview
   * can be traced back to its onboarding bill id.
   */
  private static final String SELECT_PROPERTIES =
      "id,activityscheme,entryentity.activity,entryentity.activityins,entryentity.createtime,entryentity.latestdeadline,entryentity.handlers,onbrd";
  /**
   * The three acceptance form ids that dataacceptance picks between, according to the collect
   * record's acceptstatus.
   */
  private static final String HOM_ACCEPTMANAGEPASS = "hom_acceptmanagepass";
  private static final String HOM_ACCEPTMANAGEUNPASS = "hom_acceptmanageunpass";
  private static final String HOM_ACCEPTMANAGEING = "hom_acceptmanageing";

  /**
   * Keys of the URL parameter map that the page builders fill and SendMessageUtil.buildURL
   * consumes.
   */
  private static final String FORM_ID = "formId";
  private static final String OPERATION_STATUS = "operationStatus";
  private static final String CAPTION = "caption";
  private static final String PK_ID = "pkId";
  /**
   * Shared by every instance. Consent calls block on the returned future, while the task-binding
   * update in workflowToDealActivityData is submitted and never awaited. Passing a RequestContext
   * to submit or execute makes the task run under that identity on the pool thread.
   */
  private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("ActivityDomainService", 30);

  @Override
  public DynamicObject findActivityInfo(String selectProperties, QFilter qFilter) {
    return ActivityRepository.findActivityInfo(selectProperties, qFilter);
  }

  /**
   * Scans the overviews of the given onboarding bills for the entry whose activity id matches the
   * enum and whose instance is PROCESSING, then consents all of those instances in one
   * task-service call. For example, ids [1001, 1002], where 1001 has a matching processing entry
   * with instance 77, produce the list [77]. Only InterruptedException and ExecutionException are
   * turned into a failed result. Runtime errors from the lookups before the submit reach the
   * caller.
   */
  @Override
  public OperationResult batchConsentTask(List<Long> ids, ActivityNumberEnum activityNumberEnum) {
    OperationResult operationResult = new OperationResult();
    try {
      LOG.info(
          MessageFormat.format(
              "batchConsentTask-start ids is {0} id is {1}",
              String.valueOf(ids), activityNumberEnum.getId()));
      QFilter onbrdFilter = new QFilter("onbrd", "in", ids);
      DynamicObject[] activityOverviewDys =
          this.findActivityInfos(SELECT_PROPERTIES, onbrdFilter);
      List<Long> activityTaskIds = new ArrayList<>(ids.size());
      // onbrdId -> activity numbers
      Map<Long, List<String>> onbrdActivityNumberMap =
          Maps.newHashMapWithExpectedSize(ids.size());
      // Per overview, the break stops at the first matching processing entry, so each bill
      // contributes at most one instance. The number map is filled here but only the instance ids
      // are passed on.
      for (DynamicObject activityOverviewDy : activityOverviewDys) {
        DynamicObjectCollection entryEntityDys =
            activityOverviewDy.getDynamicObjectCollection("entryentity");
        for (DynamicObject entryEntityDy : entryEntityDys) {
          String activityNumber = entryEntityDy.getString("activity.number");
          Long activityId = entryEntityDy.getLong("activity.id");
          DynamicObject activityInsDy = entryEntityDy.getDynamicObject("activityins");
          // Entries without an instance are skipped. The activity id must equal the enum's id, so
          // other activities on the same bill are ignored.
          if (activityInsDy != null && activityNumberEnum.getId().equals(activityId)) {
            String taskStatus = activityInsDy.getString("taskstatus");
            if (ActivityStatusEnum.PROCESSING.getValue().equals(taskStatus)) {
              long instanceId = activityInsDy.getLong("id");
              activityTaskIds.add(instanceId);
              long onbrdBillId = activityOverviewDy.getLong("onbrd.id");
              List<String> activityNumberList = onbrdActivityNumberMap.get(onbrdBillId);
              if (activityNumberList == null) {
                activityNumberList = new ArrayList<>();
              }
              activityNumberList.add(activityNumber);
              onbrdActivityNumberMap.put(onbrdBillId, activityNumberList);
              break;
            }
          }
        }
      }
      // batch consent task
      if (CollectionUtils.isEmpty(activityTaskIds)) {
        operationResult.setSuccess(true);
        LOG.info(
            MessageFormat.format(
                "batchConsentTask-end empty ids is {0} id is {1}",
                String.valueOf(ids), activityNumberEnum.getId()));
        return operationResult;
      }

      //  获取任务处理人身份
      RequestContext requestContext =
              this.getInstanceIdHandlerRequestContext(activityTaskIds.get(0));
      // 事务挂起
      Future<OperationResult> future = threadPool.submit(() -> {
        // TX.notSupported keeps the consent call out of any transaction the caller holds, so its
        // work is committed separately from the caller's rollback.
        try (TXHandle txHandle = TX.notSupported("batchConsentTask")) {
          LOG.info(
                  "not Tx, userId:{},userName:{}",
                  RequestContext.get().getCurrUserId(),
                  RequestContext.get().getUserName());
          return IHomToHrcsAppService.getInstance().batchConsentTask(activityTaskIds, "");
        }
      }, requestContext);
      // 业务处理，同步等待结果
      operationResult = future.get();
    } catch (InterruptedException exception) {
      LOG.error("batchConsentTask_end_InterruptedException", exception);
      operationResult.setSuccess(false);
      return  operationResult;
    } catch (ExecutionException exception) {
      LOG.error("batchConsentTask_end_ExecutionException", exception);
      operationResult.setSuccess(false);
      return operationResult;
    }
    return operationResult;
  }

  @Override
  public OperationResult batchConsentTask(List<Long> ids, long instanceId) {
    LOG.info("batchConsentTask-start");
    OperationResult operationResult = new OperationResult();
    try {
      List<Long> activityTaskIds = new ArrayList<>(ids.size());
      activityTaskIds.add(instanceId);
      RequestContext requestContext =
              this.getInstanceIdHandlerRequestContext(activityTaskIds.get(0));
      Future<OperationResult> future = threadPool.submit(() -> {
        LOG.info(
                "userId:{},userName:{}",
                RequestContext.get().getCurrUserId(),
                RequestContext.get().getUserName());
        return IHomToHrcsAppService.getInstance().batchConsentTask(activityTaskIds, "");
      }, requestContext);
      // 业务处理，同步等待结果
      operationResult = future.get();
    } catch (InterruptedException exception) {
      LOG.error("batchConsentTask_end_InterruptedException", exception);
      operationResult.setSuccess(false);
      return  operationResult;
    } catch (ExecutionException exception) {
      LOG.error("batchConsentTask_end_ExecutionException", exception);
      operationResult.setSuccess(false);
      return operationResult;
    }
    LOG.info("batchConsentTask-end");
    return operationResult;
  }

  /**
   * When the current user id is -1, loads the onboarding bill's handler and returns a copy of the
   * context carrying that user's id and localized name. Otherwise, or when the bill has no
   * handler, the current context is returned unchanged. The context is only returned, never set on
   * the thread.
   */
  public static RequestContext getHandlerRequestContext(Long onbrdBillId) {
    RequestContext requestContext = RequestContext.getOrCreate();
    if (requestContext.getCurrUserId() == -1) {
      IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
      QFilter qFilter = new QFilter("id", "=", onbrdBillId);
      DynamicObject onbrdBill =
              onbrdBillDomainService.findOnbrdBill("handler", new QFilter[] {qFilter});
      // 根据流程处理人动态获取
      DynamicObject handler = onbrdBill.getDynamicObject("handler");
      if (!HRObjectUtils.isEmpty(handler)) {
        String sysPersonId = handler.getString("id");
        String sysPersonName = handler.getLocaleString("name").getLocaleValue();
        LOG.info("sysPersonId:" + sysPersonId + ",sysPersonName:" + sysPersonName);
        requestContext =
                RequestContextUtils.copyRequestContext(requestContext, sysPersonId, sysPersonName);
      }
    }
    return requestContext;
  }

  /**
   * Same -1 rule as getHandlerRequestContext, but the user is the first handler's fbasedataid on
   * the activity instance. As a side effect in that branch, the hom_active record bound to the
   * instance gets iscandidatehandle "1", even when the instance has no handler.
   */
  public static RequestContext getInstanceIdHandlerRequestContext(Long instanceId) {
    RequestContext requestContext = RequestContext.getOrCreate();
    if (requestContext.getCurrUserId() == -1) {
      DynamicObject activityInsByIdObj =
              IHomToHrcsAppService.getInstance()
                      .getActivityInsById("handlers,activity", instanceId);
      // 根据流程处理人动态获取
      DynamicObjectCollection handlersDys = activityInsByIdObj.getDynamicObjectCollection("handlers");
      // 只取第一个系统用户
      Optional<DynamicObject> userIds =
              handlersDys.stream()
                      .map(user -> user.getDynamicObject("fbasedataid"))
                      .findFirst();
      if (userIds.isPresent()) {
        DynamicObject handler = userIds.get();
        String sysPersonId = handler.getString("id");
        String sysPersonName = handler.getLocaleString("name").getLocaleValue();
        LOG.info("sysPersonId:" + sysPersonId + ",sysPersonName:" + sysPersonName);
        requestContext =
                RequestContextUtils.copyRequestContext(requestContext, sysPersonId, sysPersonName);
      }
      // 设置标识
      QFilter activityins = new QFilter("activityins", "=", instanceId);
      DynamicObject activeInfoBodyObj =
              HomCommonRepository.queryDynamicObject("hom_active", "iscandidatehandle", activityins);
      if (activeInfoBodyObj != null) {
        activeInfoBodyObj.set("iscandidatehandle", "1");
        HomCommonRepository.updateDynamicObject("hom_active", activeInfoBodyObj);
      }
    }
    return requestContext;
  }

  @Override
  public OperationResult batchTerminateTask(List<Long> ids) {
    LOG.info(MessageFormat.format("batchTerminateTask-start ids is {0} ", String.valueOf(ids)));
    QFilter onbrdFilter = new QFilter("onbrd", "in", ids);
    DynamicObject[] activityOverviewDys = this.findActivityInfos(SELECT_PROPERTIES, onbrdFilter);
    List<Long> activityTaskIds = new ArrayList<>(ids.size());
    for (DynamicObject activityOverviewDy : activityOverviewDys) {
      DynamicObjectCollection entryEntityDys =
          activityOverviewDy.getDynamicObjectCollection("entryentity");
      for (DynamicObject entryEntityDy : entryEntityDys) {
        DynamicObject activityInsDy = entryEntityDy.getDynamicObject("activityins");
        if (activityInsDy == null) {
          continue;
        }
        String taskStatus = activityInsDy.getString("taskstatus");
        if (ActivityStatusEnum.PROCESSING.getValue().equals(taskStatus)
            || ActivityStatusEnum.TOASSIGN.getValue().equals(taskStatus)) {
          long instanceId = activityInsDy.getLong("id");
          activityTaskIds.add(instanceId);
        }
      }
    }
    OperationResult operationResult =
        IHomToHrcsAppService.getInstance().batchTerminateTask(activityTaskIds, "");
    if (operationResult.isSuccess()) {
      LOG.info(
          MessageFormat.format(
              "batchTerminateTask-end operationResult success,activityTaskIds is {0},ids is {1}",
              String.valueOf(activityTaskIds), String.valueOf(ids)));
    } else {
      String message = ErrorInfoUtils.getMessage(operationResult);
      LOG.info(
          MessageFormat.format(
              "batchTerminateTask-end operationResult is {0},activityTaskIds is {1},ids is {2}",
              message, String.valueOf(activityTaskIds), String.valueOf(ids)));
    }
    return operationResult;
  }

  @Override
  public void batchTerminateFlow(List<Long> ids) {
    LOG.info(MessageFormat.format("batchTerminateFlow-start ids is {0} ", String.valueOf(ids)));
    try {
      Thread.sleep(3000);
    } catch (InterruptedException e) {
      LOG.error(e);
    }
    // A capacity of 3 is only the initial list size. Any number of failures can be collected.
    List<Long> failList = Lists.newArrayListWithCapacity(3);
    for (Long billId : ids) {
      Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(String.valueOf(billId));
      if (Objects.isNull(instanceId) || instanceId.equals(0L)) {
        continue;
      }
      // 终止
      try {
        WorkflowServiceHelper.abandon(instanceId);
      } catch (WFEngineException exception) {
        failList.add(instanceId);
        LOG.error(exception);
      }
    }
    if (CollectionUtils.isEmpty(failList)) {
      return;
    }
    for(Long instanceId : failList) {
      abandonWorkflow(instanceId);
    }
  }

  /**
   * Makes up to three attempts, each after a 3-second sleep, and returns on the first success.
   * Example: fail, fail, succeed takes about 9 seconds. Every exception, interrupts included, is
   * logged and swallowed, so after three failures the method returns with only log entries.
   */
  private void abandonWorkflow(Long instanceId) {
    for (int i = 0; i < 3; i++) {
      try {
        Thread.sleep(3000);
        WorkflowServiceHelper.abandon(instanceId);
        return;
      } catch (Exception e){
        LOG.error(e);
      }
    }
  }

  @Override
  public void updateOne(DynamicObject dynamicObject) {
    ActivityRepository.updateOne(dynamicObject);
  }

  @Override
  public DynamicObject[] findActivityInfos(String selectProperties, QFilter qFilter) {
    return ActivityRepository.findActivityInfos(selectProperties, qFilter);
  }

  /**
   * Handles the workflow callback for one activity node. The map must hold activityId, instanceId,
   * bizBillId and a numeric sla (in hours). A missing sla becomes the string "null" and fails to
   * parse. Only the first overview entry for the activity is updated and saved. The handlers are
   * then messaged, and the task service is told which bill the instance is bound to.
   */
  @Override
  public void workflowToDealActivityData(Map<String, String> map, QFilter onbrdFilter) {
    // 业务流程节点的活动ID
    Long activityId =
        HRJSONUtils.getLongValOfCustomParam(
            map.get("activityId"));
    Long instanceId = HRJSONUtils.getLongValOfCustomParam(map.get("instanceId")); // 活动实例ID
    Long bizBillId =
        HRJSONUtils.getLongValOfCustomParam(map.get("bizBillId")); // 业务单据ID
    int sla = Integer.parseInt(String.valueOf(map.get("sla")));
    // The latest task's createtime is the base for the deadline. For example, 09:00 plus an sla of
    // 24 gives 09:00 the next day.
    DynamicObject activitySchemeObj =
        IHomToHrcsAppService.getInstance().getLatestActivityTask(bizBillId, activityId);
    DynamicObject activityOverviewDy = this.findActivityInfo(
        "id,activityscheme,entryentity.activity,entryentity.activityins,entryentity.createtime,entryentity.latestdeadline,entryentity.bindbizbillid,entryentity.onbrdid,entryentity.org,entryentity.handlers",
        onbrdFilter);

    DynamicObjectCollection entryEntityDys =
        activityOverviewDy.getDynamicObjectCollection("entryentity");
    // 查询入职办理单
    IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
    DynamicObject onbrdBill = onbrdBillDomainService.findOnbrdBillById("org,billno", bizBillId);
    for (DynamicObject entryEntityDy : entryEntityDys) {
      DynamicObject activityDy = entryEntityDy.getDynamicObject("activity");
      if (!activityId.equals(activityDy.getLong("id"))) {
        continue;
      }
      // The instance id, deadline, onboarding bill id and org are written before any trigger runs,
      // so the entry reflects the new instance even when no trigger applies.
      entryEntityDy.set("activityins", instanceId);
      Date createTime = activitySchemeObj.getDate("createtime");
      entryEntityDy.set("latestdeadline", HRDateTimeUtils.addHour(createTime, sla));
      entryEntityDy.set("onbrdid", bizBillId);
      entryEntityDy.set("org", onbrdBill.get("org"));
      DynamicObject onbrdBillByIdDy = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "", bizBillId);

      LOG.info("###ActivityDomainService.workflowToDealActivityData activityId:{}", activityId);
      // APPOINTMENT and CHECKININFO keep the onboarding bill id as the bound id. The other four
      // replace it with the id that their trigger returns. Ids outside the enum skip the switch
      // and rely on the plugin hooks below.
      ActivityNumberEnum activityEnum = ActivityNumberEnum.getEnumById(activityId);
      if(!Objects.isNull(activityEnum)) {
        switch (activityEnum) {
          case APPOINTMENT:
            ServiceFactory.getService(IActivityManageService.class).triggerAppointmentManageActivity(onbrdBillByIdDy, instanceId);
            break;
          case INFOCOLLECTION:
            bizBillId = ServiceFactory.getService(IActivityManageService.class).triggerCollectManageActivity(onbrdBillByIdDy, instanceId);
            break;
          case INFOAUDIT:
            bizBillId = ServiceFactory.getService(IActivityManageService.class).triggerCollectApproveActivity(onbrdBillByIdDy, instanceId);
            break;
          case DATAACCEPTANCE:
            bizBillId = ServiceFactory.getService(IActivityManageService.class).triggerAcceptManageActivity(onbrdBillByIdDy, instanceId);
            break;
          case INDUCTIONINVITATION:
            bizBillId = ServiceFactory.getService(IActivityManageService.class).triggerInviteManageActivity(onbrdBillByIdDy, instanceId);
            break;
          case CHECKININFO:
            ServiceFactory.getService(IActivityManageService.class).triggerCheckInActivity(onbrdBillByIdDy, instanceId);
            break;
          default:break;
        }
      }
      LOG.info("###ActivityDomainService.workflowToDealActivityData exec hrPluginProxy");
      HRPluginProxy<IActivityDomainExtPlugin> hrPluginProxy =
          HRPlugInProxyFactory.create(
              null,
              IActivityDomainExtPlugin.class,
              "kd.sdk.hr.hom.business.extpoint.activity.IActivityDomainExtPlugin",
              null);
      TrdActivityEventArgs args = new TrdActivityEventArgs(activityDy, onbrdBillByIdDy, instanceId);
      // Both hooks run through the extension proxy for every matched entry. The first only
      // notifies the plugin. The second passes the entry itself, and a non-null result becomes the
      // bound bill id, overriding anything the switch chose.
      hrPluginProxy.callReplace(
          plugin -> {
            plugin.onTriggerTrdActivity(args);
            return null;
          });

      TrdActivityResultEventArgs resultEventArgs;
      resultEventArgs =
          new TrdActivityResultEventArgs(activityDy, onbrdBillByIdDy, instanceId, entryEntityDy);
      hrPluginProxy.callReplace(
          plugin -> {
            plugin.onTriggerTrdActivityNew(resultEventArgs);
            return null;
          });
      Long billId = resultEventArgs.getResult();
      LOG.info("ActivityDomainService.workflowToDealActivityData call IActivityDomainExtPlugin end,billId:{}", resultEventArgs.getResult());

      if (billId != null){
        bizBillId = billId;
      }
      entryEntityDy.set("bindbizbillid", bizBillId);
      break;
    }
    // The overview is saved even when no entry matched, in which case nothing on it was changed.
    this.updateOne(activityOverviewDy);
    DynamicObject activityInsByIdObj =
        IHomToHrcsAppService.getInstance()
            .getActivityInsById("handlers,activity", instanceId);
    // 获取流程处理人
    List<Long> handlers =
        activityInsByIdObj.getDynamicObjectCollection("handlers").stream()
            .map(handler -> (Long) handler.getDynamicObject("fbasedataid").getPkValue())
            .collect(Collectors.toList());

    // collect.get(0) below assumes at least one entry for this activity. With none, it throws
    // IndexOutOfBoundsException after the overview has already been saved.
    List<DynamicObject> collect =
        entryEntityDys.stream()
            .filter(
                entryEntityDy ->
                    entryEntityDy.getDynamicObject("activity").getLong("id") == activityId)
            .collect(Collectors.toList());
    String taskSwitch = map.get("taskSwitch");
    // Template OBD020 is sent unless taskSwitch is "2" or "3". A missing taskSwitch still sends.
    if (!"2".equals(taskSwitch) && !"3".equals(taskSwitch)) {
      sendCollectDealMessage(collect.get(0), onbrdBill, handlers, "OBD020");
    }

    // Suspends the current transaction for the metadata lookups and the dispatch of the binding
    // update.
    try (TXHandle notSupported = TX.notSupported()) {
      ActivityNumberEnum activityEnum = ActivityNumberEnum.getEnumById(activityId);
      boolean isActiveHandle = false;
      // Activities outside the enum are classed through their business object. The entity must be
      // hom_activehandle itself, or inherit from the hom_active template, to count as the
      // candidate-handle page.
      if (activityEnum == null) {
        // 根据流程关联的不同业务实体判断是否入职办理-候选办理人节点
        DynamicObject dy =
            new HRBaseServiceHelper("hrcs_activity")
                .queryOriginalOne("bizobj", activityId);
        if (dy != null) {
          DynamicObject objDy =
              new HRBaseServiceHelper("bos_entityobject")
                  .queryOriginalOne("number", dy.get("bizobj"));
          if (objDy != null) {
            String entityNum = objDy.getString("number");
            isActiveHandle =
                "hom_activehandle".equals(entityNum);
            if(!isActiveHandle) {
              // 处理办理人继承页面也算候选办理人页面
              isActiveHandle = HPFSMetaDataServiceHelper.isInhTpl("hom_active",
                      "2AA3JLYSZ/JR", entityNum);
            }
          }
        }
      } else {
        isActiveHandle =
            "hom_activehandle".equals(activityEnum.getPageNumber());
      }
      // Candidate-handle pages bind the overview entry's own id, and all other pages bind the
      // business bill id. For example, entry 5001 and bill 7002 bind 5001 when isActiveHandle is
      // true, and 7002 otherwise.
      Long finalBizBillId = isActiveHandle ? Long.valueOf(collect.get(0).getLong("id")) : bizBillId;
      // Runs on the pool without waiting, so this method returns before the task service is
      // updated, and failures in that call never reach the caller.
      threadPool.execute(
          () -> HRMServiceHelper.invokeHRMPService(
                  "hrcs",
                  "IHRCSActivityService",
                  "updateTaskBindBillInfo",
                  new Object[] {instanceId, String.valueOf(finalBizBillId), onbrdBill.getString("billno")}),
              RequestContext.getOrCreate());
      LOG.info(
              "###handleMessage end#isActiveHandle:{},finalBizBillId:{}",
              isActiveHandle,
              finalBizBillId);
    }
    LOG.info("###handleMessage end bizBillId:{},instanceId:{}", bizBillId, instanceId);
  }

  /**
   * The page parameters come from setMapForParams, with the onboarding bill id as the fallback
   * bill key. The activity name is the message tag and is reused for both the title and the
   * content.
   */
  public void sendCollectDealMessage(
          DynamicObject activityDetailDy, DynamicObject onbrdBill, List<Long> bosUserIds, String templateNumber) {
    // params for url
    HashMap<String, String> params = setMapForParams(activityDetailDy, onbrdBill.getLong("id"));
    MessageDTO messageDto = new MessageDTO();
    messageDto.setReceiverBosUserIds(bosUserIds);
    messageDto.setBizDataId(activityDetailDy.getLong("id"));
    // 获取消息标签
    ILocaleString activityName =
            activityDetailDy.getDynamicObject("activity").getLocaleString("name");
    messageDto.setLocaleStringTag(activityName);
    messageDto.setTitle(messageDto.getTag());
    messageDto.setContent(messageDto.getTag());
    messageDto.setContentUrl(SendMessageUtil.buildURL(activityDetailDy, params));
    messageDto.setTemplateNumber(templateNumber);
    messageDto.setNestBillNo(onbrdBill.getString("billno"));
    ServiceFactory.getService(ISendMessageService.class).sendMessageByTemplateNumber(messageDto);
  }

  /**
   * Applies the same instance and deadline update as workflowToDealActivityData, but with no
   * activity triggers, plugins or messages. forEach updates every entry for the activity rather
   * than only the first. The org is copied only when the onboarding bill is found, and that bill
   * is queried again for each matching entry.
   */
  @Override
  public void dealHcdmActivity(Long onBrdId, Long activityId, Long activityInsId, int sla) {
    QFilter filter = new QFilter("onbrd.id", "=", onBrdId);
    filter.and("entryentity.activity", "=", activityId);
    DynamicObject activityOverviewDy = this.findActivityInfo(
        "id,activityscheme,entryentity.activity,entryentity.activityins,entryentity.createtime,entryentity.latestdeadline,entryentity.bindbizbillid,entryentity.onbrdid,entryentity.org,entryentity.handlers",
        filter);
    // 获取最新活动实例
    DynamicObject activityIns =
        IHomToHrcsAppService.getInstance().getLatestActivityTask(onBrdId, activityId);
    DynamicObjectCollection activities = activityOverviewDy.getDynamicObjectCollection("entryentity");
    activities.stream().filter(dy -> dy.getLong("activity.id") == activityId).forEach(activityInfo -> {
      activityInfo.set("activityins", activityInsId);
      activityInfo.set("latestdeadline", HRDateTimeUtils.addHour(activityIns.getDate("createtime"), sla));
      activityInfo.set("onbrdid", onBrdId);
      DynamicObject onBrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBillById("org", onBrdId);
      if(!HRObjectUtils.isEmpty(onBrdBill)) {
        activityInfo.set("org", onBrdBill.get("org"));
      }
    });
    //更新活动
    this.updateOne(activityOverviewDy);
  }

  @Override
  public String buildHandlerUrl(DynamicObject activityDetailDy, Long bizBillIdCopy) {
    // params for url
    HashMap<String, String> params = new HashMap<>();
    Long activityId = activityDetailDy.getLong("activity.id");
    Map<Long, Runnable> map = new HashMap<>();
    map.put(ActivityNumberEnum.APPOINTMENT.getId(), () -> appointment(activityDetailDy, params));
    map.put(ActivityNumberEnum.CHECKININFO.getId(), () -> checkinInfo(activityDetailDy, params));
    map.put(
        ActivityNumberEnum.INFOCOLLECTION.getId(),
        () -> infocollectionOrInfoaudit(activityDetailDy, params));
    map.put(
        ActivityNumberEnum.INFOAUDIT.getId(),
        () -> infocollectionOrInfoaudit(activityDetailDy, params));
    map.put(
        ActivityNumberEnum.INDUCTIONINVITATION.getId(),
        () -> inductioninvitation(activityDetailDy, params));
    map.put(ActivityNumberEnum.DATAACCEPTANCE.getId(), () -> dataacceptance(activityDetailDy, params));
    // Activity ids not registered above use defaultMethod, which needs bizBillIdCopy to find the
    // onboarding-specific records.
    map.getOrDefault(
            activityId,
            () -> this.defaultMethod(activityDetailDy, params, bizBillIdCopy))
        .run();

    return SendMessageUtil.buildURL(activityDetailDy, params);
  }

  @Override
  public boolean isHasAuditFlow(DynamicObject bill) {
    // 该单据是否有审批流
    try {
      List<WFFlowElement> auditTaskList = this.getWfFlowElements(bill);
      return !CollectionUtils.isEmpty(auditTaskList);
    } catch (Exception exception) {
      LOG.error("isHasAuditFlow exception ", exception);
      return false;
    }
  }

  /**
   * A null or empty element list from the workflow service is normalized to an empty list before
   * filtering, so callers always get a non-null list.
   */
  private List<WFFlowElement> getWfFlowElements(DynamicObject bill) {
    LOG.info("getWfFlowElements  start");
    List<WFFlowElement> processElements =
        WorkflowServiceHelper.getProcessElements(bill, "submit");
    if (CollectionUtils.isEmpty(processElements)) {
      processElements = Collections.emptyList();
    }
    LOG.info("getWfFlowElements end {}}", processElements.toString());
    return processElements.stream()
        .filter(
            processElement ->
                "YunzhijiaTask".equals(processElement.getType())
                    || "AuditTask".equals(processElement.getType()))
        .collect(Collectors.toList());
  }

  @Override
  public boolean isAuditNodeAllComplete(DynamicObject bill) {
    // 全部审批节点是否执行完成
    try {
      Thread.sleep(3000);
    } catch (InterruptedException exception) {
      LOG.info("isAuditNodeAllComplete exception {}", exception);
    }
    // 获取最新的任务节点信息
    List<String> nodeIds = tobeExecutedNodeIds(bill);
    if (CollectionUtils.isEmpty(nodeIds)) {
      return true;
    }
    // 根据待处理获取实例信息
    Map<String, List<Map<String, Object>>> auditTaskResult = getActInstInfo(bill, nodeIds);
    LOG.info("isAuditNodeAllComplete auditTaskResult {}", auditTaskResult);
    if (CollectionUtils.isEmpty(auditTaskResult)) {
      return false;
    }
    for (Map.Entry<String, List<Map<String, Object>>> auditTask : auditTaskResult.entrySet()) {
      if (CollectionUtils.isEmpty(auditTask.getValue())) {
        return false;
      }
      Map<String, Object> auditTaskMap = auditTask.getValue().get(0);
      LOG.info("isAuditNodeAllComplete auditTaskMap {}", auditTaskMap);
      if (this.isSkipOrAuto(auditTaskMap)) {
        continue;
      }
      if (!this.isComplete(auditTaskMap)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Intersects the nodes that the process window marks as not executed with the audit node ids, so
   * non-audit nodes are ignored. Each record's "executed" value is cast to Boolean and must not be
   * null. With no window records, the empty result is read by the caller as all complete.
   */
  private List<String> tobeExecutedNodeIds(DynamicObject bill) {
    List<WFFlowElement> auditTaskList = this.getWfFlowElements(bill);
    List<String> allNodeIds =
        auditTaskList.stream().map(WFBaseElement::getId).collect(Collectors.toList());
    LOG.info("allAuditNodeAll nodeIds: {}", allNodeIds);
    // 获取流程进度
    List<Map<String, Object>> processWindowRecords =
        WorkflowServiceHelper.getProcessWindowRecords(bill.getString("id"));
    LOG.info("processWindowRecords result: {}", processWindowRecords);
    List<String> todoNodeIds = new ArrayList<>();
    if (HRCollUtil.isNotEmpty(processWindowRecords)) {
      // 待处理的节点
      todoNodeIds =
          processWindowRecords.stream()
              .filter(map -> !((Boolean) map.get("executed")))
              .map(map -> String.valueOf(map.get("nodeId")))
              .collect(Collectors.toList());
      // 过滤
      todoNodeIds = todoNodeIds.stream().filter(allNodeIds::contains).collect(Collectors.toList());
      LOG.info("processWindowRecords todoNodeIds: {}", todoNodeIds);
    }
    return todoNodeIds;
  }

  private Map<String, List<Map<String, Object>>> getActInstInfo(
      DynamicObject bill, List<String> nodeIds) {
    return WorkflowServiceHelper.getActInstInfo(bill.getString("id"), nodeIds, false);
  }

  /**
   * Any non-empty executionType counts as not complete here, because skip and auto types were
   * already accepted by the caller. Otherwise the node is complete only if some comment's
   * resultNumber equals "consent", ignoring case. A commentList that is not a List is treated as
   * empty and so gives false.
   */
  private boolean isComplete(Map<String, Object> auditTaskMap) {
    String executionType =
        auditTaskMap.get("executionType") == null
            ? ""
            : auditTaskMap.get("executionType").toString().toLowerCase(Locale.ROOT);
    if (!StringUtils.isEmpty(executionType)) {
      return false;
    }
    List<Map<String, Object>> commentList = new ArrayList<>();
    if (auditTaskMap.get("commentList") instanceof List){
      commentList = (List<Map<String, Object>>) auditTaskMap.get("commentList");
    }
    List<Map<String, Object>> resultNumbers =
        commentList.stream()
            .filter(
                resultNumber ->
                    "consent"
                        .equalsIgnoreCase(
                            resultNumber.get("resultNumber") == null
                                ? ""
                                : resultNumber.get("resultNumber").toString()))
            .collect(Collectors.toList());
    return !CollectionUtils.isEmpty(resultNumbers);
  }

  /**
   * executionType is lower-cased with Locale.ROOT before matching, so "ByAuto" also counts. A
   * missing type becomes "" and gives false.
   */
  private boolean isSkipOrAuto(Map<String, Object> stringObjectMap) {
    String executionType =
        stringObjectMap.get("executionType") == null
            ? ""
            : stringObjectMap.get("executionType").toString().toLowerCase(Locale.ROOT);
    List<String> strings = Arrays.asList("jump", "skip", "byexpireauto", "byauto");
    return strings.contains(executionType);
  }

  private HashMap<String, String> setMapForParams(
      DynamicObject activityDetailDy, Long bizBillIdCopy) {
    // params for url
    HashMap<String, String> params = new HashMap<>();
    Long activityId = activityDetailDy.getLong("activity.id");
    Map<Long, Runnable> map = new HashMap<>();
    map.put(ActivityNumberEnum.APPOINTMENT.getId(), () -> appointment(activityDetailDy, params));
    map.put(ActivityNumberEnum.CHECKININFO.getId(), () -> checkinInfo(activityDetailDy, params));
    map.put(
        ActivityNumberEnum.INFOCOLLECTION.getId(),
        () -> infocollectionOrInfoaudit(activityDetailDy, params));
    map.put(
        ActivityNumberEnum.INFOAUDIT.getId(),
        () -> infocollectionOrInfoaudit(activityDetailDy, params));
    map.put(
        ActivityNumberEnum.INDUCTIONINVITATION.getId(),
        () -> inductioninvitation(activityDetailDy, params));
    map.put(ActivityNumberEnum.DATAACCEPTANCE.getId(), () -> dataacceptance(activityDetailDy, params));
    map.getOrDefault(
            activityId,
            () -> this.defaultMethod(activityDetailDy, params, bizBillIdCopy))
        .run();
    return params;
  }

  @Override
  public List<Long> findWorkTableOnbrd(String enrollstatus, List<Long> adminorgids) {
    List<QFilter> list = new ArrayList<>();
    QFilter enrollQFilter = new QFilter("enrollstatus", "=", enrollstatus);
    list.add(enrollQFilter);
    if (!CollectionUtils.isEmpty(adminorgids)) {
      list.add(new QFilter("ba_a_manageadminorg", "in", adminorgids));
    }
    list.add(ServiceFactory.getService(IOnbrdWorkTableService.class).getDataPermissionFilter());
    String allOnbrdSelectProperties =
        "id";
    DynamicObject[] dynamicObjects =
        HomCommonRepository.queryDynamicObjects(
            "hom_onbrdinfo",
            allOnbrdSelectProperties,
            list.toArray(new QFilter[0]));
    return Arrays.stream(dynamicObjects)
        .map(dynamicObject -> dynamicObject.getLong("id"))
        .collect(Collectors.toList());
  }

  /**
   * Here the bound id is read as an hom_onbrdbilltpl key. This matches the APPOINTMENT branch of
   * the callback, which keeps the onboarding bill id unless a plugin replaces it. The caption
   * inserts the candidate's name into a localized template.
   */
  private void appointment(DynamicObject activityDetailDy, HashMap<String, String> params) {
    long bindBizBillId = activityDetailDy.getLong("bindbizbillid");
    params.put(FORM_ID, "hom_reservationbody");
    params.put("type", "1");
    params.put("onbrdid", String.valueOf(bindBizBillId));
    params.put(OPERATION_STATUS, OperationStatus.EDIT.name().toLowerCase());
    DynamicObject dynamicObject =
            HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "ba_em_name", bindBizBillId);
    String name = dynamicObject.getString("ba_em_name");
    String tableName =
        String.format(Locale.ROOT, ResManager.loadKDString("入职预约-%s", "ActivityDomainService_0", "hr-hom-business", new Object[0]), name);
    params.put(CAPTION, tableName);
  }

  /**
   * Mirrors appointment with the check-in form and type "2". The bound id is again read as an
   * hom_onbrdbilltpl key.
   */
  private void checkinInfo(DynamicObject activityDetailDy, HashMap<String, String> params) {
    long bindBizBillId = activityDetailDy.getLong("bindbizbillid");
    params.put(FORM_ID, "hom_onbrdcheckinbody");
    params.put("type", "2");
    params.put("onbrdid", String.valueOf(bindBizBillId));
    params.put(OPERATION_STATUS, OperationStatus.EDIT.name().toLowerCase());
    DynamicObject dynamicObject =
            HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "ba_em_name", bindBizBillId);
    String name = dynamicObject.getString("ba_em_name");
    String tableName =
        String.format(Locale.ROOT, ResManager.loadKDString("入职报到-%s", "ActivityDomainService_1", "hr-hom-business", new Object[0]), name);
    params.put(CAPTION, tableName);
  }

  /**
   * The bound id is read as a hom_collect key. For INFOAUDIT, the form comes from the record's
   * approve status page and "approve" is set to "1". For collection, it comes from the collect
   * status page. Both enums must resolve the stored status, or getPageId fails.
   */
  private void infocollectionOrInfoaudit(
      DynamicObject activityDetailDy, HashMap<String, String> params) {
    long bindBizBillId = activityDetailDy.getLong("bindbizbillid");
    DynamicObject dynamicObject =
            HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", bindBizBillId);
    Long activityId = activityDetailDy.getLong("activity.id");
    String candidateName = dynamicObject.getString("onboard.ba_em_name");
    String tableName =
            String.format(Locale.ROOT, ResManager.loadKDString("信息采集-%s", "CollectActivityListPlugin_6", "hr-hom-formplugin", new Object[0]), candidateName);
    String formId;
    if (ActivityNumberEnum.INFOAUDIT.getId().equals(activityId)) {
      formId =
              CollectApproveStatusEnum.valueByStatus(dynamicObject.getString("approvestatus")).getPageId();
      params.put("approve", "1");
      tableName =
              String.format(
                  ResManager.loadKDString("信息审核-%s", "CollectActivityListPlugin_6", "hr-hom-formplugin", new Object[0]), candidateName);
    } else {
      formId =
              CollectManageStatusEnum.valueByStatus(dynamicObject.getString("collectstatus")).getPageId();
    }
    params.put(PK_ID, String.valueOf(bindBizBillId));
    params.put(FORM_ID, formId);
    params.put(CAPTION, tableName);
  }

  /**
   * The bound id is an hom_invitesendbill key and is placed under both pkId and "id". The onbrdid
   * comes from the invitation's linked onboarding bill, not from the entry.
   */
  private void inductioninvitation(
      DynamicObject activityDetailDy, HashMap<String, String> params) {
    long bindBizBillId = activityDetailDy.getLong("bindbizbillid");
    DynamicObject dynamicObject =
            HomCommonRepository.queryDynamicObjectByPk(
                    "hom_invitesendbill", "onbrd,onbrd.ba_em_name", bindBizBillId);
    String name = dynamicObject.getDynamicObject("onbrd").getString("ba_em_name");
    params.put(OPERATION_STATUS, OperationStatus.EDIT.name().toLowerCase());
    params.put(PK_ID, String.valueOf(bindBizBillId));
    params.put(FORM_ID, "hom_invitesendbill");
    params.put(
        CAPTION,
        String.format(ResManager.loadKDString("入职邀约-%s", "OnbrdInviteListPlugin_0", "hr-hom-formplugin", new Object[0]), name));
    params.put("onbrdid", dynamicObject.getString("onbrd.id"));
    params.put("id", String.valueOf(bindBizBillId));
  }

  /**
   * The form follows acceptstatus: "10" gives the in-progress form, "20" the pass form and "30"
   * the fail form. Any other value leaves formId as an empty string.
   */
  private void dataacceptance(DynamicObject activityDetailDy, HashMap<String, String> params) {
    long bindBizBillId = activityDetailDy.getLong("bindbizbillid");
    DynamicObject dyo =
            HomCommonRepository.queryDynamicObjectByPk(
                    "hom_collect", "acceptstatus,onboard.id,onboard.enrollstatus,onboard.ba_em_name,templateresult", bindBizBillId);
    String acceptStatus = dyo.getString("acceptstatus");
    params.put(
        CAPTION,
        MessageFormat.format(
            ResManager.loadKDString("资料验收-{0}", "ACCEPTMANAGE_5", "hr-hom-formplugin", new Object[0]),
            dyo.getString("onboard.ba_em_name")));
    params.put(PK_ID, String.valueOf(bindBizBillId));
    String biilFormId = "";
    if ("10".equals(acceptStatus)) {
      biilFormId = HOM_ACCEPTMANAGEING;
    }
    if ("20".equals(acceptStatus)) {
      biilFormId = HOM_ACCEPTMANAGEPASS;
    }
    if ("30".equals(acceptStatus)) {
      biilFormId = HOM_ACCEPTMANAGEUNPASS;
    }
    params.put(FORM_ID, biilFormId);
  }

  /**
   * The form id is the activity's business object number, or hom_activehandle when none is set.
   * Without an activity info record for this activity and bill, only the form id and activity.id
   * are filled. Otherwise pkId is the id of the page's own bill when one can be found, falling
   * back to the activity info id. The caption and cooperationId are added only when the
   * cooperation record exists.
   */
  private void defaultMethod(
      DynamicObject activityDetailDy, HashMap<String, String> params, Long bizBillIdCopy) {
    QFilter typeFilter = new QFilter("activity.id", "=", activityDetailDy.getLong("activity.id"));
    QFilter onbFilter = new QFilter("onbrdid", "=", bizBillIdCopy);
    String defaultName = "hom_activehandle";
    DynamicObject activeDy = HomCommonRepository.queryDynamicObjectByPk("hrcs_activity", "bizobj", activityDetailDy.getLong("activity.id"));
    if(activeDy != null){
      String activeEntityName = activeDy.getString("bizobj.number");
      if(HRStringUtils.isNotEmpty(activeEntityName)){defaultName = activeEntityName;}
    }
    params.put(FORM_ID, defaultName);
    params.put("activity.id", String.valueOf(activityDetailDy.getLong("activity.id")));
    DynamicObject[] dynamicObjects =
        IActivityCommonInfoService.getInstance().getActivityInfo(new QFilter[] {typeFilter, onbFilter});
    if (dynamicObjects == null || dynamicObjects.length == 0) {
      return;
    }
    long aLong = dynamicObjects[0].getLong("id");

    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(defaultName);
    String onBrdKey = getExtKey(serviceHelper, "hom_onbrdbillbase", "onbrdid");
    //字段有可能不存在
    String activeId = getExtKey(serviceHelper, "hrcs_activity", "activity.id");
    // Both reference fields must resolve before the page's own bill can be looked up by onboarding
    // bill and activity. Otherwise the activity info id is used as pkId.
    if(!HRStringUtils.isEmpty(onBrdKey) && !HRStringUtils.isEmpty(activeId)){
      //正常逻辑
      QFilter onbExtFilter = new QFilter(onBrdKey, "=", bizBillIdCopy);
      // The resolved property holds an hrcs_activity reference, so ".id" filters on the referenced
      // activity's id.
      QFilter activeExtFilter  = new QFilter( activeId + ".id", "=", activityDetailDy.getLong("activity.id"));
      DynamicObject billDy = serviceHelper.loadDynamicObject(new QFilter[] {activeExtFilter, onbExtFilter});
      if (billDy != null) {
        params.put(PK_ID, billDy.getString("id"));
      } else {
        params.put(PK_ID, String.valueOf(aLong));
      }
    }else {
      //异常逻辑
      params.put(PK_ID, String.valueOf(aLong));
      LOG.info("###ActivityDomainService.workflowToDealActivityData_field_not exist:{}", activityDetailDy.getLong("activity.id"));
    }

    DynamicObject onbrdDyObj = ICooperationManageService.getInstance().queryCooperationById("id,onbrdid,activity.name", aLong);
    if (onbrdDyObj != null) {
      String name = onbrdDyObj.getString("onbrdid.ba_em_name");
      String activityName = onbrdDyObj.getString("activity.name");
      params.put(
          CAPTION,
          MessageFormat.format(
              ResManager.loadKDString("{0}-{1}", "ActivityCommonInfoServiceImpl_7", "hr-hom-business", new Object[0]),
              activityName,
              name));
      params.put("cooperationId", String.valueOf(aLong));
    }
  }

  /**
   * Builds an empty object only to read the entity's property list. The first basedata property
   * whose base entity is entityName wins, in property order. Otherwise defaultKey is returned if a
   * property has exactly that name, else null. Example: a field "onbrd" that references
   * hom_onbrdbillbase gives "onbrd".
   */
  private String getExtKey(HRBaseServiceHelper serviceHelper, String entityName, String defaultKey){
    DynamicObject activeBillDy = serviceHelper.generateEmptyDynamicObject();
    DataEntityPropertyCollection properties = activeBillDy.getDataEntityType().getProperties();
    Set<String> fieldSet = properties.stream().map(IMetadata::getName).collect(Collectors.toSet());
    for (IDataEntityProperty property : properties) {
      if(property instanceof BasedataProp){
        if(entityName.equals(((BasedataProp)property).getBaseEntityId())){
          return  property.getName();
        }
      }
    }
    if(fieldSet.contains(defaultKey)) return defaultKey;
    return null;
  }

  /**
   * 以活动实例的第一个办理人身份自动同意处理中的任务
   */
  @Override
  public OperationResult autoConsentTask(Long onBrdId, Long instanceId, ActivityNumberEnum activityNumberEnum) {
    OperationResult operationResult = new OperationResult();
    try{
      Long id = activityNumberEnum.getId();
      IHomToHrcsAppService instance = IHomToHrcsAppService.getInstance();
      LOG.info("autoConsentTask-start onBrdId:{} id:{}", onBrdId, id);
      // The instance is reloaded here, so its activity and status are checked against current data
      // rather than against the caller's copy.
      DynamicObject activityInsDy = instance.getActivityInsById(null, instanceId);
      long activityId = activityInsDy.getLong("activity.id");
      String taskStatus = activityInsDy.getString("taskstatus");
      RequestContext requestContext = RequestContext.getOrCreate();
      // Nothing happens unless the instance belongs to the given activity and is PROCESSING. In
      // that case the empty result created above is returned.
      if(activityId == activityNumberEnum.getId() && ActivityStatusEnum.PROCESSING.getValue().equals(taskStatus)){
        // 事务挂起
        try (TXHandle txHandle = TX.notSupported("batchConsentTask")) {
          DynamicObjectCollection handlers = activityInsDy.getDynamicObjectCollection("handlers");
          if(!handlers.isEmpty()) {
            // Only the first handler's user id is used, with an empty name. RequestContext.set
            // replaces the current thread's context for the consent call, and the original context
            // is restored afterwards.
            long handlerUserId = handlers.get(0).getLong("fbasedataid.id");
            RequestContext originalContext = requestContext;
            requestContext = RequestContextUtils.copyRequestContext(requestContext, handlerUserId + "", "");
            RequestContext.set(requestContext);
            try {
              operationResult = instance.batchConsentTask(Lists.newArrayList(instanceId), handlerUserId, "");
            } finally {
              RequestContext.set(originalContext);
            }
          }
        }
      }
    } catch (Exception exception){
      // Any exception, including one from the lookups, is logged and turned into a failed result
      // instead of being thrown.
      LOG.error("autoConsentTask_end_Exception", exception);
      operationResult.setSuccess(false);
    }
    return operationResult;
  }

}
