/*
 * Supplies a workflow expression value for the onboarding invitation link. For an onboarding bill
 * template object it turns the stored url into a candidate-specific login url. For any other
 * input, or empty input, it yields an empty string.
 */
package kd.hr.hom.business.application.service.impl.message.ext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.rule.ext.IExtExpressionParse;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;

/**
 * @Description 邀请链接拓展解析
 */
public class OnbrdInviteUrlParseImpl implements IExtExpressionParse {
    private static final Log LOG = LogFactory.getLog(OnbrdInviteUrlParseImpl.class);

    @Override
    public Object parseExpression(AgentExecution agentExecution, Object dataObject) {
        if (HRObjectUtils.isEmpty(dataObject)) {
            return "";
        }
        if (dataObject instanceof DynamicObject) {
            DynamicObject dy = (DynamicObject) dataObject;
            String dyName = dy.getDynamicObjectType().getName();
            // Only objects of type hom_onbrdbilltpl are handled. The url and candidate id are read
            // from that object and passed, together with the fixed scene code, to the conversion
            // service.
            if ("hom_onbrdbilltpl".equals(dyName)) {
                String url = dy.getString("url");
                LOG.info("###OnbrdInviteUrlParseImpl.parseExpression. url:{}", url);
                String candidateId = dy.getString("candidate.id");
                String safeLoginUrl = IOnbrdCommonAppService.getInstance().transToSafeLoginUrl(url, "1060_S",
                        candidateId);
                // A blank result, or one that lacks http, is replaced by an empty string, so
                // callers get either a web address or an empty value.
                if (!StringUtils.isNotBlank(safeLoginUrl) || !safeLoginUrl.contains("http")) {
                    return "";
                }
                return safeLoginUrl;
            }
        }
        return "";
    }
}
