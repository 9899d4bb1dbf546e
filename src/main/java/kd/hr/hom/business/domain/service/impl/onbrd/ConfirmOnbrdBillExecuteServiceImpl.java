/*
 * Confirms an onboarding and is registered under the "confirm" key. validateOnbrdBill delegates to
 * checkConfirm, which runs four checks into one result map: license count, base rules, duplicate
 * person and staffing. A later failure overwrites an earlier reason. executeOnbrdBill runs the
 * submiteffect operation on hom_personwaitonbrd for the single bill and reads the outcome back
 * from the operation's custom data.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.StringUtils;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.common.Service;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdConfirmAppService;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.staff.IStaffUseService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillExecuteService;

/**
 * @description: 确认入职服务实现类
 */
@Service(value = "confirm")
public class ConfirmOnbrdBillExecuteServiceImpl implements IOnbrdBillExecuteService {
    private static final Log LOG = LogFactory.getLog(ConfirmOnbrdBillExecuteServiceImpl.class);

    @Override
    public Tuple<Boolean, String> validateOnbrdBill(DynamicObject onbrdBill) {
        // checkConfirm提交校验
        return checkConfirm(onbrdBill);
    }

    @Override
    public Tuple<Boolean, String> executeOnbrdBill(DynamicObject onbrdBill, String remark) {
        // 执行提交
        List<Map<String, Object>> operationResultList = new ArrayList<>();
        // The options tag the call as the confirm check-in button and ask for rights and
        // data-permission checks to be skipped.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("operate_key", "btn_confirmcheckin");
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult opResult = operationService.localInvokeOperation("submiteffect", "hom_personwaitonbrd",
                new DynamicObject[]{onbrdBill}, operateOption);

        if (!opResult.isSuccess()) {
            String failOperation = ResManager.loadKDString("操作失败", "OnbrdConfirmPlugin_15", "hr-hom-formplugin", new Object[0]);
            return Tuple.create(Boolean.FALSE, failOperation);
        }
        Map<String, String> customData = opResult.getCustomData();
        // The outcome list arrives Base64-serialized under "operation_result". When it is absent,
        // the list stays empty and the method falls through to success.
        if (customData != null && customData.get("operation_result") != null) {
            operationResultList = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(customData.get("operation_result"));
        }
        // 只取第一条操作结果
        for (Map<String, Object> operationResult : operationResultList) {
            if (Boolean.parseBoolean(operationResult.get("isSuccess").toString())) {
                return Tuple.create(Boolean.TRUE, "");
            } else {
                String failOperation = ResManager.loadKDString("操作失败", "OnbrdConfirmPlugin_15", "hr-hom-formplugin", new Object[0]);
                return Tuple.create(Boolean.FALSE, failOperation);
            }
        }
        // No custom data or an empty outcome list is treated as success.
        return Tuple.create(Boolean.TRUE, "");
    }

    /**
     * checkConfirm校验
     */
    private Tuple<Boolean, String> checkConfirm(DynamicObject onbrdBill) {
        // 校验许可数
        Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46", "hom_onbrdpersonlist", 1);
        LOG.info("###checkConfirm.HRCertCommonHelper.verifyCertCount: {}", verifyResult);
        String verifyCertInfoType = verifyResult.get("infoType");
        String verifyCertMessage = verifyResult.get("message");
        // The feedback map from the confirm service is reused as the accumulator. isSuccess and
        // failReason are reset to a passing state before any check writes to them.
        Map<String, Object> resultMap = ServiceFactory.getService(IOnbrdConfirmAppService.class).getPersonInfoFeedbackMap(onbrdBill);
        resultMap.put("isSuccess", Boolean.TRUE);
        resultMap.put("failReason", "");
        if (HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType)) {
            resultMap.put("failReason", verifyCertMessage);
            resultMap.put("isSuccess", Boolean.FALSE);
        }
        //获取基础校验错误集合
        Map<Long, String> baseCheckResultMap = IOnbrdConfirmValidatorService.getInstance().checkEnableForDoComfirm(new DynamicObject[]{onbrdBill}, null);
        // Each non-empty message overwrites failReason, so only the last failure found is
        // reported. For example, a license failure followed by a duplicate person reports only the
        // duplicate.
        baseCheckResultMap.forEach((onbrdId, errMsg) -> {
            if (HRStringUtils.isNotEmpty(errMsg)) {
                resultMap.put("failReason", errMsg);
                resultMap.put("isSuccess", Boolean.FALSE);
            }
        });
        //校验人员是否已存在
        Map<Long, String> checkPersonResult = IOnbrdCommonAppService.getInstance().checkPersonIfExisted(new DynamicObject[]{onbrdBill});
        checkPersonResult.forEach((onbrdId, fieldNames) -> {
            if (StringUtils.isNotEmpty(fieldNames)) {
                // The exact "person interface returned no result" text becomes a service-error
                // message. Any other non-empty value is treated as the duplicated field names and
                // formatted into the duplicate message.
                if (HRStringUtils.equals(ResManager.loadKDString("人员接口未返回查询结果。", "OnbrdConfirmAppServiceImpl_7", "hr-hom-business", new Object[0]), fieldNames)) {
                    resultMap.put("failReason", ResManager.loadKDString("接口服务异常，无法校验人员唯一性。", "OnbrdConfirmAppServiceImpl_8", "hr-hom-business", new Object[0]));
                } else {
                    resultMap.put("failReason", String.format(ResManager.loadKDString("当前操作数据的“%s”与在职员工存在信息重复，请修改。", "OnbrdConfirmValidatorService_35", "hr-hom-business", new Object[0]), fieldNames));
                }
                resultMap.put("isSuccess", Boolean.FALSE);
            }
        });

        //校验编制占用
        Map<Long, Optional<String>> validateStaffUseMap = IStaffUseService.getInstance().validateStaffUse(Collections.singletonList(onbrdBill.getLong("id")), "UPDATE");
        validateStaffUseMap.forEach((onbrdId, validateStaffUseResult) -> {
            // A staffing message fails the bill only when the current user id is not -1 and the
            // Optional is non-null and holds a value.
            if (RequestContext.getOrCreate().getCurrUserId() != -1L
                    && Optional.ofNullable(validateStaffUseResult).isPresent() && validateStaffUseResult.isPresent()) {
                resultMap.put("failReason", validateStaffUseResult.get());
                resultMap.put("isSuccess", Boolean.FALSE);
            }
        });
        // An empty failReason is returned as "", so success always comes back with an empty
        // message.
        String errorMsg = HRObjectUtils.isEmpty(resultMap.get("failReason")) ? "" : resultMap.get("failReason").toString();
        return Tuple.create((Boolean) resultMap.get("isSuccess"), errorMsg);
    }
}
