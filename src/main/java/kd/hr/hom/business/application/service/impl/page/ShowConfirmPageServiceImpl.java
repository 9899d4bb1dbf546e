/*
 * Builds, without opening it, the show parameter for the hom_confirm page as a modal in the
 * _submaintab_ target, captioned with the export file name. getCommon packs the person, unit,
 * operation and condition strings, the file name, and the export rows with their headers into
 * custom parameters. getConfirmPage adds isjump set to false and the caller's parameters object.
 * The caller is responsible for showing the returned parameter.
 */
package kd.hr.hom.business.application.service.impl.page;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hom.business.application.service.page.IShowConfirmPageService;

public class ShowConfirmPageServiceImpl implements IShowConfirmPageService {

    @Override
    public FormShowParameter getConfirmPage(String allPerson, String fitPerson, String noFitPerson, String unit,
            String operation, String fitOperation, String fitCondition, String noFitCondition, String excelName,
            List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, Object parameters) {

        FormShowParameter formShowParameter =
                getCommon(allPerson, fitPerson, noFitPerson, unit, operation, fitOperation,
                        fitCondition, noFitCondition, excelName, exportDataList, headDataList);
        // isjump and parameters are the only values getConfirmPage adds on top of getCommon;
        // parameters is stored as given.
        formShowParameter.setCustomParam("isjump", Boolean.FALSE);
        formShowParameter.setCustomParam("parameters", parameters);

        return formShowParameter;
    }

    private static FormShowParameter getCommon(String allPerson, String fitPerson, String noFitPerson, String unit,
            String operation, String fitOperation, String fitCondition, String noFitCondition, String excelName,
            List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        formShowParameter.setFormId("hom_confirm");
        // excelName is used both as the caption and as the excelname custom parameter.
        formShowParameter.setCaption(excelName);

        formShowParameter.setCustomParam("allperson", allPerson);
        formShowParameter.setCustomParam("fitperson", fitPerson);
        formShowParameter.setCustomParam("nofitperson", noFitPerson);
        formShowParameter.setCustomParam("unit", unit);
        formShowParameter.setCustomParam("operation", operation);
        formShowParameter.setCustomParam("fitoperation", fitOperation);
        formShowParameter.setCustomParam("fitCondition", fitCondition);
        formShowParameter.setCustomParam("noFitCondition", noFitCondition);
        formShowParameter.setCustomParam("excelname", excelName);
        // The export rows and their header objects travel as custom parameters alongside the plain
        // strings.
        formShowParameter.setCustomParam("exportdatalist", exportDataList);
        formShowParameter.setCustomParam("headdatalist", headDataList);
        return formShowParameter;
    }

}
