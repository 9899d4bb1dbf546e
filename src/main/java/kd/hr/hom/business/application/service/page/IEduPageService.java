package kd.hr.hom.business.application.service.page;

/**
 * 现仅用于面试反馈页面处理学校性质逻辑
 */
public interface IEduPageService {

    /**
     * 面试获取学校性质如果是手动输入表头信息的 将变量名转为ID
     * @param educationNumber
     */
    public String educationNumberToId(String educationNumber);
}
