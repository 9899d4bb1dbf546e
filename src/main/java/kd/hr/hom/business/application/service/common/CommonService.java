/*
 * Page-level locking for onboarding bills that are opened by several child pages. Acquiring takes
 * a mutex through IHomDataMutexService, then records in an app cache, per bill id, a JSON object
 * mapping each child page number to its lock time, plus a release key built from user id and page
 * id. Releasing removes the caller's child page entry. The cache entries and the mutex are dropped
 * only when no other child page remains. Acquire and release must use the same cacheKey for this
 * bookkeeping to match.
 */
package kd.hr.hom.business.application.service.common;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

public class CommonService {

    private static final Log LOG = LogFactory.getLog(CommonService.class);

    public static final String KEY_DATAMUTEX_ACTIVITY = "KEY_DATAMUTEX_ACTIVITY";
    /**
     * Records which user first took the lock on a bill; set when the bill's cache entry is created
     * and removed on full release.
     */
    private static final String KEY_DATAMUTEX_USERID = "hom:DataMutex:userId";
    /**
     * JSON key holding the release key, the current user id followed by the page id, that a
     * releasing caller must match.
     */
    private static final String KEY_DATAMUTEX_RELEASE = "pageId:userId";

    //入职单据锁定页面
    public static boolean tryRequireLockWithOnbrdBill(Long dataId,String opKey,String cacheKey,IFormView formView,String childPageNum){

        // A null or zero id never takes a lock.
        if(dataId==null||dataId==0L){
            return false;
        }
        boolean flag = IHomDataMutexService.getInstance().requireLock(dataId.toString(),childPageNum,formView,
                opKey, true, "1");
        if(flag){
            IHRAppCache cache = HRAppCache.get(cacheKey);

            JSONObject jsonObject =  cache.get(dataId.toString(),JSONObject.class);
            // A new or empty entry means this is the first child page to lock the bill, so the
            // owning user id is recorded too.
            if(jsonObject==null||jsonObject.isEmpty()){
                jsonObject = new JSONObject();
                IHRAppCache userIdCache = HRAppCache.get(KEY_DATAMUTEX_USERID);
                userIdCache.put(dataId.toString(),RequestContext.get().getCurrUserId());

            }
            jsonObject.put(childPageNum,System.currentTimeMillis());
            // Every acquire overwrites the release key, so it always reflects the latest caller's
            // user and page.
            String releasekey = RequestContext.get().getCurrUserId()+formView.getPageId();
            jsonObject.put(KEY_DATAMUTEX_RELEASE,releasekey);
            cache.put(dataId.toString(),jsonObject);
            LOG.info("childPageNum :{} Require_lock_cache_childview:{}",childPageNum,dataId);
        }
        return flag;
    }


    /**
     * Example: an entry {"1":t1,"2":t2,"pageId:userId":k} with page "1" releasing under key k
     * becomes {"2":t2,"pageId:userId":k} and returns false. Only the last child page's release clears the caches and
     * calls the mutex release.
     */
    public static boolean releaseLockWithOnbrdBill(Long dataId,String cacheKey,String childPageNum,String opKey,IFormView formView){
        IHRAppCache cache = HRAppCache.get(cacheKey);

        JSONObject jsonObject =  cache.get(dataId.toString(),JSONObject.class);
        if(jsonObject!=null&&!jsonObject.isEmpty()){
            String releaseKey = null;
            if(jsonObject.get(KEY_DATAMUTEX_RELEASE)!=null){
                releaseKey = jsonObject.get(KEY_DATAMUTEX_RELEASE).toString();
            }
            String currReleaseKey = RequestContext.get().getCurrUserId()+formView.getPageId();
            // A caller from another user or page cannot touch the entry and gets false.
            if(!currReleaseKey.equals(releaseKey))
                return false;
            jsonObject.remove(childPageNum);
            if(jsonObject.size()==1)
                jsonObject.remove(KEY_DATAMUTEX_RELEASE);
            LOG.info("childPageNum :{} remove_lock_cache_childview:{}",childPageNum,dataId);
            cache.put(dataId.toString(),jsonObject);
        }
        // Any remaining child page keeps the lock held. A null or empty entry skips straight to
        // the full release below.
        if(jsonObject!=null&&!jsonObject.isEmpty()){
            LOG.info("cannot release_lock_by_allchildview:"+dataId);
            return false;
        }
        cache.remove(dataId.toString());

        IHRAppCache userIdCache = HRAppCache.get(KEY_DATAMUTEX_USERID);
        userIdCache.remove(dataId.toString());
        LOG.info("release_lock_by_allchildview:"+dataId);

        // The result of the mutex release becomes the method's result.
        return IHomDataMutexService.getInstance().release(dataId.toString(),childPageNum,opKey);
    }


    /**
     * A null input gives an empty list. Each element's toString must parse as a long, or
     * Long.valueOf throws NumberFormatException, and a null element throws NullPointerException.
     */
    public static List<Long> getLongList(List<Object> Ids){
        List<Long> ids = new ArrayList<>();
        if(Ids==null){
            return ids;
        }
        Ids.forEach(obj->ids.add(Long.valueOf(obj.toString())));
        return ids;

    }
}
