/*
 * Base for flex panel style adapters, on the same pattern as the label adapter. The constructor
 * builds a keyed FlexPanelAp with wrapping turned off, plus empty border, padding, margin and
 * style. getPanelAp runs the subclass's setStyle before attaching them and returns the same panel
 * each time.
 */
package kd.hr.hom.business.application.service.impl.page;

import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hom.business.application.service.page.StyleAdapter;

/**
 * 面板样式适配器
 */
public abstract class PanelApAdatper implements StyleAdapter {
	protected FlexPanelAp panelAp = new FlexPanelAp();
	protected Border border;
	protected Margin margin;
	protected Padding padding;
	protected Style style;

	public PanelApAdatper(String panelKey) {
		panelAp.setKey(panelKey);
		border = new Border();
		padding = new Padding();
		margin = new Margin();
		// panelAp is set by its field initializer before the constructor body runs, so wrapping is
		// switched off here even though style is created afterwards.
		updateStyle();
		style = new Style();
	}

	/**
	 * 获取新的面板AP
	 * 
	 * @return 设置好样式的面板AP
	 */
	@Override
	public final FlexPanelAp getPanelAp() {
	    // 每种布局的特有属性
		setStyle();
		style.setBorder(border);
		style.setMargin(margin);
		style.setPadding(padding);
		panelAp.setStyle(style);
		return panelAp;
	}
	
	/**
	 * 更新通用样式设置
	 */
	private void updateStyle() {
		if (panelAp == null) {
			return;
		}
		panelAp.setWrap(false);

	}
}
