/*
 * Wraps a quote reply detail and turns it into rows for QuoteDetailAdapter. getListData builds one
 * map per row, tagged under itemType with a QuoteDetailItemType, in fixed order: model, reply
 * price, optional loan scheme, then reply content and additional content when type is 1, then
 * calculator, satisfaction, company, and a report row when type is 1. The outer type and report
 * status methods read through data, so data must be present before they or getListData are called.
 * Nested classes mirror the JSON for the user, the dealer, the loan projects and their tags.
 */
package cn.com.nordedor.autoexpert.beans;

import cn.com.nordedor.autoexpert.choosecar.QuoteDetailAdapter;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QuoteDetailBean extends BaseJsonBean {

	private DetailBean data;

	/**
	 * Delegates to data and throws NullPointerException if the response had no data.
	 */
	public int getReport_status() {
		return data.getReport_status();
	}

	/**
	 * Writes into data, so getData().getReport_status() returns the new value afterwards.
	 */
	public void setReport_status(int report_status) {
		data.setReport_status(report_status);
	}

	public int getType() {
		return data.getType();
	}

	/**
	 * The list index is the row position. Trace: type 0 with no project gives model, replyPirce,
	 * calculator, satisfaction and company, five rows. Type 1 with a non-empty project, a
	 * non-blank first_content and a non-blank second_time gives model, replyPirce, loanScheme,
	 * replyContent, addtionContent, calculator, satisfaction, company and report, nine rows.
	 */
	public List<Map<String, Object>> getListData() {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("itemType",
				QuoteDetailAdapter.QuoteDetailItemType.model);
		model.put("model_des", data.getModel_des());
		maps.add(model);

		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("itemType",
				QuoteDetailAdapter.QuoteDetailItemType.replyPirce);
		reply.put("user", data.getUser());
		reply.put("price", data.getPrice());
		reply.put("dif_price_des", data.getDif_price_des());
		reply.put("dif_price", data.getDif_price());
		// Map values are Object, so droped goes in boxed as a Boolean and type below as an
		// Integer.
		reply.put("droped", data.isDroped());
		reply.put("reply_overtime", data.getReply_overtime());
		reply.put("first_time", data.getFirst_time());
		reply.put("type", getType());
		maps.add(reply);

		// The loan row needs project to be non-null and non-empty; an empty list adds no row.
		if (data.getProject() != null && !data.getProject().isEmpty()) {
			Map<String, Object> loan = new HashMap<String, Object>();
			loan.put("itemType",
					QuoteDetailAdapter.QuoteDetailItemType.loanScheme);
			loan.put("project", data.getProject());
			maps.add(loan);
		}
		
		// Needs type 1 and either a non-blank first_content or a non-empty sales_terms.
		// StringUtils.isNotBlank treats null, empty and whitespace-only text as blank. Each of the
		// two keys below is put only when its own part is present, so the map may lack either one.
		if (getType() == 1
				&& (StringUtils.isNotBlank(data.getFirst_content())
						|| (data.getSales_terms() != null && !data
								.getSales_terms().isEmpty()))) {
			Map<String, Object> replyContent = new HashMap<String, Object>();
			replyContent.put("itemType",
					QuoteDetailAdapter.QuoteDetailItemType.replyContent);
			if (StringUtils.isNotBlank(data.getFirst_content())) {
				replyContent.put("first_content", data.getFirst_content());
			}
			if (data.getSales_terms() != null
					&& !data.getSales_terms().isEmpty()) {
				replyContent.put("sales_terms", data.getSales_terms());
			}
			maps.add(replyContent);
		}
		// Only second_time decides this row; second_content is put even when null or blank.
		if (getType() == 1 && StringUtils.isNotBlank(data.getSecond_time())) {
			Map<String, Object> addtionContent = new HashMap<String, Object>();
			addtionContent.put("itemType",
					QuoteDetailAdapter.QuoteDetailItemType.addtionContent);
			addtionContent.put("second_time", data.getSecond_time());
			addtionContent.put("second_content", data.getSecond_content());
			maps.add(addtionContent);
		}

		Map<String, Object> calculator = new HashMap<String, Object>();
		calculator.put("itemType",
				QuoteDetailAdapter.QuoteDetailItemType.calculator);
		calculator.put("formula", data.getFormula());
		calculator.put("insurance", data.getInsurance());
		// The same price string appears here as reply_price and in the reply row as price.
		calculator.put("reply_price", data.getPrice());
		calculator.put("model_id", data.getModel_id());
		maps.add(calculator);

		Map<String, Object> satisfaction = new HashMap<String, Object>();
		satisfaction.put("itemType",
				QuoteDetailAdapter.QuoteDetailItemType.satisfaction);
		satisfaction.put("satisfaction", data.getSatisfaction());
		maps.add(satisfaction);

		Map<String, Object> company = new HashMap<String, Object>();
		company.put("itemType",
				QuoteDetailAdapter.QuoteDetailItemType.company);
		company.put("dealer", data.getDealer());
		maps.add(company);

		// The report row carries nothing besides its itemType.
		if (getType() == 1) {
			Map<String, Object> report = new HashMap<String, Object>();
			report.put("itemType",
					QuoteDetailAdapter.QuoteDetailItemType.report);
			maps.add(report);
		}
		return maps;
	}

	public DetailBean getData() {
		return data;
	}

	public class DetailBean {
		/**
		 * A value of 1 turns on the reply content, additional content and report rows in
		 * getListData; any other value leaves them out.
		 */
		private int type;
		private int satisfaction;
		private int report_status;
		private FormulaBean formula;
		private boolean droped;// 价格改动颜色
		private String dif_price;// 和询价备注
		private String first_time;
		private List<String> sales_terms;// 销售条件
		private String first_content;// 销售条件备注
		private String reply_overtime;
		/**
		 * The whole list goes into a single loanScheme row, not one row per project.
		 */
		private List<ProjectBean> project;
		private String dif_price_des;// 询价时间
		private String model_des;
		private String price;
		private String model_id;
		private String second_content;
		private String second_time;
		private Dealer dealer;
		private User user;
		private List<AutoWeightItemDataBean> btn_list;
		/**
		 * insurance and formula reach only the calculator row.
		 */
		private InsuranceBean insurance;

		public User getUser() {
			return user;
		}

		public Dealer getDealer() {
			return dealer;
		}

		public String getModel_des() {
			return model_des;
		}

		public String getModel_id() {
			return model_id;
		}

		public String getPrice() {
			return price;
		}

		public String getDif_price_des() {
			return dif_price_des;
		}

		public String getReply_overtime() {
			return reply_overtime;
		}

		public List<String> getSales_terms() {
			return sales_terms;
		}

		public String getFirst_content() {
			return first_content;
		}

		public String getFirst_time() {
			return first_time;
		}

		public String getSecond_content() {
			return second_content;
		}

		public String getSecond_time() {
			return second_time;
		}

		public int getSatisfaction() {
			return satisfaction;
		}

		public void setSatisfaction(int satisfaction) {
			this.satisfaction = satisfaction;
		}

		public int getReport_status() {
			return report_status;
		}

		public void setReport_status(int report_status) {
			this.report_status = report_status;
		}

		public int getType() {
			return type;
		}

		public FormulaBean getFormula() {
			return formula;
		}

		public boolean isDroped() {
			return droped;
		}

		public String getDif_price() {
			return dif_price;
		}

		public List<ProjectBean> getProject() {
			return project;
		}

		public List<AutoWeightItemDataBean> getBtn_list() {
			return btn_list;
		}

		public InsuranceBean getInsurance() {
			return insurance;
		}

	}

	/**
	 * The replying user, put in the reply price row under the key user.
	 */
	public class User {
		private String user_id;
		private String user_name;
		private boolean is_star;
		private boolean is_service;
		private String phone;
		private String avatar;
		private String gender;

		public String getUser_id() {
			return user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getPhone() {
			return phone;
		}

		public boolean isIs_star() {
			return is_star;
		}

		public boolean isIs_service() {
			return is_service;
		}

		public String getGender() {
			return gender;
		}
	}

	/**
	 * Put in the company row under the key dealer.
	 */
	public class Dealer {
		private String id;
		private String name;
		private String address;
		private String lon;
		private String lat;
		private boolean is_service;
		private boolean is_star;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getLon() {
			return lon;
		}

		public String getLat() {
			return lat;
		}

		public boolean isIs_service() {
			return is_service;
		}

		public boolean isIs_star() {
			return is_star;
		}
	}

	

	public class ProjectBean {
		private String id;// 类型
		private String title;
		private String min_d;// '333' 首付金额
		private String acr;// '2.7%-6.7%' 20~80%
		private List<ProjectTagBean> tags;

		public String getTitle() {
			return title;
		}

		public String getId() {
			return id;
		}

		public List<ProjectTagBean> getTags() {
			return tags;
		}

		public String getMin_d() {
			return min_d;
		}

		public String getAcr() {
			return acr;
		}

	}

	/**
	 * A tag shown with a loan project; type chooses its colour per the note below.
	 */
	public class ProjectTagBean {
		private String text;
		private int type;// '0:颜色1:颜色改变'

		public int getType() {
			return type;
		}

		public String getText() {
			return text;
		}
	}
}
