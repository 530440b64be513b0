/*
 * Turns a list of maps into the rows of a quote detail screen. Each map carries an "itemType" enum
 * that chooses both the layout and the method that copies the map's values into it. Clicks on the
 * company, report, rating and loan rows are passed to the hosting activity, so that activity must
 * be a QuoteDetailActivity. The calculator row is the one exception to building rows fresh: a
 * single CalculatorViewHolder is kept for the adapter's life. It wraps a BuyCarCalculatorUtil, and
 * every checkbox or radio change updates that util and then writes all of its values back onto the
 * screen.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.InsuranceBean;
import cn.com.nordedor.autoexpert.beans.QuoteDetailBean;
import cn.com.nordedor.autoexpert.util.BuyCarCalculatorUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The row count and the row objects come straight from the map list given to the constructor, and
 * each row's id is its position.
 */
public class QuoteDetailAdapter extends BaseAdapter {
	
	/**
	 * Names the row kinds stored under the "itemType" key; getView has a case for every one of
	 * these values.
	 */
	public enum QuoteDetailItemType {
		model, replyPirce, replyContent, addtionContent, calculator, preferentialTitle, preferentialItem, satisfaction, company, report, loanScheme 
	}

	/**
	 * Used for resources, Glide and string lookups, and cast to QuoteDetailActivity wherever a
	 * listener or dialog is needed, so any other Activity type fails with ClassCastException on
	 * those rows.
	 */
	private Activity mActivity = null;
	private List<Map<String, Object>> mData = null;
	private LayoutInflater mInflater = null;
	
	/**
	 * Null until the first calculator row is drawn and reused after that, so calculator selections
	 * survive scrolling; the holder keeps the map it was built with, and a later calculator row's
	 * map is never read.
	 */
	private CalculatorViewHolder calculatorViewHolder;

	public QuoteDetailAdapter(Activity activity, List<Map<String, Object>> data) {
		mActivity = activity;
		mData = data;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each map must hold a non-null QuoteDetailItemType under "itemType"; switching on a null
		// enum throws NullPointerException.
		Map<String, Object> map = mData.get(position);
		QuoteDetailItemType type = (QuoteDetailItemType) map.get("itemType");

		// This variable is replaced in every case below, so a recycled row is never reused: each
		// call inflates a new layout, apart from the calculator, which returns the same cached
		// view.
		View view = convertView;

		switch (type) {
		case model:
			view = mInflater.inflate(R.layout.quote_detail_model_item_layout, null);
			initModelView(view, (String)map.get("model_des"));
			break;

		case replyPirce:
			view = mInflater.inflate(R.layout.quote_detail_user_item_layout, null);
			initReplyPriceView(view, map);
			break;

		case replyContent:
			view = mInflater.inflate(R.layout.quote_detail_askprice_item_layout, null);
			initReplyContentView(view, map);
			break;
		case addtionContent:
			view = mInflater.inflate(R.layout.quote_detail_addtionask_item_layout, null);
			initAddtionContentView(view, map);
			break;
		case calculator:
			// The first call builds the holder, which also computes and displays everything; later
			// calls only recompute and refresh the existing view.
			if (calculatorViewHolder == null) {
				calculatorViewHolder = new CalculatorViewHolder(map);
			} else {
				calculatorViewHolder.calculatorValueAndDisplay();
			}
			view = calculatorViewHolder.conView;
			break;
		case preferentialTitle:
			view = mInflater.inflate(R.layout.quote_detail_preferential_title_item_layout, null);
			initPreferentialTitleView(view, map);
			break;

		case preferentialItem:
			view = mInflater.inflate(R.layout.quote_detail_preferential_item_layout, null);
			initPreferentialItemView(view, map);
			break;

		case satisfaction:
			view = mInflater.inflate(R.layout.quote_detail_satisfaction_item_layout, null);
			initSatisfactionView(view, map);
			break;

		case company:
			view = mInflater.inflate(R.layout.quote_detail_company_item_layout, null);
			initCompanyView(view, (QuoteDetailBean.Dealer) map.get("dealer"));	
			break;

		case report:
			view = mInflater.inflate(R.layout.quote_detail_report_item_layout, null);
			initReportView(view);
			break;				
			
		case loanScheme:
			view = mInflater.inflate(R.layout.quote_detail_loan_item_layout, null);
			// The map's "project" list must be non-null, since initLoanScheme reads its size right
			// away.
			initLoanScheme((LinearLayout)view.findViewById(R.id.ll_loanLayout), (List<QuoteDetailBean.ProjectBean>)map.get("project"));
			break;				
		}

		return view;
	}
	
	private void initModelView(View view, String model_des) {
		TextView modelTV = (TextView)view.findViewById(R.id.tv_model);
		modelTV.setText(model_des);
		
	}

