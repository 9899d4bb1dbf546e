/*
 * Fills the texts of a message template (msg_template) for one onboarding bill. A template keeps
 * its texts in "commonlang" as a JSON object with "content" (SMS and platform message),
 * "emailTitle" and "emailContent". A placeholder is a name in braces, such as {ba_em_name} or
 * {org.name}: a name given in the parameter map takes that value, otherwise it is read from the
 * bill (hom_onbrdbilltpl, loaded by id) as a field path. A referenced record shows its name, a
 * date shows as yyyy-MM-dd and an empty field as the empty string. Placeholders that are neither
 * (positional ones such as {0}, filled later with MessageFormat) are left as they are.
 * parserMessageTplNew returns the three filled texts; parserMessageTplParam returns the values of
 * the placeholders together with the given parameters, for senders that fill the texts themselves.
 */
package kd.hr.hom.business.domain.service.impl.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.onbrd.OnbrdBillRepository;

/**
 * 消息模板解析
 */
public class MessageTemplateParser {

    private static final Log LOG = LogFactory.getLog(MessageTemplateParser.class);

    /**
     * 模板中存放多语言正文的字段
     */
    private static final String TEXT_FIELD = "commonlang";

    /**
     * 模板正文的键：短信/消息正文、邮件标题、邮件正文
     */
    private static final String[] TEXT_KEYS = {"content", "emailTitle", "emailContent"};

    /**
     * {name}: a placeholder named by a field path or a parameter key.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z_][A-Za-z0-9_]*)*)\\}");

    private MessageTemplateParser() {
    }

    /**
     * 解析消息模板正文
     *
     * @param templateNumber 模板编码
     * @param bizId          入职单据id
     * @param params         参数，优先于单据字段
     * @param template       模板，为空时按编码查询
     * @return content、emailTitle、emailContent 的填充结果
     */
    public static Map<String, String> parserMessageTplNew(String templateNumber, Long bizId,
                                                          Map<String, String> params, DynamicObject template) {
        Map<String, String> texts = readTexts(templateNumber, template);
        DynamicObject bill = loadBill(bizId);
        Map<String, String> result = new HashMap<>(4);
        for (Map.Entry<String, String> text : texts.entrySet()) {
            result.put(text.getKey(), fill(text.getValue(), params, bill));
        }
        return result;
    }

    /**
     * 解析消息模板参数
     *
     * @param templateNumber 模板编码
     * @param bizId          入职单据id
     * @param params         参数，优先于单据字段
     * @param template       模板，为空时按编码查询
     * @return 占位符的值及传入参数
     */
    public static Map<String, Object> parserMessageTplParam(String templateNumber, Long bizId,
                                                            Map<String, String> params, DynamicObject template) {
        Map<String, String> texts = readTexts(templateNumber, template);
        DynamicObject bill = loadBill(bizId);
        Map<String, Object> result = new HashMap<>(16);
        if (params != null) {
            result.putAll(params);
        }
        for (String name : placeholders(texts)) {
            if (result.containsKey(name)) {
                continue;
            }
            String value = billValue(bill, name);
            if (value != null) {
                result.put(name, value);
            }
        }
        return result;
    }

    /**
     * The three texts of the template, an absent one as the empty string.
     */
    private static Map<String, String> readTexts(String templateNumber, DynamicObject template) {
        DynamicObject tpl = template;
        if (tpl == null && HRStringUtils.isNotEmpty(templateNumber)) {
            tpl = HomCommonRepository.queryDynamicObjectByNumber("msg_template", "", templateNumber);
        }
        Map<String, String> texts = new LinkedHashMap<>(4);
        for (String key : TEXT_KEYS) {
            texts.put(key, "");
        }
        if (tpl == null) {
            LOG.warn("MessageTemplateParser template not found:{}", templateNumber);
            return texts;
        }
        String commonLang = tpl.getString(TEXT_FIELD);
        if (HRStringUtils.isBlank(commonLang)) {
            return texts;
        }
        JSONObject json = JSON.parseObject(commonLang);
        for (String key : TEXT_KEYS) {
            String text = json.getString(key);
            texts.put(key, text == null ? "" : text);
        }
        return texts;
    }

    private static DynamicObject loadBill(Long bizId) {
        if (bizId == null || bizId == 0L) {
            return null;
        }
        return OnbrdBillRepository.findOnbrdBillById("", bizId);
    }

    private static Set<String> placeholders(Map<String, String> texts) {
        Set<String> names = new LinkedHashSet<>();
        for (String text : texts.values()) {
            Matcher matcher = PLACEHOLDER.matcher(text);
            while (matcher.find()) {
                names.add(matcher.group(1));
            }
        }
        return names;
    }

    private static String fill(String text, Map<String, String> params, DynamicObject bill) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value = params != null && params.containsKey(name) ? params.get(name) : billValue(bill, name);
            if (value == null) {
                value = matcher.group();
            }
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }

    /**
     * The bill's value at the field path as text, or null when the bill has no such field.
     */
    private static String billValue(DynamicObject bill, String path) {
        if (bill == null) {
            return null;
        }
        String head = path.contains(".") ? path.substring(0, path.indexOf('.')) : path;
        if (!bill.containsProperty(head)) {
            return null;
        }
        return toText(bill.get(path));
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject reference = (DynamicObject) value;
            String name = reference.getString("name");
            if (HRStringUtils.isNotEmpty(name)) {
                return name;
            }
            String number = reference.getString("number");
            return HRStringUtils.isNotEmpty(number) ? number : String.valueOf(reference.getPkValue());
        }
        if (value instanceof ILocaleString) {
            String text = ((ILocaleString) value).getLocaleValue();
            return text == null ? "" : text;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }
}
