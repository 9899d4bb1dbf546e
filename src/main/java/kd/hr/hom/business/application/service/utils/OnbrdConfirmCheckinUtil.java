/*
 * Builds the ordered column-header lists for two spreadsheet exports of onboarding confirmation.
 * Each entry pairs a row-data key with a localized caption. One list carries the pre-check outcome
 * (whether a candidate can be confirmed and why not). The other carries the per-person operation
 * result (warning, success, failure reason). List order is column order, so inserting a header in
 * the middle shifts every later column.
 */
package kd.hr.hom.business.application.service.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

public class OnbrdConfirmCheckinUtil {
    /**
     * Header for the confirmation pre-check export: name, candidate number, employee number,
     * effective date, eligibility, then whether confirmation is possible and the reason it is not.
     * The last two keys are the same strings as the public constants below, so filling rows
     * through those constants keeps cells aligned with these headers.
     */
    public static List<HRExportHeadObject> getHeadDataListWithConfirmCount() {
        List<HRExportHeadObject> headdatalist = new ArrayList(6);
        headdatalist.add(new HRExportHeadObject("ba_em_name", ResManager.loadKDString("姓名", "OnbrdConfirmPlugin_7", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("candidatenumber", ResManager.loadKDString("候选人编号", "OnbrdConfirmPlugin_8", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("ba_em_empnumber", ResManager.loadKDString("工号", "OnbrdConfirmPlugin_9", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("b_effectivedate", ResManager.loadKDString("入职日期", "OnbrdConfirmPlugin_10", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("iseligibleonboard", ResManager.loadKDString("是否满足入职条件", "OnbrdConfirmPlugin_11", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("ifCanDoConfirm", ResManager.loadKDString("能否进行确认入职", "OnbrdConfirmPlugin_12", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("canNotConfirmReason", ResManager.loadKDString("不能确认入职原因", "OnbrdConfirmPlugin_13", "hr-hom-formplugin", new Object[0])));
        return headdatalist;
    }

    /**
     * Header for the result export after the operation. It identifies the person by resume number
     * and certificate type and number rather than candidate number. It ends with the warning,
     * success flag and failure reason columns.
     */
    public static List<HRExportHeadObject> getHeadDataListWithOpResult() {
        List<HRExportHeadObject> headdatalist = new ArrayList(8);
        headdatalist.add(new HRExportHeadObject("ba_em_name", ResManager.loadKDString("姓名", "OnbrdConfirmPlugin_19", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("resumeno", ResManager.loadKDString("简历编号", "OnbrdConfirmPlugin_20", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("ba_em_empnumber", ResManager.loadKDString("工号", "OnbrdConfirmPlugin_21", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("certificatetype.name", ResManager.loadKDString("证件类型", "OnbrdConfirmPlugin_22", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("certificatenumber", ResManager.loadKDString("证件号码", "OnbrdConfirmPlugin_23", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("b_effectivedate", ResManager.loadKDString("入职日期", "OnbrdConfirmPlugin_24", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("warnMessage", ResManager.loadKDString("入职异常信息", "OnbrdConfirmPlugin_25", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("isSuccess", ResManager.loadKDString("入职是否成功", "OnbrdConfirmPlugin_26", "hr-hom-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("failReason", ResManager.loadKDString("入职失败原因", "OnbrdConfirmPlugin_27", "hr-hom-formplugin", new Object[0])));
        return headdatalist;
    }

    /**
     * Row-map key for the can-confirm cell; it must stay equal to the key used in the confirmation
     * header list.
     */
    public static final String EXCEL_FIELD_IFCANDOCONFIRM = "ifCanDoConfirm";
    public static final String EXCEL_FIELD_CANNOTCONFIRMREASON = "canNotConfirmReason";
}
