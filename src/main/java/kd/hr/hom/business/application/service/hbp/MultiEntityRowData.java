/*
 * Carries the state of one import row and converts raw cell values into typed DynamicObject
 * fields, including entry rows that arrive as JSON arrays. init registers, in a fixed order, pairs
 * of a property-type test and a setter, and setDynamicObject runs the first pair whose test
 * matches. The date, time and entry setters parse their input before assigning. Entry parsing
 * calls setDynamicObject for every property of each new entry row, so nested entries are handled
 * the same way. Every conversion failure is recorded in the ImportLogger under the current row
 * number, so setRownum must be called before values are converted.
 */
package kd.hr.hom.business.application.service.hbp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRDateTimeUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 附表数据
 */

public class MultiEntityRowData implements Serializable {
    private static final long serialVersionUID = -277438146593827899L;

    private static final Log LOG = LogFactory.getLog(MultiEntityRowData.class);


    private static final String HR_HBP_FORMPLUGIN = "hr-hom-business";
    // 分录ID格式
    private static final String ENTRY_ID_REGEX = "^\\d{10,19}$";
    /**
     * Compiled once and shared; accepts only a string of 10 to 19 ASCII digits, so "123" fails and
     * "1234567890" passes.
     */
    private static final Pattern ENTRY_ID_PATTERN = Pattern.compile(ENTRY_ID_REGEX);

    /**
     * Insertion-ordered map from a property-type test to the setter for that type; the lambda keys
     * compare by identity, so every put in init adds a distinct entry and lookup is done by
     * scanning, never by get.
     */
    private final Map<Function<IDataEntityProperty, Boolean>, BiConsumer<Pair<String, Object>, DynamicObject>> instanceofMap = Maps.newLinkedHashMapWithExpectedSize(16);
    //基础资料引用关联数据
    private final Map<String, Map<String, List<String>>> entityBaseDataRefMap = new ConcurrentSkipListMap(Maps.newHashMapWithExpectedSize(16));

    private Map<String, JSONObject> entityJson = new ConcurrentHashMap<>();

    private Map<String, DynamicObject> rowDynamicObjectMap = new ConcurrentHashMap<String, DynamicObject>();

    private ImportBillData billData;

    private String tempCode;

    private String optionCode;

    private String mainEntity;
    private ImportLogger importLogger;

    /**
     * Row number used as the key for every log entry this object writes; it must be set before any
     * conversion runs so errors land on the right row.
     */
    private Integer rownum;   //当前行号

    private DynamicObject opEntity;

    private List<String> keyfields = Lists.newArrayList();

    /**
     * init runs here so the setter table is filled before any value can be converted; tempCode
     * takes no part in init.
     */
    public MultiEntityRowData(ImportBillData billData, String optionCode, ImportLogger importLogger, String tempCode) {
        this.billData = billData;
        this.optionCode = optionCode;
        this.importLogger = importLogger;
        init();
        this.tempCode = tempCode;
    }

