/*
 * Base of the strategies that tell a shared onboarding page which action buttons to show for an
 * activity. A subclass picks the buttons from the activity's state and hands them, with the form
 * the page opens, to buildResultData. Every button is a map of its control key, the operation it
 * runs and its caption; close and submit are common to several activities.
 */
package kd.hr.hom.business.domain.service.ssc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 构建挂件按钮展示信息抽象类
 */
public abstract class AbstractBuildButtonViewService {

    /**
     * Keys of one button map.
     */
    private static final String KEY = "key";
    private static final String OPERATION_KEY = "operationKey";
    private static final String CAPTION = "caption";

    /**
     * Keys of the result map.
     */
    private static final String ACTIVITY_ID = "activityId";
    private static final String BUTTONS = "buttons";
    private static final String PAGE_ID = "pageId";

    /**
     * 构建按钮展示信息
     *
     * @param activityId 活动id
     * @return 按钮展示信息
     */
    public abstract Map<String, Object> buildButtonViewInfo(Long activityId);

    /**
     * 构建按钮
     *
     * @param key     按钮标识
     * @param opKey   操作标识
     * @param caption 按钮名称
     * @return 按钮信息
     */
    public Map<String, String> buildButtonInfo(String key, String opKey, String caption) {
        Map<String, String> button = new HashMap<>(4);
        button.put(KEY, key);
        button.put(OPERATION_KEY, opKey);
        button.put(CAPTION, caption);
        return button;
    }

    /**
     * 关闭按钮
     */
    public Map<String, String> buildCommonCloseButton() {
        return buildButtonInfo("close", "close",
                ResManager.loadKDString("关闭", "AbstractBuildButtonViewService_0", "hr-hom-business", new Object[0]));
    }

    /**
     * 提交按钮，与信息采集待提交时的提交按钮相同
     */
    public Map<String, String> buildCommonSubmitButton() {
        return buildButtonInfo("submit", "donothing_submit",
                ResManager.loadKDString("提交", "AbstractBuildButtonViewService_1", "hr-hom-business", new Object[0]));
    }

    /**
     * 组装返回数据
     *
     * @param activityId 活动id
     * @param buttons    按钮，按展示顺序
     * @param pageId     打开的页面标识
     * @return 按钮展示信息
     */
    public Map<String, Object> buildResultData(Long activityId, List<Map<String, String>> buttons, String pageId) {
        Map<String, Object> result = new HashMap<>(4);
        result.put(ACTIVITY_ID, activityId);
        result.put(BUTTONS, buttons);
        result.put(PAGE_ID, pageId);
        return result;
    }
}
