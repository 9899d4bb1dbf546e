/*
 * Processes imported candidate contact rows. After the inherited base checks, locationCodeSplicing
 * runs on emrgphone, then every non-empty phone not starting with "+" is rewritten in place with
 * the area code for the request language's country.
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
* 功能：联系人导入校验
* 场景：候选人联系人信息导入，多行导入的一般校验入口
* @see HcfMultiRowCommonValidator
*/
public class HcfContactValidator extends HcfMultiRowCommonValidator {
    /**
     * The order is fixed: base checks, then locationCodeSplicing on emrgphone, then the area-code
     * prefixing. So the prefixing sees the value left by locationCodeSplicing.
     */
    @Override
    protected void validateCustom(List<ImportBillData> billDataList, ImportLog importLog) {
        // 基础校验（标准字段及基础资料校验）
        super.validateCustom(billDataList, importLog);
        locationCodeSplicing(billDataList, importLog, "emrgphone");
        validateDataFormat(billDataList, importLog);
    }

    // 校验数据业务规则
    private void validateDataFormat(List<ImportBillData> billDataList, ImportLog importLog) {
        //国际化 电话区号设置
        Map<String, String> getCountryToAreaCode = IBaseDataDomainService.getInstance().getCountriesAreacode();
        // The area code is looked up once for the batch, keyed by the country of the current
        // request's language locale.
        String areaCode = getCountryToAreaCode.get(RequestContext.get().getLang().getLocale().getCountry());

        for(ImportBillData billData:billDataList){
            //校验电话以 +带区号 开头，未带区号增加默认区号字符串
            DynamicObject contactFromExcel = getOpEntity(billData);
            if(contactFromExcel==null){
                continue;
            }
            //电话判断
            String phone = contactFromExcel.getString("emrgphone");
            // The row is changed in place and no error is logged. For example, with area code A,
            // the phone "555" becomes "A-555", and a value like "+1-555" is left as is.
            if(areaCode != null && HRStringUtils.isNotEmpty(phone) && !phone.startsWith("+")){
                phone = new StringBuilder(areaCode).append("-").append(phone).toString();
                contactFromExcel.set("emrgphone",phone);
            }
        }
    }
}
