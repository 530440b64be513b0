/*
 * Shows and edits the user's profile: avatar, nickname, ask-price name, gender, birthday and tags.
 * On create, stored values are read from SharedPreferencesManager into the views by initData, and
 * the tag list is fetched from the server. Gender, birthday and ask-price name go to the server
 * through submitforModify. The avatar is uploaded by submitForAvatar, and the nickname and tags
 * come back from child activities through onActivityResult. Successful replies update the stored
 * value and redraw through reinitData. Every request carries sVolleyTag, so onDestroy can cancel
 * whatever is still pending.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.GetUserTagsBaseBean;
import cn.com.nordedor.autoexpert.beans.UserTagsBean;
import cn.com.nordedor.autoexpert.dialog.ModifyAskPriceNameDialog;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharePreferenceUtil;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.FileProgressResponseListener;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import cn.com.nordedor.autoexpert.util.http.MultipartGsonRequest;
import cn.com.nordedor.autoexpert.util.http.MultipartRequestParams;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.RoundImageView;
import cn.com.nordedor.autoexpert.widget.datetimepicker.DatePicker;

import com.bumptech.glide.Glide;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PersonalInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private static final String LOGTAG = "PersonalInfoActivity:";
	/**
	 * Set in onCreate to the class name plus the current time, so all requests of this instance
	 * share one tag that onDestroy cancels.
	 */
	private String sVolleyTag = "";
	
	private RoundImageView avatar = null;
	private static final int MODIFY_AVATAR_REQUESTCODE = 1;//修改头像请求码
	private TextView change_avatar = null;
	
	private static final int MODIFY_NICKNAME_REQUESTCODE = 2;//修改昵称请求码
	private static final int MODIFY_MY_LABEL_REQUESTCODE = 3;//修改标签请求码
	private LinearLayout modifyNickNameBtn = null;
	private TextView nickNameTv = null;
	
	private LinearLayout modifyAskPriceNameBtn = null;
	private TextView askPriceNameTv = null;
	
	private ImageView gender_m = null;
	private ImageView gender_w = null;
	private View mSafeRL;
	private RelativeLayout ll_man;
	private RelativeLayout ll_woman;
	
	private LinearLayout modifyBirthBtn = null;
	private TextView birthTv = null;
	
	private LinearLayout modifyLableBtn = null;
	private TextView myLabelTv = null;
	/**
	 * Null until the tag request succeeds or the label screen returns; the label button does
	 * nothing while it is null or empty.
	 */
	private ArrayList<UserTagsBean> tagsList = null;
	private DatePicker picker;
	/**
	 * Overwritten by the "birth" intent extra and by a successful birthday update;
	 * showYearMonthPicker splits it on "-" into year, month and day.
	 */
	private String birth = "1990-01-01";
	/**
	 * Kept so repeated taps reuse one dialog; both callbacks reset it to null, so the next tap
	 * builds a fresh dialog with the currently stored name.
	 */
	private ModifyAskPriceNameDialog mModifyAskPriceNameDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName()+Util.getCurTimeLong();
		setContentView(R.layout.personal_info);
		getActionBar().hide();
		if (getIntent().hasExtra("birth"))
		{
			birth = getIntent().getStringExtra("birth");
		}
		// Empties the "nickName" entry in the "nickInfo" preferences on entry; onDestroy empties
		// it again.
		clearCacheNickName();
		
		// Order matters: initViews finds the views and builds the date picker, which initData and
		// later clicks write into.
		initViews();
		initData();
		getDataFromServer();
		PartnerManager.getInstance().umengEvent(PersonalInfoActivity.this, "PROFILE_ABOUT");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.avatar:
		case R.id.change_avatar:{
			Intent intent = new Intent(PersonalInfoActivity.this,ModifyAvatarPopActivity.class);
			startActivityForResult(intent, MODIFY_AVATAR_REQUESTCODE);
			PartnerManager.getInstance().umengEvent(PersonalInfoActivity.this, "PROFILE_ABOUT_HEAD");
			break;
		}
		case R.id.modifyNickNameBtn:{
			Intent intent = new Intent(PersonalInfoActivity.this,ModifyNickActivity.class);
			intent.putExtra("nick_name", SharedPreferencesManager.getInstance().getNickname(PersonalInfoActivity.this));
			startActivityForResult(intent, MODIFY_NICKNAME_REQUESTCODE);
			PartnerManager.getInstance().umengEvent(PersonalInfoActivity.this, "PROFILE_ABOUT_NICKNAME");
			break;
		}
		case R.id.modifyAskPriceNameBtn: {
			if (mModifyAskPriceNameDialog == null) {
				String askPriceNameText = SharedPreferencesManager.getInstance().getAskPriceName(this);
				mModifyAskPriceNameDialog = new ModifyAskPriceNameDialog(this, askPriceNameText, new ModifyAskPriceNameDialog.OnConfirm2ClickListener() {
					
					@Override
					public void onConfirmClickListener(String input) {
						// Blank input, whether empty or only whitespace, is shown, stored and sent
						// as "" rather than as typed.
						if (StringUtils.isNotBlank(input)) {
							askPriceNameTv.setText(input);
							// Saved locally before the server answers; on success reinitData(3,
							// ...) only refreshes the views, and a failed request leaves this
							// local value in place.
							SharedPreferencesManager.getInstance().saveAskPriceName(PersonalInfoActivity.this, input);
							submitforModify(input, 3);
						} else {
							askPriceNameTv.setText("");
							SharedPreferencesManager.getInstance().saveAskPriceName(PersonalInfoActivity.this, "");
							submitforModify("", 3);
						}
						mModifyAskPriceNameDialog = null;
					}
				}, new ModifyAskPriceNameDialog.OnCancel2ClickListener() {
					
					@Override
					public void onCancelClickListener() {
						mModifyAskPriceNameDialog = null;
					}
				});
				
			}
			mModifyAskPriceNameDialog.show();
			PartnerManager.getInstance().umengEvent(PersonalInfoActivity.this, "PROFILE_ABOUT_NAME");
			break;
		}
		case R.id.gender_m: {
			// updateGender submits only when the tap changes the stored gender, but the analytics
			// event is sent on every tap.
			updateGender(R.id.gender_m);
			PartnerManager.getInstance().umengEvent(PersonalInfoActivity.this, "PROFILE_ABOUT_SEX");
			break;
		}
		case R.id.gender_w: {
			updateGender(R.id.gender_w);
			PartnerManager.getInstance().umengEvent(PersonalInfoActivity.this, "PROFILE_ABOUT_SEX");
			break;
		}
		case R.id.modifyBirthBtn: {
			showYearMonthPicker();
			PartnerManager.getInstance().umengEvent(PersonalInfoActivity.this, "PROFILE_ABOUT_BRITH");
			break;
		}
		case R.id.modifyLableBtn: {
			// Tags must have loaded first, because the choosing screen is handed the full list and
			// returns the edited one.
			if (null!=tagsList && !tagsList.isEmpty()) {
				Intent intent = new Intent(PersonalInfoActivity.this,ChooseMyLabelActivity.class);
				intent.putParcelableArrayListExtra("data", tagsList);
				startActivityForResult(intent, MODIFY_MY_LABEL_REQUESTCODE);
				PartnerManager.getInstance().umengEvent(PersonalInfoActivity.this, "PROFILE_ABOUT_TAG");
			}
			break;
		}
		
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((MODIFY_AVATAR_REQUESTCODE == requestCode) 
				&& (resultCode == RESULT_OK)) {
			if (data != null) {
				// The selected image's URI from ModifyAvatarPopActivity is uploaded; the loading
				// view stays until the upload callback dismisses it.
				showLoadingView(false);
				submitForAvatar(data.getData());
			} 
		} else if ((MODIFY_NICKNAME_REQUESTCODE == requestCode) 
				&& (resultCode == RESULT_OK)) {
			// The new nickname is only shown here; nothing in this class stores it.
			nickNameTv.setText(data.getStringExtra("result"));
		}
		else if ((MODIFY_MY_LABEL_REQUESTCODE == requestCode) 
				&& (resultCode == RESULT_OK)) {
			// The returned list replaces tagsList entirely, so the next visit to the label screen
			// starts from these selections.
			tagsList = data.getParcelableArrayListExtra("result");
			showTags();
		}
	}
		
	private void initViews() {
		avatar = (RoundImageView)findViewById(R.id.avatar);
		avatar.setBorderThickness(2);
		avatar.setBorderColor(Color.WHITE);
		change_avatar = (TextView)findViewById(R.id.change_avatar);
		
		modifyNickNameBtn = (LinearLayout)findViewById(R.id.modifyNickNameBtn);
		
		nickNameTv = (TextView)findViewById(R.id.nickNameTv);
		
		modifyAskPriceNameBtn = (LinearLayout)findViewById(R.id.modifyAskPriceNameBtn);
		
		askPriceNameTv = (TextView)findViewById(R.id.askPriceNameTv);
		// The ask-price name row is shown only when ABUtil.isAskPriceFlow is true for this
		// context.
		if(ABUtil.isAskPriceFlow(this)) {
			modifyAskPriceNameBtn.setVisibility(View.VISIBLE);
		} else {
			modifyAskPriceNameBtn.setVisibility(View.GONE);
		}
		
		gender_m = (ImageView)findViewById(R.id.gender_m);
		gender_w = (ImageView)findViewById(R.id.gender_w);
		ll_man = (RelativeLayout)findViewById(R.id.ll_man);
		ll_woman = (RelativeLayout)findViewById(R.id.ll_woman);
		
		modifyBirthBtn = (LinearLayout)findViewById(R.id.modifyBirthBtn);
		
		birthTv = (TextView)findViewById(R.id.birthTv);
		
		modifyLableBtn = (LinearLayout)findViewById(R.id.modifyLableBtn);
		
		myLabelTv = (TextView)findViewById(R.id.myLabelTv);
		
		findViewById(R.id.return_btn).setOnClickListener(this);
		avatar.setOnClickListener(this);
		change_avatar.setOnClickListener(this);
		modifyNickNameBtn.setOnClickListener(this);
		modifyAskPriceNameBtn.setOnClickListener(this);
		gender_m.setOnClickListener(this);
		gender_w.setOnClickListener(this);
		modifyBirthBtn.setOnClickListener(this);
		modifyLableBtn.setOnClickListener(this);
		
		// Built here so that showYearMonthPicker, reached only by a click, always finds a non-null
		// picker.
		initYearMonthPicker();
		mSafeRL=findViewById(R.id.safe_rl);
		mSafeRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PersonalInfoActivity.this,SafeActivity.class);
				startActivity(intent);
			}
		});
	}
	
		
	/**
	 * Runs again after every successful update through reinitData, so it must only redraw from
	 * stored state and the birth field.
	 */
	private void initData() {
		String savedAvatarUrl = SharedPreferencesManager.getInstance().getAvatar(PersonalInfoActivity.this);
		String savedNick = SharedPreferencesManager.getInstance().getNickname(PersonalInfoActivity.this);
		String savedGender = SharedPreferencesManager.getInstance().getGender(PersonalInfoActivity.this);
		Glide.with(this)
		.load(savedAvatarUrl)
		.asBitmap()
		.dontAnimate()
		.into(avatar);
		nickNameTv.setText(savedNick);
		// Only "2" selects the woman option; "1", null or any other value shows the man option as
		// selected.
		if("2".equals(savedGender)) {
			gender_w.setBackgroundResource(R.drawable.img_woman_check);
			gender_m.setBackgroundResource(R.drawable.img_man_uncheck);
			ll_woman.setBackground(getResources().getDrawable(R.drawable.dialog_btn_write_stroke_red_bg_p));
			ll_man.setBackground(getResources().getDrawable(R.drawable.dialog_btn_write_stroke_gray_bg_n));
		} else {
			gender_m.setBackgroundResource(R.drawable.img_man_check);
			gender_w.setBackgroundResource(R.drawable.img_woman_uncheck);
			ll_woman.setBackground(getResources().getDrawable(R.drawable.dialog_btn_write_stroke_gray_bg_n));
			ll_man.setBackground(getResources().getDrawable(R.drawable.dialog_btn_write_stroke_blue_bg_p));
		}
		
		birthTv.setText(birth);
		
		askPriceNameTv.setText(SharedPreferencesManager.getInstance().getAskPriceName(this));
	}
	
	// type: 1 = gender, 2 = birthday, anything else only refreshes the views
	private void reinitData(int type,String result) {
		if(type == 1)
		{
			// Stored before initData, because initData reads the gender back from preferences.
			SharedPreferencesManager.getInstance().setGender(this, result);
			initData();
		}
		else if(type == 2)
		{
			// The birth field, not preferences, is what initData shows and what the picker opens
			// at next.
			birth = result;
			initData();
		}
		else
		{
			initData();
		}
		
	}
	
	/**
	 * Builds the label text from entries whose selected flag is 1: for tags A, B and C selected it
	 * shows "A、B...", for A and B "A、B", for A alone "A", and for none an empty text.
	 */
	private void showTags()
	{
		myLabelTv.setText("");
		List<String> tags = new ArrayList<>();
		if(null!=tagsList&&!tagsList.isEmpty())
		{
			for (UserTagsBean bean : tagsList) {
				if (1 == bean.getSelected()) {
					tags.add(bean.getTag_name());
				}
			}
			if (tags.size()==2) {
				myLabelTv.setText(tags.get(0)+"、"+tags.get(1));
			}
			else if (tags.size()>2) {
				myLabelTv.setText(tags.get(0)+"、"+tags.get(1)+"...");
			}
			else if (tags.size()==1) {
				myLabelTv.setText(tags.get(0));
			}
		}
	}
	
	
	/**
	 * Example: stored "2" and a tap on the man icon submits "1"; stored "1" and the same tap does
	 * nothing. A stored value other than "1" or "2" never triggers a submit.
	 */
	private void updateGender(int vid)
	{
		String gender = SharedPreferencesManager.getInstance().getGender(this);
		if (vid==R.id.gender_m)
		{
			if ("2".equals(gender))
			{
				submitforModify("1",1);
			}
		}
		else
		{
			if ("1".equals(gender))
			{
				submitforModify("2",1);
			}
		}
	}
	
	private void initYearMonthPicker() {
		
		if (picker==null) {
			picker = new DatePicker(this,0, true);
			Calendar now = Calendar.getInstance();
			int year = now.get(Calendar.YEAR);
		
			// Years offered run from 1950 to the current year.
			picker.setRange(1950, year);
			picker.setTitleText("选择日期");
			picker.setTextSize(16);
			picker.setTextColor(getResources().getColor(R.color.yellow_color_main3), getResources().getColor(R.color.black_color_word3));
			
			picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {				
				@Override
				public void onDatePicked(String year, String month, String day) {
					// The picked parts are joined as "year-month-day" and sent as the birthday;
					// only on success does reinitData(2, ...) copy it into birth.
					submitforModify(year+"-"+month+"-"+day,2);
				}
			});
			picker.setCancelTextColor(getResources().getColor(R.color.black_color_word2));
			picker.setSubmitTextColor(getResources().getColor(R.color.black_color_word2));
			picker.setCancelTextSize(14);
			picker.setSubmitTextSize(14);
			picker.setLineColor(getResources().getColor(R.color.default_stroke_color));
		}
		picker.showPrepare();
	}
	
	private void showYearMonthPicker() {
		// An empty birth opens the picker at 1990-01-01; otherwise birth needs at least three "-"
		// separated parts.
		if(StringUtils.isEmpty(birth)) {
			picker.show(1990, 1, 1);
		} else {
			String[] birth_arry = birth.split("-");
			
			picker.show(DatePicker.stringToYearMonthDay(birth_arry[0]), 
						DatePicker.stringToYearMonthDay(birth_arry[1]), 
						DatePicker.stringToYearMonthDay(birth_arry[2]));
		}
	}
	
	/**
	 * Posts with no parameters; a success replaces tagsList with the response data and redraws the
	 * labels, while success and failure both dismiss the loading view and write a log line.
	 */
	private void getDataFromServer() {
		showLoadingView(true);
		String requestURL = ApiEndpoints.USER_TAGS_URL;
		Class<GetUserTagsBaseBean> c = GetUserTagsBaseBean.class;
		GsonRequest<GetUserTagsBaseBean> gsonRequest = new GsonRequest<GetUserTagsBaseBean>(PersonalInfoActivity.this, 
				Request.Method.POST, 
				requestURL, 
				c,
				new Response.Listener<GetUserTagsBaseBean>() {
					@Override
					public void onResponse(GetUserTagsBaseBean response) {
						tagsList = response.getData();
						showTags();
						dismissLoadingView();
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onResponse");
					}
				}, 
				new GsonErrorListener(PersonalInfoActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}
				}, 
				null
				);
		VolleyRequestQueueManager.getInstance().addRequest(PersonalInfoActivity.this, gsonRequest, sVolleyTag);
	}
	
	/**
	 * Converts the returned URI string to a File through java.net.URI; if parsing fails the file
	 * list stays empty and the request is still sent.
	 */
	private void submitForAvatar(Uri avatarUri) {
		String requestURL = ApiEndpoints.MODIFY_AVATAR_URL;
		Class<ModifyAvatarBaseBean> c = ModifyAvatarBaseBean.class;
		List<File> files = new ArrayList<File>();
		try {
			File file = new File(new URI(avatarUri.toString()));
			files.add(file);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		MultipartRequestParams params = new MultipartRequestParams();
		// Form field name under which the files are posted.
		String filesConstraint = "avatar";

		MultipartGsonRequest<ModifyAvatarBaseBean> gsonRequest = new MultipartGsonRequest<ModifyAvatarBaseBean>(PersonalInfoActivity.this,
				Request.Method.POST, requestURL, c, new Response.Listener<ModifyAvatarBaseBean>() {
					@Override
					public void onResponse(ModifyAvatarBaseBean baseBean) {
						// The server's new avatar URL is stored first, so that reinitData(0, "")
						// reloads the image through initData.
						String url = baseBean.getData().getAvatar();
						SharedPreferencesManager.getInstance().setAvatar(PersonalInfoActivity.this, url);
						
						reinitData(0,"");
						dismissLoadingView();
					}
				}, new GsonErrorListener(PersonalInfoActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "submitForAvatar|onGsonErrorRespinse");
						dismissLoadingView();
					}
				}, new FileProgressResponseListener(PersonalInfoActivity.this) {
					
					// Upload progress is received but not shown.
					@Override
					public void onProgressRespinse(long progress) {
					}
					
				},filesConstraint, files, params);
		VolleyRequestQueueManager.getInstance().addRequest(PersonalInfoActivity.this, gsonRequest, sVolleyTag);
	}
	
	// type: 1 = gender, 2 = birthday, 3 = ask-price name
	private void submitforModify(final String value,final int type) {
		showLoadingView(false);
		// All three types post to the same endpoint, and only the parameter key differs; a type
		// outside 1 to 3 sends an empty map.
		String requestURL = ApiEndpoints.MODIFY_GENDER_URL;
		Class<BaseJsonBean> c = BaseJsonBean.class;
		HashMap<String, String> params = new HashMap<String, String>();
		if(type == 1)
		{
			params.put("gender", value);
		}
		else if(type == 2)
		{
			params.put("birthday", value);
		}
		else if(type == 3) {
			params.put("appellation", value);
		}

		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(PersonalInfoActivity.this, 
				Request.Method.POST, 
				requestURL, 
				c,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						// Local state for gender and birthday changes only here, after the server
						// accepts the value.
						reinitData(type,value);
						dismissLoadingView();
					}
				}, 
				new GsonErrorListener(PersonalInfoActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "submitForAvatar|onGsonErrorRespinse");
						dismissLoadingView();
					}
				}, 
				params
				);
		VolleyRequestQueueManager.getInstance().addRequest(PersonalInfoActivity.this, gsonRequest, sVolleyTag);
	}
	
	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before teardown, so no callback touches views of a
		// destroyed activity.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		clearCacheNickName();
	}
	
	/**
	 * Holds the avatar URL carried in the data object of the avatar upload response.
	 */
	class ModifyAvatarBean
	{		
		private String avatar;
		
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
	
	/**
	 * Response type for submitForAvatar; getData supplies the new avatar URL.
	 */
	class ModifyAvatarBaseBean extends BaseJsonBean
	{
		private ModifyAvatarBean data;

		public ModifyAvatarBean getData() {
			return data;
		}
	}
	
	private void clearCacheNickName() {
		SharePreferenceUtil.put(this, "nickName", "", "nickInfo");
	}
}
