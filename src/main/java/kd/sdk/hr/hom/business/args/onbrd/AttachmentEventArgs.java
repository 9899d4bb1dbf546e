/*
 * Event arguments of the invitation e-mail attachments: the onboarding id and the attachment
 * contents with their names, index for index. The lists are the caller's own, so what an
 * extension adds or removes reaches the e-mail.
 */
package kd.sdk.hr.hom.business.args.onbrd;

import java.util.List;

/**
 * 入职邀请附件参数
 */
public class AttachmentEventArgs {

    private final String onbrdId;

    private final List<byte[]> attachments;

    private final List<String> attachmentNames;

    /**
     * @param onbrdId         入职单id
     * @param attachments     附件内容
     * @param attachmentNames 附件名称
     */
    public AttachmentEventArgs(String onbrdId, List<byte[]> attachments, List<String> attachmentNames) {
        this.onbrdId = onbrdId;
        this.attachments = attachments;
        this.attachmentNames = attachmentNames;
    }

    /**
     * The onboarding id.
     */
    public String getOnbrdId() {
        return onbrdId;
    }

    /**
     * The live attachment list.
     */
    public List<byte[]> getAttachments() {
        return attachments;
    }

    /**
     * The live attachment name list.
     */
    public List<String> getAttachmentNames() {
        return attachmentNames;
    }
}
