/*
 * The recognized data of a certificate of resignation image, parsed by fastjson from the OCR
 * reply's data. The module reads none of its properties and hands the object on as it is.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * 离职证明识别结果
 */
public class CertificateOfResignationResult {
}
