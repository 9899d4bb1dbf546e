/*
 * Reads one display-group configuration record of hom_peronbrdinfoconf by id, always with the
 * fixed field list below, through a shared static helper; callers reach it through the eagerly
 * created singleton returned by getInstance.
 */
package kd.hr.hom.business.domain.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <h1> 入职信息填写时信息的显示分组 </h1>
 */
public class OnbrdInfoConfigRepository {
    private static final HRBaseServiceHelper HOM_PERONBRDINFOCONF_HELPER = new HRBaseServiceHelper("hom_peronbrdinfoconf");
    private static  final OnbrdInfoConfigRepository instance = new OnbrdInfoConfigRepository();
    public static OnbrdInfoConfigRepository getInstance(){
        return instance;
    }

    // 查询的字段
    private static final String selectProperties = "obj,viewinfo, editinfo,showinfo," +
            "ismul,index,showcols,showflex,showtype";


    /**
     * Returns whatever queryOne yields for a single id equality filter.
     */
    public DynamicObject getConfigsById(Long id) {
        return HOM_PERONBRDINFOCONF_HELPER.queryOne(selectProperties, new QFilter("id", "=", id).toArray());
    }

}
