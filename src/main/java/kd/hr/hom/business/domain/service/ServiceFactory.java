/*
 * Resolves service implementations from a name in three ways. getService looks up the interface's
 * simple name in a fixed table of implementation class names and obtains the instance from
 * TypesContainer. For names not in the table it falls back to the platform's
 * kd.bos.service.ServiceFactory, and it fails with a localized RuntimeException when neither knows
 * the name. The two getImplService methods instead scan Java ServiceLoader providers of an
 * interface and pick them by the value of their @Service annotation: one returns the provider for
 * a given name, the other returns all of them keyed by that value. The table is filled once in the
 * static initialiser and only read afterwards.
 */
package kd.hr.hom.business.domain.service;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.hom.common.annotation.Service;

/**
 * 服务工厂
 *
 */
public class ServiceFactory<T> {

    /**
     * Maps a lookup key to a fully qualified implementation class name. Keys are the simple names
     * that getService(Class) derives, so an entry's key must match the interface's simple name
     * exactly, without its package. The HashMap is written only during class initialisation.
     */
    private static Map<String, String> serviceMap = new HashMap<>(16);

    static {
        // Adding a service means adding a line here; a key missing from this table is not an
        // error, it only routes the lookup to the platform factory instead.
        serviceMap.put("IShowEmbedPageService", "kd.hr.hom.business.application.service.impl.page.ShowEmbedPageServiceImpl");
        serviceMap.put("IHomToHcfAppService", "kd.hr.hom.business.application.service.impl.hcf.HomToHcfAppServiceImpl");
        serviceMap.put("IHomToHrcsAppService", "kd.hr.hom.business.application.service.impl.hrcs.HomToHrcsAppServiceImpl");
        serviceMap.put("IOnbrdCommonAppService", "kd.hr.hom.business.application.service.impl.onbrd.OnbrdCommonAppServiceImpl");
        serviceMap.put("IPersonFileIntegrateService", "kd.hr.hom.business.application.service.impl.hpfs.PersonFileIntegrateServiceImpl");
        serviceMap.put("IAcceptManageService", "kd.hr.hom.business.domain.service.impl.collect.AcceptManageServiceImpl");
        serviceMap.put("IMobCommonAppService", "kd.hr.hom.business.application.service.impl.mobile.MobMobCommonAppServiceImpl");
        serviceMap.put("IHomToCvpAppService", "kd.hr.hom.business.application.service.impl.cvp.HomToCvpAppServiceImpl");
        serviceMap.put("IOnbrdReservationService", "kd.hr.hom.business.application.service.impl.onbrd.OnbrdReservationServiceImpl");
        serviceMap.put("IHomFaceDetectService", "kd.hr.hom.business.application.service.impl.cvp.HomFaceDetectServiceImpl");
        serviceMap.put("IOnbrdCommonValidator", "kd.hr.hom.business.application.service.impl.rule.OnbrdCommonValidator");
        serviceMap.put("IOnbrdImportCacheService", "kd.hr.hom.business.application.service.impl.rule.OnbrdImportCacheService");
        serviceMap.put("IOnbrdBreakupAppService", "kd.hr.hom.business.application.service.impl.onbrd.OnbrdBreakupAppServiceImpl");
        serviceMap.put("IOnbrdBillService", "kd.hr.hom.business.application.service.impl.tsc.OnbrdBillServiceImpl");
        serviceMap.put("IBreakupOnbrdBillService", "kd.hr.hom.business.application.service.impl.tsc.BreakupOnbrdBillServiceImpl");
        serviceMap.put("IStaffUseService", "kd.hr.hom.business.application.service.impl.staff.StaffUseServiceImpl");
        serviceMap.put("IOnbrdConfirmValidatorService", "kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService");
        serviceMap.put("IOnbrdBillDomainService", "kd.hr.hom.business.domain.service.impl.onbrd.OnbrdBillDomainService");
        serviceMap.put("IOnbrdCheckinDomainService", "kd.hr.hom.business.domain.service.impl.checkin.OnbrdCheckinDomainService");
        serviceMap.put("IHcfDataDomainService", "kd.hr.hom.business.domain.service.impl.hcf.HcfDataDomainService");
        serviceMap.put("IActivityDomainService", "kd.hr.hom.business.domain.service.impl.activity.ActivityDomainService");
        serviceMap.put("ICollectService", "kd.hr.hom.business.domain.service.impl.collect.CollectServiceImpl");
        serviceMap.put("IUploadConfigDomainService", "kd.hr.hom.business.domain.service.impl.base.UploadConfigDomainServiceImpl");
        serviceMap.put("ICollectMatchTemplateService", "kd.hr.hom.business.domain.service.impl.collect.CollectMatchTemplateServiceImpl");
        serviceMap.put("IHomRuleEngineService", "kd.hr.hom.business.domain.service.impl.common.HomRuleEngineServiceImpl");
        serviceMap.put("ISendMessageService", "kd.hr.hom.business.domain.service.impl.common.SendMessageServiceImpl");
        serviceMap.put("IActivityManageService", "kd.hr.hom.business.domain.service.impl.activity.ActivityManageServiceImpl");
        serviceMap.put("IHomDataMutexService", "kd.hr.hom.business.domain.service.impl.common.HomDataMutexServiceImpl");
        serviceMap.put("IBaseDataDomainService", "kd.hr.hom.business.domain.service.impl.common.BaseDataDomainServiceImpl");
        serviceMap.put("ISyncCollectToHcf", "kd.hr.hom.business.domain.service.impl.collect.SyncCollectToHcfImpl");
        serviceMap.put("ICollectApproveLogService", "kd.hr.hom.business.domain.service.impl.collect.CollectApproveLogServiceImpl");
        serviceMap.put("ICollectAiCertLogService", "kd.hr.hom.business.domain.service.impl.collect.CollectAiCertLogServiceImpl");
        serviceMap.put("IOnbrdInviteDomainService", "kd.hr.hom.business.domain.service.impl.invite.OnbrdInviteDomainService");
        serviceMap.put("ICollectGroupStatusService", "kd.hr.hom.business.domain.service.impl.collect.CollectGroupStatusServiceImpl");
        serviceMap.put("ICooperationManageService", "kd.hr.hom.business.domain.service.impl.collect.CooperatonManageServiceImpl");
        serviceMap.put("IActivityCommonInfoService", "kd.hr.hom.business.domain.service.impl.activity.ActivityCommonInfoServiceImpl");
        serviceMap.put("IHbpmDataDomainService", "kd.hr.hom.business.domain.service.impl.hbpm.HbpmDataDomainService");
        serviceMap.put("IHrCertCommonAppService", "kd.hr.hom.business.application.service.impl.hbp.IHrCertCommonAppServiceImpl");
        serviceMap.put("IIntegrateService", "kd.hr.hom.business.domain.service.impl.integrate.IntegrateService");
        serviceMap.put("IHomToHrpiAppService", "kd.hr.hom.business.application.service.impl.hrpi.HomToHrpiAppService");
        serviceMap.put("IHomConfigDomainService", "kd.hr.hom.business.domain.service.impl.base.HomConfigDomainServiceImpl");
        serviceMap.put("IPreOpenFormCheckService", "kd.hr.hom.business.domain.service.impl.common.PreOpenFormCheckServiceImpl");
        serviceMap.put("IHomConfigService", "kd.hr.hom.business.domain.service.impl.common.HomConfigServiceImpl");
        serviceMap.put("ICreateOnbrdBillDomainService", "kd.hr.hom.business.domain.service.impl.tsc.CreateOnbrdBillDomainServiceImpl");
        serviceMap.put("IOnbrdInfoInitService", "kd.hr.hom.business.domain.service.impl.onbrd.OnbrdInfoInitService");
        serviceMap.put("IBreakupOnbrdBillDomainService", "kd.hr.hom.business.domain.service.impl.tsc.BreakupOnbrdBillDomainServiceImpl");
        serviceMap.put("ICollectValidateService", "kd.hr.hom.business.domain.service.impl.collect.CollectValidateServiceImpl");
        serviceMap.put("ICertificatePageService", "kd.hr.hom.business.application.service.impl.page.CertificatePageServiceImpl");
        serviceMap.put("IOnbrdWorkTableService", "kd.hr.hom.business.application.service.impl.onbrd.OnbrdWorkTableServiceImpl");
        serviceMap.put("IOnbrdService", "kd.hr.hom.business.domain.service.impl.onbrd.OnbrdServiceImpl");
        serviceMap.put("IOnbrdConfirmAppService", "kd.hr.hom.business.application.service.impl.onbrd.OnbrdConfirmAppServiceImpl");
        serviceMap.put("IDevParamConfigExternalService", "kd.hr.hom.business.application.service.impl.hpfs.DevParamConfigExternalServiceImpl");
        serviceMap.put("IHrmpExternalService", "kd.hr.hom.business.application.service.impl.hbpm.HrmpExternalServiceImpl");
        serviceMap.put("IQueryVidService", "kd.hr.hom.business.application.service.impl.onbrd.QueryVidServiceImpl");
        serviceMap.put("IHsbsExternalService", "kd.hr.hom.business.application.service.impl.hsbs.HsbsExternalServiceImpl");
        serviceMap.put("IRepealOnbrdConfirmService", "kd.hr.hom.business.application.service.impl.onbrd.RepealOnbrdConfirmServiceImpl");
        serviceMap.put("IHpfsDataDomainService", "kd.hr.hom.business.domain.service.impl.hpfs.HpfsDataDomainService");
        serviceMap.put("IBlackListService", "kd.hr.hom.business.application.service.impl.blacklist.BlackListServiceImpl");
        serviceMap.put("IPreOnBrdService", "kd.hr.hom.business.domain.service.impl.preonbrd.PreOnBrdServiceImpl");
        serviceMap.put("IValidEntryDateService", "kd.hr.hom.business.application.service.impl.onbrd.ValidEntryDateServiceImpl");
        // Strategy entries are keyed by the implementing class's own simple name rather than an
        // interface name. getService(Class) finds them only when given that class or a type with
        // the same simple name, and getService(String) reaches them with the literal key.
        serviceMap.put("BuildApproveFailFormStrategy", "kd.hr.hom.business.application.service.impl.ssc.BuildApproveFailFormStrategy");
        serviceMap.put("BuildApproveRejectFormStrategy", "kd.hr.hom.business.application.service.impl.ssc.BuildApproveRejectFormStrategy");
        serviceMap.put("IOnbrdShareService", "kd.hr.hom.business.application.service.impl.onbrd.OnbrdShareServiceImpl");
        serviceMap.put("OnbrdApproveBtnViewStrategy", "kd.hr.hom.business.application.service.impl.ssc.OnbrdApproveBtnViewStrategy");
        serviceMap.put("OnbrdCollaborateBtnViewStrategy", "kd.hr.hom.business.application.service.impl.ssc.OnbrdCollaborateBtnViewStrategy");
        serviceMap.put("OnbrdCollectBtnViewStrategy", "kd.hr.hom.business.application.service.impl.ssc.OnbrdCollectBtnViewStrategy");
        serviceMap.put("BuildCollMatchTempFormStrategy", "kd.hr.hom.business.application.service.impl.ssc.BuildCollMatchTempFormStrategy");
        serviceMap.put("IBdInfoGroupService", "kd.hr.hom.business.domain.service.impl.base.BdInfoGroupServiceImpl");
        serviceMap.put("IHomInfoOrCollectService", "kd.hr.hom.business.application.service.impl.hom.HomInfoOrCollectServiceImpl");
        serviceMap.put("OnbrdCheckinBtnViewStreategy", "kd.hr.hom.business.application.service.impl.ssc.OnbrdCheckinBtnViewStreategy");
        serviceMap.put("BuildCheckInConfirmFormStrategy", "kd.hr.hom.business.application.service.impl.ssc.BuildCheckInConfirmFormStrategy");
        serviceMap.put("BuildCheckInBreakupFormStrategy", "kd.hr.hom.business.application.service.impl.ssc.BuildCheckInBreakupFormStrategy");
        serviceMap.put("BuildNotCheckInFormStrategy", "kd.hr.hom.business.application.service.impl.ssc.BuildNotCheckInFormStrategy");
        serviceMap.put("OnbrdCheckinValidateStrategy", "kd.hr.hom.business.application.service.impl.ssc.OnbrdCheckinValidateStrategy");
        serviceMap.put("OnbrdInviteBtnViewStrategy", "kd.hr.hom.business.application.service.impl.ssc.OnbrdInviteBtnViewStrategy");
        serviceMap.put("BuildInviteConfirmFormStrategy", "kd.hr.hom.business.application.service.impl.ssc.BuildInviteConfirmFormStrategy");
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        // Only the simple name is used, so two types with equal simple names in different packages
        // resolve to the same entry. The cast is unchecked, so a mismatched table entry surfaces
        // as a ClassCastException where the caller uses the result as T.
        return (T) getService(service.getSimpleName());
    }

