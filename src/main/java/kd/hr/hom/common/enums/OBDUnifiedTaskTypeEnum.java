/*
 * Task types of the module for the HR task executor: the constant is passed as the task type of
 * HRThreadExecutorService.execute, which takes any enum and names the pool after the constant.
 */
package kd.hr.hom.common.enums;

/**
 * 入职统一任务类型
 */
public enum OBDUnifiedTaskTypeEnum {

    /**
     * 入职流程触发等异步任务线程池
     */
    HR_CERTUPDATETHREADPOOL;
}
