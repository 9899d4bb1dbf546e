/*
 * The recognized data of a degree certificate image, parsed by fastjson from the OCR
 * reply's data. The module reads none of its properties and hands the object on as it is.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * 学位证识别结果
 */
public class CertificateOfDegreeResult {
}