    /**
     * The String form also serves keys that are not interface names, such as the strategy class
     * names, and any name the platform factory knows.
     */
    public static Object getService(String serviceName) {
        // The table is consulted first, so an entry here overrides any service the platform would
        // return under the same name.
        String className = serviceMap.get(serviceName);
        if (className == null) {
            // Names absent from the table, for instance an interface not listed above, are passed
            // unchanged to the platform factory; only a null result from there leads to the
            // exception below.
            Object service = kd.bos.service.ServiceFactory.getService(serviceName);
            if (service == null) {
                // The message is loaded through ResManager with key ServiceFactory_0 in the
                // hr-hom-business resource project, and the service name is substituted for %s.
                throw new RuntimeException(String.format(ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "hr-hom-business"), serviceName));
            }
            return service;
        }
        // The instance comes from TypesContainer keyed by the class name, and this path returns
        // TypesContainer's result as is.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

    /**
     * 获取指定类的子类实例，使用spi机制
     *
     * @param clazz 接口class
     * @param name  服务标识，与实现类上Service注解的value比较（忽略大小写）
     * @return 接口实现
     */
    public static <T> T getImplService(Class<T> clazz, String name) {
        T t;
        // 基于spi服务.
        ServiceLoader<T> load = ServiceLoader.load(clazz);
        // ServiceLoader.load uses the thread context class loader and a new loader on each call,
        // so providers are instantiated afresh every time and iterated in the order their
        // META-INF/services entries are found; the first match wins.
        for (T chain : load) {
            Service annotation = chain.getClass().getAnnotation(Service.class);
            // The application-package Service annotation is read as well, so implementations that
            // carry only that annotation type are still found.
            kd.hr.hom.business.application.service.common.Service annotationDeprecated = chain.getClass()
                    .getAnnotation(kd.hr.hom.business.application.service.common.Service.class);
            // The SDK annotation takes precedence: when it is present, its value alone decides,
            // and the older annotation on the same class is not consulted even if the SDK value
            // does not match.
            if (!HRObjectUtils.isEmpty(annotation)) {
                String value = annotation.value();
                // Matching ignores case, so name onbrd matches value Onbrd. Because name is the
                // receiver of the call, it must be non-null once an annotated provider is reached.
                if (name.equalsIgnoreCase(value)) {
                    t = chain;
                    return t;
                }
            } else if (!HRObjectUtils.isEmpty(annotationDeprecated)) {
                // 兼容旧版 @Service 注解
                String value = annotationDeprecated.value();
                if (name.equalsIgnoreCase(value)) {
                    t = chain;
                    return t;
                }
            }
        }
        // Reached when no provider carries a matching value, including when the interface has no
        // providers at all, so callers must handle null.
        return null;
    }

    public static <T> Map<String, T> getImplService(Class<T> clazz) {
        Map<String , T> result = new HashMap<>();
        ServiceLoader<T> load = ServiceLoader.load(clazz);
        for (T chain : load) {
            Service annotation = chain.getClass().getAnnotation(Service.class);
            if (!HRObjectUtils.isEmpty(annotation)) {
                String value = annotation.value();
                // The annotation value is used as the key as written, without case folding, so
                // when two providers share a value the one iterated last is kept.
                result.put(value, chain);
            }
        }
        // The result is an empty map, never null, when no annotated provider exists.
        return result;
    }
}