    /**
     * 初始化，属性类型映射到对象赋值
     */
    private void init() {
        // Text-like, combo, boolean and long properties are assigned the raw value as is.
        this.instanceofMap.put(prop -> prop instanceof TextProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        this.instanceofMap.put(prop -> prop instanceof LargeTextProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        this.instanceofMap.put(prop -> prop instanceof VarcharProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        this.instanceofMap.put(prop -> prop instanceof MuliLangTextProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        this.instanceofMap.put(prop -> prop instanceof ComboProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        this.instanceofMap.put(prop -> prop instanceof BooleanProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        this.instanceofMap.put(prop -> prop instanceof LongProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        // Decimal values go through their string form, so both 12 and "12.50" become BigDecimal,
        // while text such as "abc" throws NumberFormatException, which setDynamicObject catches
        // and logs.
        this.instanceofMap.put(prop -> prop instanceof DecimalProp, (pair, dy) -> dy.set(pair.getLeft(), new BigDecimal(String.valueOf(pair.getRight()))));
        // Date, time, datetime and entry properties delegate to parsers that report their own
        // format errors through writeImportLogger.
        this.instanceofMap.put(prop -> prop instanceof DateProp, (pair, dy) -> parseDatePropData(pair.getLeft(), pair.getRight(), dy));
        this.instanceofMap.put(prop -> prop instanceof TimeProp, (pair, dy) -> parseTimePropData(pair.getLeft(), pair.getRight(), dy));
        this.instanceofMap.put(prop -> prop instanceof DateTimeProp, (pair, dy) -> parseDateTimePropData(pair.getLeft(), pair.getRight(), dy));
        this.instanceofMap.put(prop -> prop instanceof EntryProp, (pair, dy) -> parseEntryPropData(pair.getLeft(), pair.getRight(), dy));
    }

    /**
     * 将key对应的value转化成DynamicObject中对应的类型
     *
     * @param dynamicObject 用于存储数据
     * @param prop          类型
     * @param fieldValue    value
     * @param fieldKey      key
     */
    private void setDynamicObject(DynamicObject dynamicObject, IDataEntityProperty prop, Object fieldValue, String fieldKey) {
        // Scans the table in init order and applies only the first matching setter; a property
        // whose type matches none of the tests is left unset and nothing is logged.
        for (Map.Entry<Function<IDataEntityProperty, Boolean>, BiConsumer<Pair<String, Object>, DynamicObject>> entry : instanceofMap.entrySet()) {
            if (entry.getKey().apply(prop)) {
                try {
                    // The value is wrapped together with its key because each setter is a
                    // BiConsumer that needs key, value and target at once.
                    entry.getValue().accept(Pair.of(fieldKey, fieldValue), dynamicObject);
                } catch (RuntimeException runtimeException) {
                    // Any RuntimeException from a setter, such as NumberFormatException from the
                    // decimal conversion, becomes one generic format error for the row instead of
                    // aborting the import.
                    String msg = String.format(ResManager.loadKDString("格式转换错误，无效值为:%s。", "HRBatchImportPlugin_10",
                            "hr-hom-business", new Object[0]), fieldValue);
                    writeImportLogger(msg);
                }
                // Stops after the first match even when its setter failed, so no later test is
                // tried.
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void writeImportLogger(String errMsg) {
        // The log cache is keyed by row number; the first message for a row is logged directly.
        if (!importLogger.getLogCache().containsKey(getRownum())) {
            importLogger.log(getRownum(), errMsg);
        } else {
            // For a row that already has entries, the same text is logged at most once, so
            // identical failures from several entry rows of one import row appear a single time.
            List<ImportLogger.ImportLog> importLogs = (List) importLogger.getLogCache().get(getRownum());
            for (ImportLogger.ImportLog log : importLogs) {
                if (log.msg.equals(errMsg)) {
                    return;
                }
            }
            importLogger.log(getRownum(), errMsg);
        }
    }

    private void parseDatePropData(String fieldKey, Object fieldValue,
                                   DynamicObject dyobj) {
        try {
            // A new formatter is built on every call because SimpleDateFormat keeps mutable state.
            // Non-lenient mode rejects out-of-range parts such as month 13 instead of rolling them
            // over. parse reads from the start of the string, so text after the date part is
            // ignored.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.setLenient(false);
            dyobj.set(fieldKey, simpleDateFormat.parse(String.valueOf(fieldValue)));
        } catch (ParseException e) {
            String msg = String.format(ResManager.loadKDString("日期转换错误，无效值为：%s",
                    "HRBatchImportPlugin_3", "hr-hom-business", new Object[0]), fieldValue);
            writeImportLogger(msg);
        }
    }

    private void parseDateTimePropData(String fieldKey, Object fieldValue,
                                       DynamicObject dyobj) {
        try {
            // Same approach as date parsing, but the time part is required; a value holding only a
            // date fails with ParseException and is logged.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setLenient(false);
            dyobj.set(fieldKey, simpleDateFormat.parse(String.valueOf(fieldValue)));
        } catch (ParseException e) {
            String msg = String.format(ResManager.loadKDString("日期转换错误，无效值为：%s",
                    "HRBatchImportPlugin_3", "hr-hom-business", new Object[0]), fieldValue);
            writeImportLogger(msg);
        }
    }

    /**
     * 校验时刻型类型数据
     * <p>
     * 时间格式：数据库存储的是秒数
     * 解析支持格式：
     * 1：HH:mm:ss
     * 2：长度超过10位的日期时间字符串
     * 3：-1
     *
     * @param fieldKey
     * @param fieldValue
     * @param dyobj
     */
    private void parseTimePropData(String fieldKey, Object fieldValue,
                                   DynamicObject dyobj) {
        try {
            //判断是否为数字（不带引号的）
            if (fieldValue instanceof Integer) {
                // An unquoted -1 is stored as -1 without parsing; any other Integer falls through
                // and is parsed as text, where a value like 5 fails the HH:mm:ss parse and is
                // logged.
                if ((Integer) fieldValue == -1) {
                    dyobj.set(fieldKey, -1);
                    return;
                }
            }
            Date date;
            String time=String.valueOf(fieldValue);
            // Strings longer than 10 characters are taken as full date-time text and parsed by
            // HRDateTimeUtils; shorter ones, such as "08:30:00" with 8 characters, use the
            // HH:mm:ss parser.
            if (time.length() > 10) {
                date = HRDateTimeUtils.parseDate(String.valueOf(fieldValue));
            } else {
                date = new SimpleDateFormat("HH:mm:ss").parse(String.valueOf(fieldValue));
            }
            // Formatting back to HH:mm:ss keeps only the time of day, so the date part of a long
            // value is dropped before the conversion to seconds.
            String formatValue = new SimpleDateFormat("HH:mm:ss").format(date);
            dyobj.set(fieldKey, TimeProp.timeToSecond(formatValue, ""));
        } catch (KDBizException | ParseException e) {
            String msg = String.format(ResManager.loadKDString("时间转换错误,无效值为:%s。", "HRBatchImportPlugin_9",
                    "hr-hom-business", new Object[0]), fieldValue);
            writeImportLogger(msg);
        }
    }

    @SuppressWarnings("unchecked")
    private void parseEntryPropData(String fieldKey, Object fieldValue,
                                    DynamicObject dyobj) {
        // Fills the existing entry collection of the target object; a value that is not a
        // JSONArray leaves the collection untouched and nothing is logged.
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) dyobj.get(fieldKey);
        if (fieldValue instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) fieldValue).size(); i++) {
                // One new entry row is added per array element before its fields are set, so each
                // element maps to exactly one row, in array order.
                DynamicObject dynamicObject = dynamicObjects.addNew();
                JSONObject excelObj = ((JSONArray) fieldValue).getJSONObject(i);
                for (IDataEntityProperty prop : dynamicObjects.getDynamicObjectType().getProperties()) {
                    String fieldKeyTemp = prop.getName();
                    Object fieldValueTemp = getPropValues(excelObj, prop);
                    // 处理分录ID
                    fieldValueTemp = handleEntryId(fieldKey, dynamicObject, excelObj, fieldKeyTemp, fieldValueTemp);
                    // Missing cells are skipped rather than assigned null; the id property never
                    // reaches this with null because handleEntryId always fills it.
                    if (Objects.isNull(fieldValueTemp)) {
                        continue;
                    }
                    // An entry property inside this row is dispatched back to parseEntryPropData
                    // through the setter table, which is how nesting is handled.
                    setDynamicObject(dynamicObject, prop, fieldValueTemp, fieldKeyTemp);
                }
            }
        }
    }

    private Object handleEntryId(String fieldKey, DynamicObject dynamicObject, JSONObject excelObj, String fieldKeyTemp, Object fieldValueTemp) {
        // Only the property named id is handled. For an entry field key k, its value is read from
        // the cell "k.id", not from the property name itself.
        if ("id".equals(fieldKeyTemp)) {
            fieldValueTemp = excelObj.get(fieldKey + "." + "id");
            if (Objects.isNull(fieldValueTemp)) {
                // When the cell has no id, a fresh long id is generated for the entry type and
                // written back into the source JSON, so a later read of the same element sees the
                // same id.
                fieldValueTemp = ORM.create().genLongId(dynamicObject.getDataEntityType());
                excelObj.put(fieldKey + "." + "id", fieldValueTemp);
            } else if (!ENTRY_ID_PATTERN.matcher(String.valueOf(fieldValueTemp)).matches()) {
                importLogger.log(getRownum(), MessageFormat.format(ResManager.loadKDString("分录内码：“{0}”格式不符合规范，必须为10~19位数字。", "HRBatchImportPlugin_15", "hr-hom-business", new Object[0]), fieldValueTemp));
            }
        }
        return fieldValueTemp;
    }


    @SuppressWarnings("unchecked")
    private Object getPropValues(Map<String, Object> dataMap, IDataEntityProperty dp) {
        Object val;
        // A base-data cell is a JSON object whose importprop entry names the key holding the
        // value; for {"importprop":"number","number":"A01"} the result is "A01", and a missing
        // cell yields null.
        if (dp instanceof BasedataProp) {
            JSONObject basedata = (JSONObject) dataMap.get(dp.getName());
            if (Objects.isNull(basedata)) {
                return null;
            }
            val = basedata.getString(basedata.getString("importprop"));
        } else {
            // Every other property type reads the cell stored under the property name.
            val = dataMap.get(dp.getName());
        }
        return val;
    }

    public String getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(String mainEntity) {
        this.mainEntity = mainEntity;
    }

    public Integer getRownum() {
        return rownum;
    }

    public void setRownum(Integer rownum) {
        this.rownum = rownum;
    }

    public ImportLogger getImportLogger() {
        return importLogger;
    }

    public DynamicObject getOpEntity() {
        return opEntity;
    }

    public void setOpEntity(DynamicObject opEntity) {
        this.opEntity = opEntity;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public String getTempCode() {
        return tempCode;
    }


}
