/*
 * Declares locking of 入转调 records through a transaction-state table. A lock is identified by an
 * entity or bill identifier, the locked record's key and a state filter taken from the 入转调 enum.
 * Single-record calls return a boolean, while batchRequire and batchRelease return a Map<Long,
 * Boolean> per record id, so a partly successful batch is reported id by id. The second
 * batchRequire overload adds an isWpc flag for workbench callers. requireLock also takes the
 * calling form view, a flag for whether to show a prompt, and a token key.
 */
package kd.hr.hom.business.domain.service.common;

import java.util.Collection;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 使用入转调事务状态表进行锁操作
 */
public interface IHomDataMutexService {
    /**
     * Resolves the implementation through ServiceFactory.getService using this interface's class.
     */
    static IHomDataMutexService getInstance() {
        return ServiceFactory.getService(IHomDataMutexService.class);
    }

    /**
     * 是否能够释放锁
     *
     * @param mutexCode   锁编码
     * @param lockObject  被锁的数据主键
     * @param stateFilter 入转调枚举对应的锁标识
     * @return 刷新是否成功
     */
    boolean release(String mutexCode, String lockObject, String stateFilter);

    /**
     * 一次性获取多个数据行的锁
     *
     * @param homObjIds   入转调对象ID集合
     * @param homObj      入转调单据标识
     * @param stateFilter 入转调枚举过滤状态
     * @return 入转调业务数据的锁状态
     */
    Map<Long, Boolean> batchRequire(Collection<Long> homObjIds, String homObj, String stateFilter);

    /**
     * 入职办理-一次性获取多个数据行的锁-兼容工作台
     *
     * @param homObjIds   入转调对象ID集合
     * @param pageId      入转调单据标识
     * @param stateFilter 入转调枚举过滤状态
     * @param isWpc       是否使用数据的锁
     * @return 入转调业务数据的锁状态
     */
    Map<Long, Boolean> batchRequire(Collection<Long> homObjIds, String pageId, String stateFilter, boolean isWpc);

    /**
     * 一次性统一解锁
     *
     * @param ids 入转调对象ID集合
     * @param stateFilter 入转调枚举过滤状态
     * @return 入转调业务数据的锁状态
     */
    Map<Long, Boolean> batchRelease(Collection<Long> ids, String billNumber, String stateFilter);

    /**
     * 是否能够获取锁
     *
     * @param entityName 入转调对象
     * @param lockObjKey 被锁的数据主键
     * @param formView   调用页面的实体
     * @param bizType    入转调枚举过滤状态
     * @param isCheck    是否提示
     * @return 刷新是否成功
     */
    boolean requireLock(String entityName, String lockObjKey, IFormView formView, String bizType, boolean isCheck, String tokenKey);
}
