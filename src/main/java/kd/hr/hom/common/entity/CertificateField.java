/*
 * The background images of a certificate type: the front image and the back image (null for
 * certificates without a back side).
 */
package kd.hr.hom.common.entity;

/**
 * 证件图片
 */
public class CertificateField {

    private final String frontImg;

    private final String backImg;

    /**
     * @param frontImg 正面图片
     * @param backImg  背面图片，可为null
     */
    public CertificateField(String frontImg, String backImg) {
        this.frontImg = frontImg;
        this.backImg = backImg;
    }
}
