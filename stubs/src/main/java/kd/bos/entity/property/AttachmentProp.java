// Stand-in for the platform class: an attachment property.
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {
}
