/*
 * The recognized data of a bank card image, parsed by fastjson from the OCR
 * reply's data. The module reads none of its properties and hands the object on as it is.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * 银行卡识别结果
 */
public class OcrBankCardResult {
}
