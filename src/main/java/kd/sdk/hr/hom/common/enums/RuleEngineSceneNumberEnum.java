/*
 * Rule-engine scenes of the module: message templates for collection, audit, reservation,
 * confirmation, termination, transfer, check-in and welcome notices, the login configuration,
 * the re-hire checks, the collect template, the welcome letter and the guidance scheme. The scene
 * number passed to the rule engine is the constant's name.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 规则引擎场景
 */
public enum RuleEngineSceneNumberEnum {

    /**
     * 信息采集通知
     */
    COLLECT_NOTICE_MESSAGE("COLLECT_NOTICE_MESSAGE"),

    /**
     * 信息采集任务通知
     */
    COLLECT_TASK_NOTICE_MESSAGE("COLLECT_TASK_NOTICE_MESSAGE"),

    /**
     * 资料审核通过
     */
    COLLECT_APPROVE_PASS("COLLECT_APPROVE_PASS"),

    /**
     * 资料审核不通过
     */
    COLLECT_APPROVE_FAIL("COLLECT_APPROVE_FAIL"),

    /**
     * 资料审核驳回
     */
    COLLECT_APPROVE_REJECT("COLLECT_APPROVE_REJECT"),

    /**
     * 入职预约通知
     */
    NOTICE_APPOINTMENT("NOTICE_APPOINTMENT"),

    /**
     * 确认入职通知
     */
    NOTICE_CONFIRM("NOTICE_CONFIRM"),

    /**
     * 终止入职通知
     */
    NOTICE_TERMINATION("NOTICE_TERMINATION"),

    /**
     * 活动转交通知-管理员
     */
    MANAGE_NOTICE_TRANSFER("MANAGE_NOTICE_TRANSFER"),

    /**
     * 活动转交通知-办理人
     */
    DO_NOTICE_TRANSFER("DO_NOTICE_TRANSFER"),

    /**
     * 待办活动通知
     */
    UNDO_NOTICE("UNDO_NOTICE"),

    /**
     * 报到成功通知
     */
    HOMSCE_CHECK_PASS_MESSAGE("HOMSCE_CHECK_PASS_MESSAGE"),

    /**
     * 报到失败通知
     */
    HOMSCE_CHECK_FAIL_MESSAGE("HOMSCE_CHECK_FAIL_MESSAGE"),

    /**
     * 直属上级通知
     */
    HOMSCE_LEADER_MESSAGE("HOMSCE_LEADER_MESSAGE"),

    /**
     * 入职负责人通知
     */
    HOMSCE_RESPONSIBLE_MESSAGE("HOMSCE_RESPONSIBLE_MESSAGE"),

    /**
     * 导师通知
     */
    HOMSCE_TEACHER_MESSAGE("HOMSCE_TEACHER_MESSAGE"),

    /**
     * 入职邀约消息
     */
    HOMSCE_WELCOME_MESSAGE("HOMSCE_WELCOME_MESSAGE"),

    /**
     * 登录配置
     */
    HOMSCE_LOGIN_CONGIF("HOMSCE_LOGIN_CONGIF"),

    /**
     * 再入职校验
     */
    HOMSCE_REBOARD_EXAMINE("HOMSCE_REBOARD_EXAMINE"),

    /**
     * 再入职规则
     */
    HOMSCE_REBOARD_SUCCEED("HOMSCE_REBOARD_SUCCEED"),

    /**
     * 登录提醒消息
     */
    LOGIN_REMIND_MESSAGE("LOGIN_REMIND_MESSAGE"),

    /**
     * 信息采集模板
     */
    RULE_COLLECT_TEMPLATE("RULE_COLLECT_TEMPLATE"),

    /**
     * 欢迎信模板
     */
    WELCOME_LETTER_TPL("WELCOME_LETTER_TPL"),

    /**
     * 入职指引方案
     */
    GUIDANCE_SCHEME("GUIDANCE_SCHEME");

    private final String sceneNumber;

    RuleEngineSceneNumberEnum(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }
}
