/*
 * The recognized data of a certificate of resignation image, parsed by fastjson from the OCR
 * reply's data, kept as it comes. The module reads none of its keys and hands the object on as it is.
 */
package kd.hr.hom.common.entity.ocr;

import com.alibaba.fastjson.JSONObject;

/**
 * 离职证明识别结果
 */
public class CertificateOfResignationResult extends JSONObject {
}
