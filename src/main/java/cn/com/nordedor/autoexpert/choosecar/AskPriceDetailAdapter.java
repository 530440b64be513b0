/*
 * Feeds a pinned-section list for one price inquiry, where each row is a map whose "view_type"
 * picks a header layout (0) or a quote-reply row (1). The caller fills the rows with setData and
 * sets is_price_end and ask_price_id before the list draws, because getView reads both for every
 * row. getView inflates a new view on each call, binds map values to widgets, and wires clicks
 * that open the car configuration screen, the maintenance web page or the quote detail screen.
 * Clicking a reply marks its map as read and calls notifyDataSetChanged, so the unread badge is
 * gone when the list redraws. Binding also changes the owning list view's background color
 * depending on the reply state.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.HomeWebView;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AskPriceDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * The header map at index 0 also supplies "model_id" and "empty_bargain_prices_text" to reply
	 * rows. setData replaces this reference with the caller's list instead of copying it.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater = null;
	private Activity mActivity ;
	private String ask_price_id ;
	/**
	 * When true, the header shows the ended-round text and the lowest-price block, and a list with
	 * no replies shows the no-reply view instead of the waiting view.
	 */
	private boolean is_price_end=false ;
	/**
	 * Kept so that row binding can recolor the whole list's background.
	 */
	private PinnedSectionListView listView ;
	/**
	 * True means the buying-demand details are collapsed. The header is re-inflated on every
	 * getView, so this field, not the view, carries the expanded state across redraws.
	 */
	private boolean show_car_more_info = true;
	/**
	 * Points at the button of the most recently inflated header, and the toggle listener reads it
	 * back through this field to swap the arrow icon.
	 */
	private ImageView car_more_info_btn = null ;

	public AskPriceDetailAdapter(Activity activity,PinnedSectionListView listView) {
		inflater = LayoutInflater.from(activity);
		mActivity = activity ;
		this.listView = listView ;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position) ;
		// Unboxing needs every map to hold an Integer under "view_type". A missing key throws a
		// NullPointerException, and a value other than 0 or 1 skips both branches, so the
		// passed-in convertView is returned unchanged.
		switch ((Integer) item.get("view_type")) {
		case 0:
			// Inflating with a null parent ignores convertView, so every row is rebuilt and all
			// its visibility and listeners are set from scratch.
			convertView = inflater.inflate(R.layout.ask_price_detail_header,null);

				RelativeLayout model_info_layout  = (RelativeLayout) convertView.findViewById(R.id.model_info_layout);
				ImageView car_avatar = (ImageView) convertView.findViewById(R.id.car_avatar);
				if(StringUtils.isNotEmpty((String) item.get("series_pic"))){
					Glide.with(mActivity).load((String) item.get("series_pic")).placeholder(R.drawable.default_car_logo_l).dontAnimate().into(car_avatar);
				}
				TextView series_name = (TextView) convertView.findViewById(R.id.series_name);
				if(StringUtils.isNotEmpty((String) item.get("series_name"))){
					series_name.setText((String) item.get("series_name"));
				}
				TextView model_name = (TextView) convertView.findViewById(R.id.model_name);
				if(StringUtils.isNotEmpty((String) item.get("model_name"))){
					model_name.setText((String) item.get("model_name"));
				}
				TextView created_time = (TextView) convertView.findViewById(R.id.created_time);
				created_time.setText((String)item.get("created_at"));

//				买车需求
				final LinearLayout car_demand_layout = (LinearLayout) convertView.findViewById(R.id.car_demand_layout);
				// Restores the collapse state saved in show_car_more_info after a re-inflate.
				if(show_car_more_info){
					car_demand_layout.setVisibility(View.GONE);
				}else{
					car_demand_layout.setVisibility(View.VISIBLE);
				}
				TextView car_demand1 =(TextView) convertView.findViewById(R.id.car_demand1);
				if(StringUtils.isNotEmpty((String) item.get("buycar_demand0"))){
					car_demand1.setText((String) item.get("buycar_demand0"));
				}
				TextView car_demand2 =(TextView) convertView.findViewById(R.id.car_demand2);
				if(StringUtils.isNotEmpty((String) item.get("buycar_demand1"))){
					car_demand2.setText((String) item.get("buycar_demand1"));
				}
				TextView car_demand3 =(TextView) convertView.findViewById(R.id.car_demand3);
				if(StringUtils.isNotEmpty((String) item.get("buycar_demand2"))){
					car_demand3.setText((String) item.get("buycar_demand2"));
				}
				TextView car_demand4 =(TextView) convertView.findViewById(R.id.car_demand4);
				// Demand lines four and five start hidden. The count below decides whether they
				// appear, while the first three lines are filled whenever their strings are
				// non-empty.
				car_demand4.setVisibility(View.GONE);
				TextView car_demand5 =(TextView) convertView.findViewById(R.id.car_demand5);
				car_demand5.setVisibility(View.GONE);
				// For a count of 4 only line four appears. For 5 both four and five appear. For
				// any other count both stay hidden. A missing count throws on unboxing.
				switch ((Integer)item.get("buycar_demand_cnt")) {
				case 4 :
					car_demand4.setVisibility(View.VISIBLE);
					if(StringUtils.isNotEmpty((String)item.get("buycar_demand3"))) car_demand4.setText((String) item.get("buycar_demand3"));
					break;
				case 5 :
					car_demand4.setVisibility(View.VISIBLE);
					if(StringUtils.isNotEmpty((String)item.get("buycar_demand3"))) car_demand4.setText((String) item.get("buycar_demand3"));
					car_demand5.setVisibility(View.VISIBLE);
					if(StringUtils.isNotEmpty((String)item.get("buycar_demand4"))) car_demand5.setText((String) item.get("buycar_demand4"));
					break;
				}
				car_more_info_btn = (ImageView) convertView.findViewById(R.id.car_more_info_btn) ;
				// Each tap flips the layout, the arrow (up when expanded) and the shared flag
				// together, so the next re-inflate shows the same state.
				car_more_info_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (show_car_more_info){
							car_demand_layout.setVisibility(View.VISIBLE);
							car_more_info_btn.setImageResource(R.drawable.ic_arrow_up);
							show_car_more_info=false;
						}else{
							car_demand_layout.setVisibility(View.GONE);
							car_more_info_btn.setImageResource(R.drawable.ic_arrow_down);
							show_car_more_info=true;
						}
					}
				});

				//车型配置
				TextView view_config_btn = (TextView) convertView.findViewById(R.id.view_config_btn);
				view_config_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent configIntent = new Intent(mActivity, CarConfigActivity.class);
						configIntent.putExtra("model_id", (String)item.get("model_id"));
						configIntent.putExtra("series_id",(String)item.get("series_id"));
						configIntent.putExtra("series_name", (String) item.get("series_name"));
						mActivity.startActivity(configIntent);
					}
				});

				//保养手册
				TextView maintain_btn = (TextView) convertView.findViewById(R.id.maintain_btn);
				maintain_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The model id is appended directly to the endpoint prefix with no
						// separator or encoding.
						String url = ApiEndpoints.MAINTAIN_MANUAL_WAP_URL
								+ (String)item.get("model_id");
						Intent intent = new Intent(mActivity,HomeWebView.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "保养手册");
						mActivity.startActivity(intent);
					}
				});

				//最低价信息
				LinearLayout min_price_main_layout = (LinearLayout) convertView.findViewById(R.id.min_price_main_layout);
				TextView is_min_price_des = (TextView) convertView.findViewById(R.id.is_min_price_des);

				RelativeLayout min_price_layout = (RelativeLayout) convertView.findViewById(R.id.min_price_layout);
				RoundImageView sale_avatar = (RoundImageView) convertView.findViewById(R.id.sale_avatar);
				ImageView vip = (ImageView) convertView.findViewById(R.id.sale_vip);
				TextView s_name = (TextView) convertView.findViewById(R.id.sale_name);

				TextView c_price = (TextView) convertView.findViewById(R.id.car_price);
				RelativeLayout phone_layout = (RelativeLayout) convertView.findViewById(R.id.call_phone_layout);
				TextView phone = (TextView) convertView.findViewById(R.id.phone);

				TextView city_name = (TextView) convertView.findViewById(R.id.city_name);
				// When the round has ended, the lowest-price block is filled only if there is at
				// least one reply and "reply_is_min_price" is present. Otherwise the block keeps
				// the layout's default state.
				if(is_price_end){//已结束
					city_name.setText("本轮询价结束，");
					if((Integer)item.get("reply_cnt")>0 && item.get("reply_is_min_price")!=null ){

						min_price_main_layout.setVisibility(View.VISIBLE);
						is_min_price_des.setText((String) item.get("reply_is_min_price_des"));

						if(StringUtils.isNotEmpty((String)item.get("user_type"))){
							if("sales".equals((String)item.get("user_type"))){
								Glide.with(mActivity).load((String) item.get("user_avatar")).asBitmap().placeholder(R.drawable.default_sale_logo_n).dontAnimate().into(sale_avatar);
							}else{
								Glide.with(mActivity).load((String) item.get("user_avatar")).asBitmap().placeholder(R.drawable.default_dealer_avatar_n).dontAnimate().into(sale_avatar);
							}
						}
						vip.setVisibility(View.VISIBLE);
						// The service flag is checked before the star flag, so a service user gets
						// the service icon here even without the star flag. Reply rows check the
						// star flag first. Both values must be non-null Booleans.
						if((Boolean)item.get("user_is_service")){
							vip.setBackgroundResource(R.drawable.is_service_icon);
						}else if((Boolean)item.get("user_is_star")){
							vip.setBackgroundResource(R.drawable.vip_icon);
						}else{
							vip.setVisibility(View.GONE);
						}
						if(StringUtils.isNotEmpty((String) item.get("user_name"))){
							s_name.setText((String) item.get("user_name"));
						}
						// The price is shown in units of 万 (ten thousand).
						c_price.setText(Util.formatNumber((Double)item.get("reply_price"),2,2)+"万");

						// The call button appears only for a "sales" user who has a phone number.
						// Any other user type hides it.
						if((StringUtils.isNotEmpty((String)item.get("user_type")))&&StringUtils.equals("sales", (String)item.get("user_type"))){
							if(StringUtils.isNotEmpty((String)item.get("user_phone"))){
								phone_layout.setVisibility(View.VISIBLE);
								phone_layout.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Map<String, String> tempMap = new HashMap<String, String>();
										tempMap.put("source", "quotations");
										if("sales".equals((String) item.get("user_type"))){
											tempMap.put("term", "sales");
											tempMap.put("object_type", "user");
											tempMap.put("object_id",(String) item.get("user_id"));
										}else{
											tempMap.put("term", "dealer");
											tempMap.put("object_type", "dealer");
											tempMap.put("object_id",(String) item.get("user_id"));
										}
										Util.callFun(mActivity,(String) item.get("user_phone"),tempMap,mActivity.getIntent());
									}
								});
								// A gender value of "2" selects the "contact her" text. Any other
								// value, including a missing one, selects "contact him".
								if(StringUtils.equals("2", (String) item.get("user_gender"))){//销售为女性提示“与她联系”
									phone.setText("与她联系");
								}else{
									phone.setText("与他联系");
								}
							}else{
								phone_layout.setVisibility(View.GONE);
							}
						}else{
							phone_layout.setVisibility(View.GONE);
						}

						// Marks the reply as read in its map before the refresh, opens the quote
						// detail screen with the model id taken from the header row, then calls
						// notifyDataSetChanged so dependent views rebind.
						min_price_layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent askDetailIntent = new Intent(mActivity, QuoteDetailActivity.class);
								item.put("reply_is_read", true);
								askDetailIntent.putExtra("ask_price_id", ask_price_id);
								askDetailIntent.putExtra("reply_price_id", (String)item.get("reply_id"));
								askDetailIntent.putExtra("modelId",(String)data.get(0).get("model_id"));
								mActivity.startActivity(askDetailIntent);
								notifyDataSetChanged();
							}
						});
					}
				}else if(StringUtils.isNotEmpty((String)item.get("city_name"))){
					city_name.setText((String)item.get("city_name"));
				}


				RelativeLayout city_and_price_sublayout = (RelativeLayout) convertView.findViewById(R.id.city_and_price_sublayout);
				TextView no_price_view = (TextView) convertView.findViewById(R.id.no_price_view);
				LinearLayout model_price_layout = (LinearLayout) convertView.findViewById(R.id.model_price_layout);
				LinearLayout wait_reply_layout = (LinearLayout) convertView.findViewById(R.id.wait_reply_layout);
				View line2 = convertView.findViewById(R.id.line2);
				// With replies present, the reply count is shown and the list background is set to
				// white.
				if((Integer)item.get("reply_cnt")>0){
					city_and_price_sublayout.setVisibility(View.VISIBLE);
					no_price_view.setVisibility(View.GONE);
					wait_reply_layout.setVisibility(View.GONE);
					model_price_layout.setVisibility(View.VISIBLE);

					TextView model_quoted_count = (TextView) convertView.findViewById(R.id.model_quoted_count);
					model_quoted_count.setText((Integer)item.get("reply_cnt")+"");
					listView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));  
					line2.setVisibility(View.VISIBLE);

				}else {
					no_price_view.setVisibility(View.VISIBLE);
					model_price_layout.setVisibility(View.GONE);

					LinearLayout no_reply_view = (LinearLayout) convertView.findViewById(R.id.no_reply_view);
					// An ended round with no replies turns the background gray, hides the city and
					// price area, and shows the no-reply view.
					if(is_price_end){

						listView.setBackgroundColor(mActivity.getResources().getColor(R.color.default_bg_color));
						line2.setVisibility(View.GONE);
						city_and_price_sublayout.setVisibility(View.GONE);
						no_reply_view.setVisibility(View.VISIBLE);
						wait_reply_layout.setVisibility(View.GONE);

					}else{

						listView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));  
						line2.setVisibility(View.VISIBLE);

						no_reply_view.setVisibility(View.GONE);
						wait_reply_layout.setVisibility(View.VISIBLE);
						TextView sales_brand_name = (TextView) convertView.findViewById(R.id.sales_brand_name);
						// With a sales count above zero, the text names the count and the brand.
						// With zero, the server-supplied empty-reply text is used, and a missing
						// count throws on unboxing.
						if((Integer)item.get("sales_cnt")>0){
							sales_brand_name.setText("询价已发出，"+(Integer)item.get("sales_cnt")+"位"+(String)item.get("brand_name")+"销售顾问将为您报价");
							// The start index 6 is the length of the prefix 询价已发出，. The end adds
							// the digit count, so for sales_cnt 12 the range is 6 to 7 + 2 = 9.
							Util.modifyForeColorBySpannable(sales_brand_name, 6, 7 + String.valueOf(item.get("sales_cnt")).length(), mActivity.getResources().getColor(R.color.yellow_color_main3));//改变数字字体颜色
						}else{
							sales_brand_name.setText((String)item.get("empty_reply_prices_text"));
						}
					}
				}
				// Runs after the reply-count branch, so for an ended round with exactly one reply
				// it overrides the white background set above and hides line2.
				if(is_price_end &&(Integer)item.get("reply_cnt")==1){
					line2.setVisibility(View.GONE);
					listView.setBackgroundColor(mActivity.getResources().getColor(R.color.default_bg_color));
				}
			break;
		case 1:

			convertView = inflater.inflate(R.layout.ask_price_detail_item,null);

				RoundImageView avatar = (RoundImageView) convertView.findViewById(R.id.sale_avatar);
				if(StringUtils.isNotEmpty((String)item.get("user_type"))){
					if("sales".equals((String)item.get("user_type"))){
						Glide.with(mActivity).load((String) item.get("user_avatar")).asBitmap().placeholder(R.drawable.default_sale_logo_n).dontAnimate().into(avatar);
					}else{
						Glide.with(mActivity).load((String) item.get("user_avatar")).asBitmap().placeholder(R.drawable.default_dealer_avatar_n).dontAnimate().into(avatar);
					}
				}
				TextView ask_price_unread = (TextView) convertView.findViewById(R.id.ask_price_unread);
				// Must be a non-null Boolean. The click handler below sets it to true, and
				// notifyDataSetChanged then rebinds the row without the badge.
				if((Boolean)item.get("reply_is_read")){
					ask_price_unread.setVisibility(View.GONE);
				}else{
					ask_price_unread.setVisibility(View.VISIBLE);
				}
				ImageView sale_vip = (ImageView) convertView.findViewById(R.id.sale_vip);
				// The badge needs the star flag. The service flag then only picks which icon to
				// use.
				if((Boolean)item.get("user_is_star")){
					if((Boolean)item.get("user_is_service")){
						sale_vip.setBackgroundResource(R.drawable.is_service_icon);
					}else{
						sale_vip.setBackgroundResource(R.drawable.vip_icon);
					}
					sale_vip.setVisibility(View.VISIBLE);
				}else{
					sale_vip.setVisibility(View.GONE);
				}
				TextView sale_name = (TextView) convertView.findViewById(R.id.sale_name);
				if(StringUtils.isNotEmpty((String) item.get("user_name"))){
					sale_name.setText((String) item.get("user_name"));
				}
				TextView create_time = (TextView) convertView.findViewById(R.id.create_time);
				// A reply time of "0" is treated like an empty value, and the layout's text is
				// kept.
				if(StringUtils.isNotEmpty((String) item.get("reply_first_time"))&& !"0".equals((String) item.get("reply_first_time"))){
					create_time.setText((String) item.get("reply_first_time"));
				}
				TextView car_price = (TextView) convertView.findViewById(R.id.car_price);
				car_price.setText(Util.formatNumber((Double)item.get("reply_price"),2,2)+"万");
				TextView description = (TextView) convertView.findViewById(R.id.description);
				// A dropped reply shows the saving, with an exact 0 giving the fixed text "节省0万".
				// Otherwise the same difference is shown as a rise, for example 1.5 giving "上涨 "
				// followed by the formatted number and 万.
				if((Boolean)item.get("reply_is_droped")){
					if(Double.compare(0, (Double)item.get("reply_dif_price")) == 0){
						description.setText("节省0万");
					}else{
						description.setText("节省 "+Util.formatNumber((Double)item.get("reply_dif_price"),2,2)+"万");
					}
				}else{
					description.setText("上涨 "+Util.formatNumber((Double)item.get("reply_dif_price"),2,2)+"万");
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent askDetailIntent = new Intent(mActivity, QuoteDetailActivity.class);
						item.put("reply_is_read", true);
						askDetailIntent.putExtra("ask_price_id", ask_price_id);
						askDetailIntent.putExtra("reply_price_id", (String)item.get("reply_id"));
						// Reads the model id from index 0, which holds the header map for this
						// list.
						askDetailIntent.putExtra("modelId",(String) data.get(0).get("model_id"));
						mActivity.startActivity(askDetailIntent);
						notifyDataSetChanged();

					}
				});
				TextView bargain_tip_tv1 = (TextView) convertView.findViewById(R.id.bargain_tip_tv1);
				// The last reply row hides its divider and turns the list background gray. Every
				// other row keeps its divider visible.
				if(position==data.size()-1){
					bargain_tip_tv1.setVisibility(View.GONE);
					bargain_tip_tv1.setText((String)data.get(0).get("empty_bargain_prices_text"));
					convertView.findViewById(R.id.d_line).setVisibility(View.GONE);

					listView.setBackgroundColor(mActivity.getResources().getColor(R.color.default_bg_color));

				}else{
					bargain_tip_tv1.setVisibility(View.GONE);
					convertView.findViewById(R.id.d_line).setVisibility(View.VISIBLE);

				}

			break;
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// No view type is pinned, so the pinned-section list never pins a row.
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// Must return the same value that getView switches on and stay below getViewTypeCount,
		// which is 2 here.
		return (Integer)data.get(position).get("view_type");
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public List<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	public boolean isIs_price_end() {
		return is_price_end;
	}

	public void setIs_price_end(boolean is_price_end) {
		this.is_price_end = is_price_end;
	}

	/**
	 * Forwarded unchanged to the quote detail screen by the reply click handlers.
	 */
	public void setAsk_price_id(String ask_price_id) {
		this.ask_price_id = ask_price_id;
	}
}
