/*
 * Checks two English-name fields on a form data model: an empty value counts as valid, a value
 * with disallowed characters returns false, and any other value is tidied and written back.
 */
package kd.hr.hom.business.application.service.impl.hom;

import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hom.IHomInfoOrCollectService;

public class HomInfoOrCollectServiceImpl implements IHomInfoOrCollectService {

	@Override
	public boolean validateNameEn(IDataModel model) {
		// 拼音校验
		String nameEn = (String) model.getValue("nameen");
		if (HRStringUtils.isEmpty(nameEn)) {
			return true;
		} else {
			// Only ASCII letters and whitespace pass; a passing value is trimmed and inner runs of
			// whitespace collapse to one space, so "  Li   Ming " is stored as "Li Ming".
			String regStr = "^[a-zA-Z\\s]*$";
			Pattern checkPattern = Pattern.compile(regStr);
			if (checkPattern.matcher(nameEn).matches()) {
				// 字段按英文规则格式化
				model.setValue("nameen",
						nameEn.trim().replaceAll("\\s+", " "));
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean validateEngName(IDataModel model) {
		String engName = (String) model.getValue("enname");
		if (HRStringUtils.isEmpty(engName)) {
			return true;
		}
		// 英文名字字段内容按英文名格式要求格式化
		String regStr = "^[a-zA-Z\\s.]*$";
		Pattern pattern = Pattern.compile(regStr);
		if (pattern.matcher(engName).matches()) {
			String engNameStr = engName.trim().replaceAll("\\s+", " ");
			String[] engNames = engNameStr.split(" ");
			StringBuilder stringBuilder = new StringBuilder();
			// Each word gets an upper-case first character and a lower-case rest, so "jOHN  smith"
			// becomes "John Smith"; a dot stays where it is, so "j.r." becomes "J.r.".
			for (String name : engNames) {
				if (name.isEmpty()) {
					continue;
				}
				String first = name.substring(0, 1)
						.toUpperCase(Locale.ROOT);
				stringBuilder.append(first);
				if (HRStringUtils.isNotEmpty(name.substring(1))) {
					String after = name.substring(1).toLowerCase(Locale.ROOT);
					stringBuilder.append(after);
				}
				stringBuilder.append(' ');
			}
			model.setValue("enname", stringBuilder.toString().trim());
		} else {
			return false;
		}
		return true;
	}
}
