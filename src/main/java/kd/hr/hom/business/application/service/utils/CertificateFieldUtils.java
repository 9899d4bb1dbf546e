/*
 * Holds two read-only lookup tables that map a certificate type to a CertificateField built from
 * two image paths. One table is keyed by Long constants from HcfCanCreConstants and the other by
 * the four-digit code strings that appear in those constant names. Both tables carry the same nine
 * entries with identical paths, so a change to one needs the matching change in the other.
 */
package kd.hr.hom.business.application.service.utils;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.entity.CertificateField;

/**
 * Only static state: both maps are built once, when the class is first initialised, and are shared
 * by every caller.
 */
public class CertificateFieldUtils {
    /**
     * Keyed by HcfCanCreConstants IDs. The first path is always set and the second is null for
     * five of the nine types. ImmutableMap.Builder.build throws if two constants share a value,
     * which fails class initialisation. get returns null for an unknown ID, and any put or remove
     * throws UnsupportedOperationException.
     */
    public static final Map<Long, CertificateField> CERTIFICATE_IMAGE_MAP = new ImmutableMap.Builder<Long, CertificateField>()
            .put(HcfCanCreConstants.NUMBER_1030_S_ID, new CertificateField("/images/pc/cardbackground/hr_gajzz_200_128.png", "/images/pc/cardbackground/hr_gazmbm_200_128.png"))
            .put(HcfCanCreConstants.NUMBER_1040_S_ID, new CertificateField("/images/pc/cardbackground/hr_twjzz_200_128.png", "/images/pc/cardbackground/hr_twzmbm_200_128.png"))
            .put(HcfCanCreConstants.NUMBER_1080_S_ID, new CertificateField("/images/pc/cardbackground/hr_jgz_200_128.png", null))
            .put(HcfCanCreConstants.NUMBER_1090_S_ID, new CertificateField("/images/pc/cardbackground/hr_wlgatxz_200_128.png", "/images/pc/cardbackground/hr_gazmbm_200_128.png"))
            .put(HcfCanCreConstants.NUMBER_1100_S_ID, new CertificateField("/images/pc/cardbackground/hr_wltwtxz_200_128.png", "/images/pc/cardbackground/hr_twzmbm_200_128.png"))
            .put(HcfCanCreConstants.NUMBER_1110_S_ID, new CertificateField("/images/pc/cardbackground/hr_jsz_200_128.png", null))
            .put(HcfCanCreConstants.NUMBER_1120_S_ID, new CertificateField("/images/pc/cardbackground/hr_wgrgzza_200_128.png", null))
            .put(HcfCanCreConstants.NUMBER_1130_S_ID, new CertificateField("/images/pc/cardbackground/hr_wgrgzzb_200_128.png", null))
            .put(HcfCanCreConstants.NUMBER_1140_S_ID, new CertificateField("/images/pc/cardbackground/hr_wgrgzzc_200_128.png", null))
            .build();

    /**
     * Same nine entries as CERTIFICATE_IMAGE_MAP, keyed by code string instead of ID. Matching is
     * exact string equality, so "1030" finds an entry but " 1030" does not. Like the other map, it
     * cannot be modified after build.
     */
    public static final Map<String, CertificateField> CERTIFICATE_ID_IMAGE_MAP = new ImmutableMap.Builder<String, CertificateField>()
            .put("1030", new CertificateField("/images/pc/cardbackground/hr_gajzz_200_128.png", "/images/pc/cardbackground/hr_gazmbm_200_128.png"))
            .put("1040", new CertificateField("/images/pc/cardbackground/hr_twjzz_200_128.png", "/images/pc/cardbackground/hr_twzmbm_200_128.png"))
            .put("1080", new CertificateField("/images/pc/cardbackground/hr_jgz_200_128.png", null))
            .put("1090", new CertificateField("/images/pc/cardbackground/hr_wlgatxz_200_128.png", "/images/pc/cardbackground/hr_gazmbm_200_128.png"))
            .put("1100", new CertificateField("/images/pc/cardbackground/hr_wltwtxz_200_128.png", "/images/pc/cardbackground/hr_twzmbm_200_128.png"))
            .put("1110", new CertificateField("/images/pc/cardbackground/hr_jsz_200_128.png", null))
            .put("1120", new CertificateField("/images/pc/cardbackground/hr_wgrgzza_200_128.png", null))
            .put("1130", new CertificateField("/images/pc/cardbackground/hr_wgrgzzb_200_128.png", null))
            .put("1140", new CertificateField("/images/pc/cardbackground/hr_wgrgzzc_200_128.png", null))
            .build();
}
