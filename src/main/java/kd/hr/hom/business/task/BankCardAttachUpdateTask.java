/*
 * Scheduled task that creates attachment records for hcf_canbankcard bills from the file paths
 * stored in the fcardface column of t_hcf_canbankcard. It first queries information_schema for
 * that column. It then reads every bill id with its path and loads the bos_attachment rows that
 * already exist for those ids on the attachmentpanel panel. A new attachment is built for each
 * bill whose path is not yet attached, and all new records are saved together at the end.
 */
package kd.hr.hom.business.task;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BankCardAttachUpdateTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(BankCardAttachUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 执行SQL，看工作任务是否需要执行
        try (DataSet countSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("hr"),
                "select count(*) from information_schema.COLUMNS where TABLE_NAME = 't_hcf_canbankcard' and COLUMN_NAME = 'fcardface'")
        )
        {
            if (!countSet.hasNext() || countSet.next().getInteger(0) == 0) {
                return;
            }
        }

        // 读取卡面字段中的文件路径，按单据id归集
        Map<String, String> hcfMap = new HashMap<>(16);

        // Rows whose fcardface is a single space or null are left out. Each remaining fid maps to
        // its path, and if an fid repeats, the last row read wins.
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("hr"),
                "select fid,fcardface from t_hcf_canbankcard where fcardface != ' '"))
        {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                hcfMap.put(row.getString("fid"), row.getString("fcardface"));
            }
        }

        Set<String> idSet = hcfMap.keySet();
        QFilter qFilter = new QFilter("finterid", "in", idSet);
        QFilter qFilter2 = new QFilter("fattachmentpanel", "=", "attachmentpanel");
        QFilter qFilter3 = new QFilter("fbilltype", "=", "hcf_canbankcard");
        HRBaseServiceHelper attachmentServiceHelper = new HRBaseServiceHelper("bos_attachment");
        // Only attachments of hcf_canbankcard on the attachmentpanel panel for the collected ids
        // count as existing, so attachments on other panels do not stop a record from being
        // created.
        DynamicObject[] attachmentDys = attachmentServiceHelper.load("id,finterid,ffileid,fbilltype", new QFilter[] { qFilter, qFilter2,
                qFilter3 });

        Map<String, List<DynamicObject>> interidMaps = Arrays.stream(attachmentDys).collect(Collectors.groupingBy(dy -> dy.getString("finterid")));

        Map<String, List<String>> finalInteridMaps = interidMaps.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().stream().map(dy -> dy.getString("ffileid")).collect(Collectors.toList())));

        // 先拼凑好附件数据
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        hcfMap.forEach((key, value) -> {
            LOG.info("BankCardAttachUpdateTask.interid:{}", key);
            // A record is built when the bill has no panel attachment at all, or when its path is
            // not among the bill's own file ids; otherwise the bill is skipped.
            if (!finalInteridMaps.containsKey(key) || !finalInteridMaps.get(key).contains(value)) {
                DynamicObject attachmentDy = attachmentServiceHelper.generateEmptyDynamicObject();
                // The number is rc-upload-, the current time in milliseconds, a dash and a random
                // value from 0 to 99. For example, a clock reading of 1000 and a draw of 42 give
                // rc-upload-1000-42.
                attachmentDy.set("fnumber", "rc-upload-" + System.currentTimeMillis() + "-" + new SecureRandom().nextInt(100));
                attachmentDy.set("fbilltype", "hcf_canbankcard");
                attachmentDy.set("finterid", key);
                attachmentDy.set("ffileid", value);
                // The name and extension come from the path. For a/b/card.jpg the name is card.jpg
                // and the extension is jpg; a name without a dot gives the whole name as its
                // extension.
                String[] splitStr = value.split("/");
                attachmentDy.set("fattachmentname", splitStr[splitStr.length - 1]);
                attachmentDy.set("faliasfilename", splitStr[splitStr.length - 1]);
                String[] fileNameSplitStr = splitStr[splitStr.length - 1].split("\\.");
                attachmentDy.set("fextname", fileNameSplitStr[fileNameSplitStr.length - 1]);
                attachmentDy.set("fattachmentpanel", "attachmentpanel");
                // 设置文件大小
                try {
                    // If the size lookup throws, the error is logged and the record is still
                    // added, just without fattachmentsize.
                    int fileSize = AttachmentServiceHelper.getFileSizeByPath(value);
                    attachmentDy.set("fattachmentsize", String.valueOf(fileSize));
                } catch (Exception exception) {
                    LOG.error("AttachmentServiceHelper.getFileSizeByPath.error:", exception);
                }
                dynamicObjectCollection.add(attachmentDy);
            }
        });

        // Nothing is saved when every bill already has its attachment.
        if (dynamicObjectCollection.size() > 0) {
            // 把处理好的数据统一保存
            attachmentServiceHelper.save(dynamicObjectCollection);
        }
    }
}
