/*
 * Makes a copy of a request context that acts for another user, for work done on behalf of a
 * bill's handler when the current request has no real user. The copy keeps the org, account and
 * trace id of the original and carries the given user id and name; the original is left
 * unchanged and nothing is set on the thread.
 */
package kd.hr.hom.common.util;

import kd.bos.context.RequestContext;

/**
 * 请求上下文工具
 */
public class RequestContextUtils {

    private RequestContextUtils() {
    }

    /**
     * 复制请求上下文并替换用户
     *
     * @param requestContext 原上下文
     * @param userId         用户id
     * @param userName       用户名称
     * @return 新上下文
     */
    public static RequestContext copyRequestContext(RequestContext requestContext, String userId, String userName) {
        RequestContext copy = RequestContext.copy(requestContext);
        copy.setUserId(userId);
        copy.setUserName(userName);
        return copy;
    }
}
