// Stand-in for the platform interface: one error or validation message of an operation, for one record.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