	/**
	 * Reads "user", "type", "first_time", "price", "droped", "dif_price" and "reply_overtime" from
	 * the map; "type", "droped" and "user" are unboxed or dereferenced, so a missing value throws
	 * NullPointerException.
	 */
	private void initReplyPriceView(View view, Map<String, Object> data) {
		final QuoteDetailBean.User user = (QuoteDetailBean.User) data.get("user");
		RoundImageView avatar = (RoundImageView)view.findViewById(R.id.avatarIV);
		final View call_phone_layout = view.findViewById(R.id.call_phone_layout);
		final TextView phone = (TextView) view.findViewById(R.id.phone);
		
		// Type 1 gets the sales placeholder avatar and, if the user has a non-blank phone, the
		// call button; any other type gets the dealer placeholder and no call button.
		if((Integer)data.get("type") == 1){
			Glide.with(mActivity).load(user.getAvatar()).asBitmap().placeholder(R.drawable.default_sale_logo_n).dontAnimate().into(avatar);
			if(StringUtils.isNotBlank(user.getPhone())){
				call_phone_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The call is sent through Util.callFun with these four fixed attributes
						// plus the user's id and the activity's current intent.
						Map<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("source", "quotations");
						tempMap.put("term", "sales");
						tempMap.put("object_type", "user");
						tempMap.put("object_id", user.getUser_id());
						Util.callFun(mActivity, user.getPhone(), tempMap, mActivity.getIntent());						
					}
				});
				// StringUtils.equals handles null, so only the exact gender string "2" picks the
				// "her" wording; any other value, including null, picks the "him" wording.
				if(StringUtils.equals("2", user.getGender())){
					phone.setText("与她联系");
				}else{
					phone.setText("与他联系");
				}
				call_phone_layout.setVisibility(View.VISIBLE);
			}else{
				call_phone_layout.setVisibility(View.GONE);
			}
		}else{
			Glide.with(mActivity).load(user.getAvatar()).asBitmap().placeholder(R.drawable.default_dealer_avatar_n).dontAnimate().into(avatar);
			call_phone_layout.setVisibility(View.GONE);
		}
			
		TextView vipTV = (TextView)view.findViewById(R.id.vipTV);			
		// The badge starts out visible and is hidden only when neither flag is set; when both
		// flags are true the service icon wins over the star icon.
		vipTV.setVisibility(View.VISIBLE);
		if(user.isIs_service()){
			vipTV.setBackgroundResource(R.drawable.is_service_icon);
		}else if(user.isIs_star()){
			vipTV.setBackgroundResource(R.drawable.vip_icon);
		}else{
			vipTV.setVisibility(View.GONE);
		}
		
		TextView userNameView = (TextView)view.findViewById(R.id.tv_userName);
		userNameView.setText(user.getUser_name());
		
		
		TextView timeView = (TextView)view.findViewById(R.id.tv_time);
		timeView.setText(Util.getCreateTime((String)data.get("first_time")));
		
		
		TextView priceView = (TextView)view.findViewById(R.id.tv_price);
		// The price string is shown as sent with the 万 unit appended, so "12.5" displays as 12.5万.
		priceView.setText((String)data.get("price") + "万");
		
		String tempStr = "";
		// True picks the "saved" prefix and false the "rose" prefix; either way the same dif_price
		// string and 万 unit follow.
		if((Boolean)data.get("droped")){
			tempStr = "节省";
		}else{
			tempStr = "上涨";
		}		
		
		TextView difPriceView = (TextView)view.findViewById(R.id.tv_diffPrice);
		difPriceView.setText(tempStr + (String)data.get("dif_price") + "万");
		
		
		TextView expireTimeView = (TextView)view.findViewById(R.id.tv_expireTime);
		expireTimeView.setText((String)data.get("reply_overtime") + "前有效");
	}
	
	private void initReplyContentView(View view, Map<String, Object> data) {
		TextView firstContentView = (TextView)view.findViewById(R.id.tv_content);
		
		// The content text shows only when the key is present and is hidden otherwise.
		if(data.containsKey("first_content")){
			firstContentView.setText((String)data.get("first_content"));
			firstContentView.setVisibility(View.VISIBLE);
		}else{
			firstContentView.setVisibility(View.GONE);
		}
		
		
		if(data.containsKey("sales_terms")){
			@SuppressWarnings("unchecked")
			List<String> sales_terms =	(List<String>) data.get("sales_terms");
			GridLayout gridLayout =	(GridLayout) view.findViewById(R.id.gl_content);
			
			// Terms fill a four-column grid in order: the row is index / 4 and the column is index
			// % 4.
			gridLayout.setColumnCount(4); 
			// The row count is the term count divided by 4, plus 1. For example, 9 terms give 9 /
			// 4 + 1 = 3 rows, and the ninth term (index 8) lands at row 2, column 0.
			gridLayout.setRowCount(sales_terms.size() / 4 + 1); 
			
			// The cell width is the screen width minus a 16dp margin on each side and three 6dp
			// gaps, split four ways. On a 1080px screen where 16dp and 6dp convert to 48px and
			// 18px, that gives (1080 - 96 - 54) / 4 = 232 after integer division.
			int width = (mActivity.getResources().getDisplayMetrics().widthPixels - Util.dipTopx(16, mActivity.getResources().getDisplayMetrics().density) * 2 - Util.dipTopx(6, mActivity.getResources().getDisplayMetrics().density) * 3) / 4;
			TextView tempView;
			for (int i = 0; i < sales_terms.size(); i++) {
				tempView = new TextView(mActivity);
				tempView.setTextColor(mActivity.getResources().getColor(R.color.black_color_word2));
				tempView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				tempView.setText(sales_terms.get(i));
				tempView.setBackgroundResource(R.drawable.gray_lable_nostroke_corners_bg);
				tempView.setGravity(Gravity.CENTER);
				// For example, index 5 gets rowSpec 1 and columnSpec 1, which is the second cell
				// of the second row.
				GridLayout.Spec rowSpec = GridLayout.spec(i / 4);  
				GridLayout.Spec columnSpec = GridLayout.spec(i % 4, 1);  
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec ,columnSpec );    //创建LayoutParams
				lp.width = width;
				lp.height = mActivity.getResources().getDimensionPixelSize(R.dimen.quoted_price_detail_table_item_height);
				lp.rightMargin = Util.dipTopx(6, mActivity.getResources().getDisplayMetrics().density);
				lp.bottomMargin = Util.dipTopx(6, mActivity.getResources().getDisplayMetrics().density);
				gridLayout.addView(tempView, lp);
			}
			
			// The grid is made visible only when terms are present.
			gridLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initAddtionContentView(View view, Map<String, Object> data) {
		TextView timeView = (TextView)view.findViewById(R.id.tv_time);
		// The append time is formatted by Util.getCreateTime and followed by a fixed "added:"
		// suffix.
		timeView.setText(Util.getCreateTime((String)data.get("second_time")) + "追加：");
		
		
		TextView secondContentView = (TextView)view.findViewById(R.id.tv_content);
		secondContentView.setText((String)data.get("second_content"));
		
	}

	private void initPreferentialTitleView(View view, Map<String, Object> data) {

	}

	private void initPreferentialItemView(View view, Map<String, Object> data) {

	}

	private void initSatisfactionView(View view, Map<String, Object> data) {
		// "satisfaction" must be present as an Integer; the rating bar shows it directly, and
		// rating changes go to the activity's listener.
		int  rating = (Integer) data.get("satisfaction");
		
		RatingBar scoreRB =	(RatingBar)view.findViewById(R.id.scoreRB);
		scoreRB.setRating(rating);
		scoreRB.setOnRatingBarChangeListener((QuoteDetailActivity)mActivity);
	}

	/**
	 * dealer must be non-null. The star and service icons are shown or hidden independently, so
	 * both can appear at once.
	 */
	private void initCompanyView(View view, QuoteDetailBean.Dealer dealer) {
		ImageView star_icon = (ImageView)view.findViewById(R.id.star_icon);
		if(dealer.isIs_star()){
			star_icon.setVisibility(View.VISIBLE);
		}else{
			star_icon.setVisibility(View.GONE);
		}		
		
		ImageView service_icon = (ImageView)view.findViewById(R.id.service_icon);
		if(dealer.isIs_service()){
			service_icon.setVisibility(View.VISIBLE);
		}else{
			service_icon.setVisibility(View.GONE);
		}		
		
		TextView companyView = (TextView)view.findViewById(R.id.tv_companyName);
		companyView.setText(dealer.getName());
		
		TextView addressView = (TextView)view.findViewById(R.id.tv_companyAddress);
		addressView.setText(dealer.getAddress());
		

		RelativeLayout companyLayout = (RelativeLayout)(view.findViewById(R.id.ll_companyLayout));
		// The dealer is kept in the tag so the activity's shared click handler can tell which
		// dealer was tapped.
		companyLayout.setTag(dealer);
		companyLayout.setOnClickListener((QuoteDetailActivity)mActivity);
	}

	private void initReportView(View view) {
		TextView reportView = (TextView)view.findViewById(R.id.tv_report);
		reportView.setOnClickListener((QuoteDetailActivity)mActivity);
	}

	/**
	 * The first project is always shown and the rest start hidden behind a toggle button. For
	 * example, 3 projects give shortItemCount 2: item 0 is visible, items 1 and 2 are hidden and
	 * collected in views, and the button appears. With 0 or 1 projects the button is hidden.
	 */
	private void initLoanScheme(LinearLayout view, List<QuoteDetailBean.ProjectBean> projects) {
		int shortItemCount = projects.size() -1;
		final List<View> views = new ArrayList<View>();
		for(int i=0; i<=shortItemCount; i++){
			View itemView = initLoanSchemeItem(projects.get(i));
			// Each item is inserted just before the layout's current last child, so that existing
			// last child stays at the bottom, below all project items.
			view.addView(itemView, view.getChildCount() - 1);
			if(i > 0){
				itemView.setVisibility(View.GONE);
				views.add(itemView);
			}
		}
		
		TextView moreBtn = (TextView)view.findViewById(R.id.more_btn);
		if(shortItemCount > 0){
			moreBtn.setVisibility(View.VISIBLE);
			moreBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag records the button state: true means collapsed. A click expands and
					// sets the "collapse" label, and the next click hides the items again and
					// restores the "more" label.
					if((Boolean)v.getTag()){
						changeViewStatus(views, true);
						v.setTag(false);
						((TextView)v).setText("收起");
					}else{
						changeViewStatus(views, false);
						v.setTag(true);
						((TextView)v).setText("更多");
					}
				}
			});
			// The tag must be set before any click, because the listener unboxes it and a null tag
			// would throw NullPointerException.
			moreBtn.setTag(true);
		}else{
			moreBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows every view in the list when b is true and hides every one when it is false.
	 */
	private void changeViewStatus(List<View> views, boolean b){
		for(View view : views){
			view.setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Each item is inflated with its own LayoutInflater lookup, filled from the bean, tagged with
	 * the bean's id, and clicks on it go to the activity.
	 */
	private View initLoanSchemeItem(QuoteDetailBean.ProjectBean bean){
		View view = LayoutInflater.from(mActivity).inflate(R.layout.quote_detail_loanscheme_item_layout, null);
		
		TextView titleView = (TextView)view.findViewById(R.id.loan_title);
		titleView.setText(bean.getTitle());
		
		// Only the two known acr values set a badge and show the mark view; any other non-blank
		// value leaves the mark view as the layout defines it.
		if(StringUtils.isNotBlank(bean.getAcr())){
			TextView markView = (TextView)view.findViewById(R.id.mark);
				if("超值".equalsIgnoreCase(bean.getAcr())){
					markView.setBackgroundResource(R.drawable.supervalue);
					markView.setVisibility(View.VISIBLE);
				}else if("低价".equalsIgnoreCase(bean.getAcr())){
					markView.setBackgroundResource(R.drawable.lowprice);
					markView.setVisibility(View.VISIBLE);
				}
		} 		
		
		List<QuoteDetailBean.ProjectTagBean> tags = bean.getTags();
		if(null != tags && !tags.isEmpty()){
			int tagsSize = tags.size() - 1;
			for(int i=0; i<=tagsSize; i++){
				// Tag slots are found by resource name, tv_tag1, tv_tag2 and so on, and the loop
				// stops at the first name with no id (getIdentifier returns 0). So if the layout
				// defines three slots and the bean has five tags, only the first three are shown.
				int id = mActivity.getResources().getIdentifier("tv_tag" + (i+1), "id", mActivity.getPackageName());
				if(id == 0){
					break;
				}
				QuoteDetailBean.ProjectTagBean tag = tags.get(i);
				TextView tagView = (TextView)view.findViewById(id);
				tagView.setText(tag.getText());
				// Type 1 makes the tag green and type 2 blue; any other type keeps the layout's
				// background.
				switch(tag.getType()){
				case 1:
					tagView.setBackgroundResource(R.drawable.loanscheme_tag_green);
					break;
				case 2:
					tagView.setBackgroundResource(R.drawable.loanscheme_tag_blue);
					break;
				}
			}
		}
		
		TextView priceView = (TextView)view.findViewById(R.id.price);
		priceView.setText(bean.getMin_d());
		
		// The bean id in the tag tells the activity's shared click handler which scheme was
		// chosen.
		view.setTag(bean.getId());
		view.setOnClickListener((QuoteDetailActivity)mActivity);
		
		return view;
	}
	
	/**
	 * Holds the purchase-cost and insurance calculator row. The views are found once, and every
	 * later change re-reads all values from calculatorUtil so the screen always reflects its state.
	 */
	class CalculatorViewHolder {
		/**
		 * Created lazily inside calculatorValueAndDisplay from the row's "model_id" and
		 * "reply_price". Every displayed number and checked state is read from it.
		 */
		BuyCarCalculatorUtil calculatorUtil;
		Map<String, Object> mData;
		/**
		 * The single inflated calculator row; getView returns this same view every time.
		 */
		View conView;
		// 落地费
		TextView necessaryCostTv;
		// 费用计算
		View necessaryCostLayout;
		View necessaryCostDetailLayout;
		View necessaryCostArrow;
		// 购置税
		TextView purchaseTaxTv;
		TextView purchaseTaxMsgTv;
		// 交强险
		TextView compulsoryInsuranceTv;
		TextView compulsoryInsuranceMsgTv;
		// 车船使用费
		TextView vehicleAndVesselUseTaxTv;
		TextView vehicleAndVesselUseTaxMsgTv;
		// 上牌费
		TextView licenseTv;
		TextView licenseMsgTv;
		// 商业保险
		TextView commercialInsuranceTv;
		// 优惠后单价
		TextView preferentialInsuranceTv;
		TextView discountTv;
		TextView appointmentTv;
		View commercialInsuranceLayout;
		View commercialInsuranceDetailLayout;
		View commercialInsuranceArrow;
		// 第三者
		TextView thirdPrice;
		RadioGroup thirdPriceRg;
		View thirdCheckLayout;
		CheckBox thirdCheck;
		// 车辆损失
		TextView lostPrice;
		View lostCheckLayout;
		CheckBox lostCheck;
		// 玻璃单独破碎
		TextView glassPrice;
		View glassCheckLayout;
		CheckBox glassCheck;
		// 全车盗抢
		TextView thiefPrice;
		View thiefCheckLayout;
		CheckBox thiefCheck;
		// 自燃
		TextView firePrice;
		View fireCheckLayout;
		CheckBox fireCheck;
		// 车身划痕
		TextView specialPrice;
		View specialCheckLayout;
		CheckBox specialCheck;
		// 不计免赔
		TextView dutyPrice;
		View dutyCheckLayout;
		CheckBox dutyCheck;
		// 司机、乘客
		TextView peoplePrice;
		View peopleCheckLayout;
		CheckBox peopleCheck;
		// 车辆油漆
		TextView nickPrice;
		RadioGroup nickRg;
		View nickCheckLayout;
		CheckBox nickCheck;
		// 全款
		TextView fullPaymentTv;
		// 贷款
		TextView loanTv;

		//	价格帮助
		View priceHelpV;

		/**
		 * The order matters: views and listeners are set up first so that
		 * calculatorValueAndDisplay has fields to write into. That method assigns calculatorUtil
		 * before its first setChecked call, so any listener fired during that first pass already
		 * finds the util.
		 */
		public CalculatorViewHolder(Map<String, Object> data) {
			mData = data;
			conView = mInflater.inflate(R.layout.quote_detail_calculator_item_layout, null);
			initCalculatorView();
			calculatorValueAndDisplay();
		}

		private void initCalculatorView() {
			// 落地费
			necessaryCostTv = (TextView) conView.findViewById(R.id.necessary_cost_tv);
			// 费用计算
			necessaryCostLayout = conView.findViewById(R.id.necessary_cost_layout);
			necessaryCostDetailLayout =	conView.findViewById(R.id.necessary_cost_detail_layout);
			necessaryCostArrow = conView.findViewById(R.id.necessary_cost_arrow);
			necessaryCostLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 8 is the value of View.GONE. A gone detail panel opens and its arrow points
					// up; a visible or invisible panel is set to GONE and its arrow points down.
					if (8 == necessaryCostDetailLayout.getVisibility()) {
						necessaryCostDetailLayout.setVisibility(View.VISIBLE);
						necessaryCostArrow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_arrow_up_gray));
					} else {
						necessaryCostDetailLayout.setVisibility(View.GONE);
						necessaryCostArrow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_arrow_down_gray));
					}
				}
			});
			// 购置税
			purchaseTaxTv = (TextView) conView.findViewById(R.id.purchase_tax_tv);
			purchaseTaxMsgTv = (TextView) conView.findViewById(R.id.purchase_tax_msg_tv);
			// 交强险
			compulsoryInsuranceTv = (TextView) conView.findViewById(R.id.compulsory_insurance_tv);
			compulsoryInsuranceMsgTv = (TextView) conView.findViewById(R.id.compulsory_insurance_msg_tv);
			// 车船使用费
			vehicleAndVesselUseTaxTv = (TextView) conView.findViewById(R.id.vehicle_and_vessel_use_tax_tv);
			vehicleAndVesselUseTaxMsgTv = (TextView) conView.findViewById(R.id.vehicle_and_vessel_use_tax_msg_tv);
			// 上牌费用
			licenseTv = (TextView) conView.findViewById(R.id.license_tv);
			licenseMsgTv = (TextView) conView.findViewById(R.id.license_msg_tv);
			// 商业保险
			commercialInsuranceTv = (TextView) conView.findViewById(R.id.commercial_insurance_tv);
			preferentialInsuranceTv = (TextView) conView.findViewById(R.id.preferential_insurance_tv);
			commercialInsuranceLayout =	conView.findViewById(R.id.commercial_insurance_layout);
			commercialInsuranceDetailLayout = conView.findViewById(R.id.commercial_insurance_detail_layout);
			commercialInsuranceArrow = conView.findViewById(R.id.commercial_insurance_arrow);
			commercialInsuranceLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same toggle as the cost panel: a GONE value of 8 opens the insurance detail
					// and flips the arrow up, and any other state closes it.
					if (8 == commercialInsuranceDetailLayout.getVisibility()) {
						commercialInsuranceDetailLayout.setVisibility(View.VISIBLE);
						commercialInsuranceArrow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_arrow_up_gray));
					} else {
						commercialInsuranceDetailLayout.setVisibility(View.GONE);
						commercialInsuranceArrow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_arrow_down_gray));
					}
				}
			});
			// 保险优惠及预约
			InsuranceBean insuranceBean = (InsuranceBean) mData.get("insurance");
			discountTv = (TextView) conView.findViewById(R.id.discount_tv);
			appointmentTv = (TextView) conView.findViewById(R.id.appointment_tv);
			// The insurance bean is optional. Without it, both the discount and appointment texts
			// are hidden; with it, each text shows only if its own string is non-blank.
			if (insuranceBean != null) {
				if (StringUtils.isNotBlank(insuranceBean.getDiscount())) {
					discountTv.setText(insuranceBean.getDiscount());
					discountTv.setVisibility(View.VISIBLE);
				} else {
					discountTv.setVisibility(View.GONE);
				}

				if (StringUtils.isNotBlank(insuranceBean.getTitle())) {
					appointmentTv.setText(insuranceBean.getTitle());
					appointmentTv.setVisibility(View.VISIBLE);
					appointmentTv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((QuoteDetailActivity)mActivity).showInsuranceDialog();
						}
					});
				} else {
					appointmentTv.setVisibility(View.GONE);
				}
			} else {
				discountTv.setVisibility(View.GONE);
				appointmentTv.setVisibility(View.GONE);
			}
			// 第三者
			thirdPrice = (TextView) conView.findViewById(R.id.third_price);
			thirdPriceRg = (RadioGroup) conView.findViewById(R.id.rg);
			// A new coverage level is passed to the util as an index, and then every value is
			// redrawn. The redraw re-checks the same button, which is not a change, so this
			// listener does not fire again.
			thirdPriceRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					changeThird(group);
					calculatorValueAndDisplay();
				}
			});
			thirdCheckLayout = conView.findViewById(R.id.third_check_layout);
			thirdCheck = (CheckBox) conView.findViewById(R.id.third_check);
			// Tapping anywhere on the row clicks the checkbox itself. That toggles it and fires
			// its onCheckedChanged, so the row and the box share one code path.
			thirdCheckLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					thirdCheck.performClick();
				}
			});
			thirdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The checkbox listeners use calculatorUtil, which is created only in
					// calculatorValueAndDisplay. They rely on the constructor running that before
					// any user input arrives.
					calculatorUtil.setCalculateThird(isChecked);
					calculatorValueAndDisplay();
				}
			});
			// 车辆损失
			lostPrice = (TextView) conView.findViewById(R.id.lost_price);
			lostCheckLayout = conView.findViewById(R.id.lost_check_layout);
			lostCheck = (CheckBox) conView.findViewById(R.id.lost_check);
			lostCheckLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lostCheck.performClick();
				}
			});
			lostCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					calculatorUtil.setCalculateLost(isChecked);
					calculatorValueAndDisplay();
				}
			});
			// 玻璃单独破碎
			glassPrice = (TextView) conView.findViewById(R.id.glass_price);
			glassCheckLayout = conView.findViewById(R.id.glass_check_layout);
			glassCheck = (CheckBox) conView.findViewById(R.id.glass_check);
			glassCheckLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					glassCheck.performClick();
				}
			});
			glassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					calculatorUtil.setCalculateGlass(isChecked);
					calculatorValueAndDisplay();
				}
			});
			// 车辆盗抢
			thiefPrice = (TextView) conView.findViewById(R.id.thief_price);
			thiefCheckLayout = conView.findViewById(R.id.thief_check_layout);
			thiefCheck = (CheckBox) conView.findViewById(R.id.thief_check);
			thiefCheckLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					thiefCheck.performClick();
				}
			});
			thiefCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					calculatorUtil.setCalculateThief(isChecked);
					calculatorValueAndDisplay();
				}
			});
			// 自燃
			firePrice = (TextView) conView.findViewById(R.id.fire_price);
			fireCheckLayout = conView.findViewById(R.id.fire_check_layout);
			fireCheck = (CheckBox) conView.findViewById(R.id.fire_check);
			fireCheckLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fireCheck.performClick();
				}
			});
			fireCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					calculatorUtil.setCalculateFire(isChecked);
					calculatorValueAndDisplay();
				}
			});
			// 车身划痕
			specialPrice = (TextView) conView.findViewById(R.id.special_price);
			specialCheckLayout = conView
					.findViewById(R.id.special_check_layout);
			specialCheck = (CheckBox) conView.findViewById(R.id.special_check);
			specialCheckLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					specialCheck.performClick();
				}
			});
			specialCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					calculatorUtil.setCalculateSpecial(isChecked);
					calculatorValueAndDisplay();
				}
			});
			// 不计免赔
			dutyPrice = (TextView) conView.findViewById(R.id.duty_price);
			dutyCheckLayout = conView.findViewById(R.id.duty_check_layout);
			dutyCheck = (CheckBox) conView.findViewById(R.id.duty_check);
			dutyCheckLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dutyCheck.performClick();
				}
			});
			dutyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					calculatorUtil.setCalculateDuty(isChecked);
					calculatorValueAndDisplay();
				}
			});
			// 司机、乘员
			peoplePrice = (TextView) conView.findViewById(R.id.people_price);
			View peopleCheckLayout = conView
					.findViewById(R.id.people_check_layout);
			peopleCheck = (CheckBox) conView.findViewById(R.id.people_check);
			peopleCheckLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					peopleCheck.performClick();
				}
			});
			peopleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					calculatorUtil.setCalculatePeople(isChecked);
					calculatorValueAndDisplay();
				}
			});
			// 油漆划痕
			nickPrice = (TextView) conView.findViewById(R.id.nick_price);
			nickRg = (RadioGroup) conView.findViewById(R.id.rg1);
			// Works like the third-party group: the selection is turned into an index through
			// changeNick, and then everything is recomputed.
			nickRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					changeNick(group);
					calculatorValueAndDisplay();
				}
			});

			nickCheckLayout = conView.findViewById(R.id.nick_check_layout);
			nickCheck = (CheckBox) conView.findViewById(R.id.nick_check);
			nickCheckLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nickCheck.performClick();
				}
			});
			nickCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					calculatorUtil.setCalculateNick(isChecked);
					calculatorValueAndDisplay();
				}
			});
