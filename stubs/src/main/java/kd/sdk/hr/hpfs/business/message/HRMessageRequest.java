// Stand-in for the platform class: a request to the HR message service, built field by field.
package kd.sdk.hr.hpfs.business.message;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public class HRMessageRequest {
    private final Map<String, Object> values;

    private HRMessageRequest(Map<String, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The fields set, by name, in the order they were set. */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder set(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder appId(String appId) {
            return set("appId", appId);
        }

        public Builder bizDataId(Long bizDataId) {
            return set("bizDataId", bizDataId);
        }

        public Builder templateNumber(String templateNumber) {
            return set("templateNumber", templateNumber);
        }

        public Builder receiverUserIds(List<Long> receiverUserIds) {
            return set("receiverUserIds", receiverUserIds);
        }

        public Builder receiverEmployeeIds(List<Long> receiverEmployeeIds) {
            return set("receiverEmployeeIds", receiverEmployeeIds);
        }

        public Builder receiverPhones(List<String> receiverPhones) {
            return set("receiverPhones", receiverPhones);
        }

        public Builder receiverEmails(List<String> receiverEmails) {
            return set("receiverEmails", receiverEmails);
        }

        public Builder contentUrl(String contentUrl) {
            return set("contentUrl", contentUrl);
        }

        public Builder title(String title) {
            return set("title", title);
        }

        public Builder content(String content) {
            return set("content", content);
        }

        public Builder messageTag(ILocaleString messageTag) {
            return set("messageTag", messageTag);
        }

        public Builder nestBillNo(String nestBillNo) {
            return set("nestBillNo", nestBillNo);
        }

        public Builder nestBillId(Long nestBillId) {
            return set("nestBillId", nestBillId);
        }

        public Builder templateParams(Map<String, Object> templateParams) {
            return set("templateParams", templateParams);
        }

        public Builder extraParams(Map<String, Object> extraParams) {
            return set("extraParams", extraParams);
        }

        public HRMessageRequest build() {
            return new HRMessageRequest(new LinkedHashMap<>(values));
        }
    }
}
