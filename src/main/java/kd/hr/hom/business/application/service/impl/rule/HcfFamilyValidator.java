/*
 * Processes imported family-member rows. After the inherited base checks, locationCodeSplicing
 * runs on mobilephone, then every non-empty mobilephone not starting with "+" is rewritten in
 * place with the area code for the request language's country.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

/**
* 功能：家庭成员导入校验规则
* 场景：家庭成员信息导入校验
* @see HcfMultiRowCommonValidator
*/
public class HcfFamilyValidator extends HcfMultiRowCommonValidator {
    /**
     * The order is fixed: base checks, then locationCodeSplicing on mobilephone, then area-code
     * prefixing on the value it leaves.
     */
    @Override
    protected void validateCustom(List<ImportBillData> billDataList, ImportLog importLog) {
        // 基础校验（标准字段及基础资料校验）
        super.validateCustom(billDataList, importLog);

        locationCodeSplicing(billDataList, importLog, "mobilephone");
        validateDataFormat(billDataList, importLog);
    }

    /**
     * This method changes data rather than checking it. It never writes to importLog.
     */
    private void validateDataFormat(List<ImportBillData> billDataList, ImportLog importLog) {
        //国际化 电话区号设置
        Map<String, String> getCountryToAreaCode = IBaseDataDomainService.getInstance().getCountriesAreacode();
        // The area code is looked up once for the batch, keyed by the country of the current
        // request's language locale.
        String areaCode = getCountryToAreaCode.get(RequestContext.get().getLang().getLocale().getCountry());

        for (ImportBillData billData : billDataList) {
            //校验电话以 +带区号 开头，未带区号增加默认区号字符串
            DynamicObject familyInfoFromExcel = getOpEntity(billData);
            if (familyInfoFromExcel == null) {
                continue;
            }
            //电话判断
            String phone = familyInfoFromExcel.getString("mobilephone");
            // For example, with area code A, the phone "555" becomes "A-555". Empty values and
            // values already starting with "+" are left unchanged.
            if (areaCode != null && HRStringUtils.isNotEmpty(phone) && !phone.startsWith("+")) {
                phone = new StringBuilder(areaCode).append("-").append(phone).toString();
                familyInfoFromExcel.set("mobilephone", phone);
            }
        }
    }
}
