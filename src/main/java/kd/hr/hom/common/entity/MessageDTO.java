/*
 * One platform message to send: receivers (user ids, and phones and e-mails kept in the extra
 * params), the template number, the business data and nested bill it belongs to, title, content,
 * link and tag. The tag exists as plain text and as a localized text; when no plain text is set,
 * getTag gives the localized text's value, so a caller that only set the localized tag can reuse
 * it as title or content.
 */
package kd.hr.hom.common.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 消息发送DTO
 */
public class MessageDTO {

    /**
     * Key of the phone receivers in the extra params.
     */
    private static final String PARAM_PHONES = "phones";

    /**
     * Key of the e-mail receivers in the extra params.
     */
    private static final String PARAM_EMAILS = "emails";

    private List<Long> receiverBosUserIds;

    private Long bizDataId;

    private Long nestBillId;

    private String tag;

    private ILocaleString localeStringTag;

    private String templateNumber;

    private String nestBillNo;

    private String title;

    private String content;

    private String contentUrl;

    private String entityNumber;

    /**
     * Extra params handed to the message request; phones and e-mails live here too.
     */
    private final Map<String, Object> params = new HashMap<>();

    public MessageDTO() {
    }

    public List<Long> getReceiverBosUserIds() {
        return receiverBosUserIds;
    }

    public void setReceiverBosUserIds(List<Long> receiverBosUserIds) {
        this.receiverBosUserIds = receiverBosUserIds;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public Long getNestBillId() {
        return nestBillId;
    }

    public void setNestBillId(Long nestBillId) {
        this.nestBillId = nestBillId;
    }

    /**
     * The plain tag; when it is empty, the current value of the localized tag (null if neither is
     * set).
     */
    public String getTag() {
        if ((tag == null || tag.isEmpty()) && localeStringTag != null) {
            return localeStringTag.getLocaleValue();
        }
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ILocaleString getLocaleStringTag() {
        return localeStringTag;
    }

    public void setLocaleStringTag(ILocaleString localeStringTag) {
        this.localeStringTag = localeStringTag;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public String getNestBillNo() {
        return nestBillNo;
    }

    public void setNestBillNo(String nestBillNo) {
        this.nestBillNo = nestBillNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * 业务数据所属实体
     */
    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * The live extra params (never null).
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setPhonesToParams(List<String> phones) {
        params.put(PARAM_PHONES, phones);
    }

    public void setEmailsToParams(List<String> emails) {
        params.put(PARAM_EMAILS, emails);
    }

    /**
     * The phones set by setPhonesToParams, or an empty list.
     */
    public List<String> getPhonesFromParams() {
        return getListParam(PARAM_PHONES);
    }

    /**
     * The e-mails set by setEmailsToParams, or an empty list.
     */
    public List<String> getEmailsFromParams() {
        return getListParam(PARAM_EMAILS);
    }

    @SuppressWarnings("unchecked")
    private List<String> getListParam(String key) {
        Object value = params.get(key);
        return value == null ? new ArrayList<>() : (List<String>) value;
    }
}
