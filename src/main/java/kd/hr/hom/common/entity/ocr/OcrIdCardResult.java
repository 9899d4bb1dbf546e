/*
 * The recognized data of an identity card image (either side), parsed by fastjson from the OCR
 * reply's data. The module reads none of its properties and hands the object on as it is.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * 身份证识别结果
 */
public class OcrIdCardResult {
}