//			价格帮助
			priceHelpV = conView.findViewById(R.id.price_help);
			// Opens the activity's price tips dialog; this is the only handler in the holder that
			// does not change calculator state.
			priceHelpV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((QuoteDetailActivity)mActivity).showPriceTipsDialog();
				}
			});

			// 全款
			fullPaymentTv = (TextView) conView.findViewById(R.id.full_payment_tv);
			// 贷款
			loanTv = (TextView) conView.findViewById(R.id.loan_tv);
		}

		/**
		 * 计算器布局显示的值
		 */
		public void calculatorValueAndDisplay() {
			// reply_price is a decimal string in units of 万, so it is multiplied by 10000 to give
			// yuan; "12.5" becomes 125000.0. A null or non-numeric value makes Double.parseDouble
			// throw.
			if (calculatorUtil == null) {
				calculatorUtil = new BuyCarCalculatorUtil(mActivity,
						(String) mData.get("model_id"),
						(Double.parseDouble((String) mData.get("reply_price"))) * 10000);
			} else {
					// On later calls, commercialInsuranceValue runs first and its return value is
					// discarded, before the getters below are read.
					calculatorUtil.commercialInsuranceValue();
			}


			necessaryCostTv.setText(Util.formatPriceNumber(calculatorUtil
					.calcNecessaryCostMoney()) + "元");
			purchaseTaxTv.setText(Util.formatPriceNumber(calculatorUtil
					.purchaseTaxValue()));
			purchaseTaxMsgTv.setText(calculatorUtil.getPurchaseTaxMsg());
			compulsoryInsuranceTv.setText(Util
					.formatPriceNumber(calculatorUtil.compulsoryInsuranceValue()));
			compulsoryInsuranceMsgTv.setText(calculatorUtil
					.getCompulsoryInsuranceMsg());
			vehicleAndVesselUseTaxTv.setText(Util
					.formatPriceNumber(calculatorUtil.vehicleUseTaxValue()));
			vehicleAndVesselUseTaxMsgTv.setText(calculatorUtil
					.getVehicleUseTaxMsg());
			licenseTv.setText(Util.formatPriceNumber(calculatorUtil.getLicense_Value()));
			licenseMsgTv.setText(calculatorUtil.getLicenseFeeMsg());
			commercialInsuranceTv.setText(Util
					.formatPriceNumber(calculatorUtil.getInsurancePrice())
					+ "元");
			// The discounted price is cast to int, which drops the decimals: 1234.9 shows as
			// 1234元.
			preferentialInsuranceTv.setText((int)calculatorUtil.getCommercialInsuranceDiscountPrice(0.5) + "元");
			thirdPrice.setText(Util.formatPriceNumber(calculatorUtil
					.getThirdPrice()));
			// The checked states are written back from calculatorUtil, so each one already matches
			// the calculator. CheckBox and RadioGroup fire their listeners only on an actual
			// change, which keeps this from re-entering itself in a loop.
			setThirdPriceRgIndex(thirdPriceRg, calculatorUtil.getThirdPriceIndex());
			thirdCheck.setChecked(calculatorUtil.isCalculateThird());
			lostPrice.setText(Util.formatPriceNumber(calculatorUtil.getLostPrice()));
			lostCheck.setChecked(calculatorUtil.isCalculateLost());
			glassPrice.setText(Util.formatPriceNumber(calculatorUtil.getGlassPrice()));
			glassCheck.setChecked(calculatorUtil.isCalculateGlass());
			thiefPrice.setText(Util.formatPriceNumber(calculatorUtil.getTheftPrice()));
			thiefCheck.setChecked(calculatorUtil.isCalculateThief());
			firePrice.setText(Util.formatPriceNumber(calculatorUtil.getFirePrice()));
			fireCheck.setChecked(calculatorUtil.isCalculateFire());
			specialPrice.setText(Util.formatPriceNumber(calculatorUtil.getSpecialPrice()));
			specialCheck.setChecked(calculatorUtil.isCalculateSpecial());
			dutyPrice.setText(Util.formatPriceNumber(calculatorUtil.getDutyPrice()));
			dutyCheck.setChecked(calculatorUtil.isCalculateDuty());
			peoplePrice.setText(Util.formatPriceNumber(calculatorUtil.getPeoplePrice()));
			peopleCheck.setChecked(calculatorUtil.isCalculatePeople());
			nickPrice.setText(Util.formatPriceNumber(calculatorUtil.getNickPrice()));
			setNickRgIndex(nickRg, calculatorUtil.getNickIndex());
			nickCheck.setChecked(calculatorUtil.isCalculateNick());

			// The full-payment and loan totals are written last, after all the item values above.
			fullPaymentTv.setText(Util.formatPriceNumber(calculatorUtil.calcWholeMoney()) + "元");
			loanTv.setText(Util.formatPriceNumber(calculatorUtil.calcLoanMoney())
					+ "元");
		}

		/**
		 * Indexes 0 to 4 select rb_1 to rb_5, and any other index selects rb_2. A null group is
		 * skipped.
		 */
		private void setThirdPriceRgIndex(RadioGroup rg, int index) {
			if (rg != null) {
				switch (index) {
				case 0:
					rg.check(R.id.rb_1);
					break;
				case 1:
					rg.check(R.id.rb_2);
					break;
				case 2:
					rg.check(R.id.rb_3);
					break;
				case 3:
					rg.check(R.id.rb_4);
					break;
				case 4:
					rg.check(R.id.rb_5);
					break;

				default:
					rg.check(R.id.rb_2);
					break;
				}
			}
		}

		/**
		 * The inverse of setThirdPriceRgIndex: rb_4 becomes index 3. An unmatched id, such as -1
		 * when nothing is checked, keeps the starting index 2.
		 */
		private void changeThird(RadioGroup rg) {
			if (rg != null) {
				int index = 2;
				switch (rg.getCheckedRadioButtonId()) {
				case R.id.rb_1:
					index = 0;
					break;
				case R.id.rb_2:
					index = 1;
					break;
				case R.id.rb_3:
					index = 2;
					break;
				case R.id.rb_4:
					index = 3;
					break;
				case R.id.rb_5:
					index = 4;
					break;
				}
				calculatorUtil.changeThirdPrice(index);
			}
		}

		/**
		 * Indexes 0 to 3 select rb1_1 to rb1_4; other indexes take the default branch.
		 */
		private void setNickRgIndex(RadioGroup rg, int index) {
			if (rg != null) {
				switch (index) {
				case 0:
					rg.check(R.id.rb1_1);
					break;
				case 1:
					rg.check(R.id.rb1_2);
					break;
				case 2:
					rg.check(R.id.rb1_3);
					break;
				case 3:
					rg.check(R.id.rb1_4);
					break;

				default:
					rg.check(R.id.rb_2);
					break;
				}
			}
		}

		/**
		 * Maps the checked button to an index from 0 to 3, for example rb1_3 to 2. An unmatched id
		 * keeps the starting value 2, and that index is passed to the util.
		 */
		private void changeNick(RadioGroup rg) {
			if (rg != null) {
				int index = 2;
				switch (rg.getCheckedRadioButtonId()) {
				case R.id.rb1_1:
					index = 0;
					break;
				case R.id.rb1_2:
					index = 1;
					break;
				case R.id.rb1_3:
					index = 2;
					break;
				case R.id.rb1_4:
					index = 3;
					break;
				}
				calculatorUtil.changeNickPrice(index);
			}
		}
	}
}
