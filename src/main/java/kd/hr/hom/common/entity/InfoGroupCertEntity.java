/*
 * A certificate type checked in an information collection configuration: its number (the code
 * stores the type id here) and its name.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;

/**
 * 资料采集证件类型
 */
public class InfoGroupCertEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String certTypeNumber;

    private String certTypeName;

    public void setCertTypeNumber(String certTypeNumber) {
        this.certTypeNumber = certTypeNumber;
    }

    public void setCertTypeName(String certTypeName) {
        this.certTypeName = certTypeName;
    }
}
