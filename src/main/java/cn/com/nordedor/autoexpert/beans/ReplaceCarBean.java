/*
 * Wraps a response whose data holds ask_price_selections, a list of ConfigureCarBean; the setter
 * lets the list be replaced in code.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

public class ReplaceCarBean extends BaseJsonBean {

	private ReplaceCar data;

	public ReplaceCar getData() {
		return data;
	}

	public class ReplaceCar {

		private List<ConfigureCarBean> ask_price_selections;

		public List<ConfigureCarBean> getAsk_price_selections() {
			return ask_price_selections;
		}

		public void setAsk_price_selections(
				List<ConfigureCarBean> ask_price_selections) {
			this.ask_price_selections = ask_price_selections;
		}

	}
}
