/*
 * The recognized data of an identity card image (either side), parsed by fastjson from the OCR
 * reply's data, kept as it comes. The module reads none of its keys and hands the object on as it is.
 */
package kd.hr.hom.common.entity.ocr;

import com.alibaba.fastjson.JSONObject;

/**
 * 身份证识别结果
 */
public class OcrIdCardResult extends JSONObject {
}
