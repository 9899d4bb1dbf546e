/*
 * Declares two checks on a form's IDataModel that decide whether linked name fields can be edited
 * together directly (true) or need a popup (false); getInstance resolves the implementation
 * through ServiceFactory.
 */
package kd.hr.hom.business.application.service.hom;

import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IHomInfoOrCollectService {

	static IHomInfoOrCollectService getInstance() {
		return ServiceFactory.getService(IHomInfoOrCollectService.class);
	}

	/**
	 * @Description 中文名-英语名是否可以为同一个拼音联动编辑
	 * @param dataModel
	 * @return boolean
	 * True:直接处理; False：弹窗处理
	 */
	boolean validateNameEn(IDataModel dataModel);

	/**
	 * @Description 英文姓名-英语名是否可以为同一个值联动编辑
	 * @param dataModel
	 * @return boolean
	 * True:直接处理; False：弹窗处理
	 */
	boolean validateEngName(IDataModel dataModel);

}
