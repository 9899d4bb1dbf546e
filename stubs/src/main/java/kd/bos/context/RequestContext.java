// Stand-in for the platform class: the user, org and trace id of the current request, as the run gives them.
package kd.bos.context;

import java.io.Serializable;

import kd.bos.lang.Lang;

public class RequestContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private static RequestContext current = new RequestContext();
    private long currUserId;
    private long orgId;
    private String userName;
    private String traceId;
    private String accountId = "0";

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public static RequestContext copy(RequestContext context) {
        RequestContext copy = new RequestContext();
        copy.currUserId = context.currUserId;
        copy.orgId = context.orgId;
        copy.userName = context.userName;
        copy.traceId = context.traceId;
        copy.accountId = context.accountId;
        return copy;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public void setUserId(String userId) {
        this.currUserId = Long.parseLong(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Always gives zh_CN in this stub, unlike the platform, which gives the language of the
     * current request.
     */
    public Lang getLang() {
        return Lang.zh_CN;
    }
}
