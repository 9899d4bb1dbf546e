// Stand-in for the platform class: the attachment file service; files are the contents the run puts in the "files" scratch map.
package kd.bos.servicehelper;

import java.nio.charset.StandardCharsets;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import standin.Outbox;
import standin.Store;

public class AttachmentServiceHelper {
    /** Size in bytes of the file stored under the path; no such file throws. */
    public static int getFileSizeByPath(String path) {
        Object file = Store.scratch("files").get(path);
        Outbox.add("attachment.size", "path", path, "found", file != null);
        if (file == null) {
            throw new KDException(new ErrorCode("attachment.notfound", "file not found: " + path));
        }
        return file instanceof byte[] ? ((byte[]) file).length : String.valueOf(file).getBytes(StandardCharsets.UTF_8).length;
    }
}
