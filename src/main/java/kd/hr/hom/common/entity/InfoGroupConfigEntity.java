/*
 * An information collection configuration as the collection pages use it: its name, its info
 * groups (each with its fields) and the certificate types it collects. Both lists start empty and
 * are live, so the builder adds to them directly. It goes to forms as a custom parameter, so it is
 * Serializable.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * 资料采集配置
 */
public class InfoGroupConfigEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String configName;

    private final List<InfoGroupEntity> infoGroupEntityList = new ArrayList<>();

    private final List<InfoGroupCertEntity> infoGroupCertEntityList = new ArrayList<>();

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * The live info group list.
     */
    public List<InfoGroupEntity> getInfoGroupEntityList() {
        return infoGroupEntityList;
    }

    /**
     * The live certificate type list.
     */
    public List<InfoGroupCertEntity> getInfoGroupCertEntityList() {
        return infoGroupCertEntityList;
    }
}
