/*
 * Repository for hom_preonbrdbasebill, exposed as an eager singleton that is itself an
 * HRBaseServiceHelper for that entity. Its overridden queryOne delegates to a second static helper
 * on the same entity, and update bypasses the helper and saves through SaveServiceHelper.
 */
package kd.hr.hom.business.domain.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 前置入职档案Repository
 *
 */
public class PreOnBrdBillRepository extends HRBaseServiceHelper {

    private static final PreOnBrdBillRepository instance = new PreOnBrdBillRepository("hom_preonbrdbasebill");

    public static PreOnBrdBillRepository getInstance() {
        return instance;
    }

    private PreOnBrdBillRepository(String entityName) {
        super(entityName);
    }

    /**
     * Initialised after instance, which does no harm because the constructor never reads it; it is
     * only used once static initialisation has finished.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hom_preonbrdbasebill");


    @Override
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return SERVICE_HELPER.queryOne(selectProperties,pk);
    }


    @Override
    public Object[] update(DynamicObject[] preBills){
        return SaveServiceHelper.save(preBills);
    }

}
