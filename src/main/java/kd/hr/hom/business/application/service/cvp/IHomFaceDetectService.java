/*
 * Declares the face-detection contract that turns a face image argument into a FaceDetectResult;
 * getInstance fetches the implementation from ServiceFactory.
 */
package kd.hr.hom.business.application.service.cvp;

import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;

/**
 * @description: 人脸检测服务
 */
public interface IHomFaceDetectService {
    static IHomFaceDetectService getInstance() {
        return ServiceFactory.getService(IHomFaceDetectService.class);
    }

    FaceDetectResult detectFaceImage(String faceImgObj);
}
