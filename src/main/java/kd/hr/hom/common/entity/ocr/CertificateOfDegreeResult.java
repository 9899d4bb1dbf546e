/*
 * The recognized data of a degree certificate image, parsed by fastjson from the OCR
 * reply's data, kept as it comes. The module reads none of its keys and hands the object on as it is.
 */
package kd.hr.hom.common.entity.ocr;

import com.alibaba.fastjson.JSONObject;

/**
 * 学位证识别结果
 */
public class CertificateOfDegreeResult extends JSONObject {
}
