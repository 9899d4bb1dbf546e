/*
 * Base for label style adapters. The constructor creates a LabelAp with its key and localized
 * name, plus empty border, padding, margin and style objects. getLabelAp lets the subclass's
 * setStyle fill those objects before attaching them, then applies a fixed label style and grey
 * text colour. Every call returns the same LabelAp instance.
 */
package kd.hr.hom.business.application.service.impl.page;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hom.business.application.service.page.StyleAdapter;

public abstract class LabelApAdatper implements StyleAdapter{
    protected LabelAp labelAp = new LabelAp();
	protected Border border;
	protected Margin margin;
	protected Padding padding;
	protected Style style;

	public LabelApAdatper(String labelKey, String name) {
		labelAp.setKey(labelKey);
		labelAp.setName(new LocaleString(name));
		border = new Border();
		padding = new Padding();
		margin = new Margin();
		style = new Style();
	}

	/**
	 * 获取新的标签AP
	 *
	 * @return 设置好样式的标签AP
	 */
	@Override
	public final LabelAp getLabelAp() {
	    // 每种布局的特有属性
		setStyle();
		style.setBorder(border);
		style.setMargin(margin);
		style.setPadding(padding);
		labelAp.setStyle(style);
		labelAp.setLabelStyle("2");
		labelAp.setForeColor("#666666");
		return labelAp;
	}

}
