/*
 * Extension point of the onboarding invitation e-mail. An extension receives the onboarding id
 * and the attachments with their names, and may change those lists before the e-mail is built.
 */
package kd.sdk.hr.hom.business.extpoint.onbrd;

import kd.sdk.hr.hom.business.args.onbrd.AttachmentEventArgs;

/**
 * 入职邀请附件扩展插件
 */
public interface IOnbrdInviteSupportAttachmentExtPlugin {

    /**
     * 添加附件
     *
     * @param args 入职单id、附件、附件名称
     */
    void onAddAttachment(AttachmentEventArgs args);
}
