/*
 * Declares matching an information-collection template to a collect activity of an onboarding
 * bill; true when an enabled template was bound.
 */
package kd.hr.hom.business.domain.service.collect;

public interface ICollectMatchTemplateService {

    /**
     * 匹配采集模板
     *
     * @param onboardId  入职申请id
     * @param activityId 采集活动id
     * @return 是否匹配到启用的模板
     */
    boolean matchCollectTemplate(Long onboardId, Long activityId);
}
