/*
 * Collects a nickname, a gender and an optional avatar right after registration and uploads them
 * in one multipart POST. The avatar comes back from ModifyAvatarPopActivity through
 * onActivityResult and is kept in photoUri. The submit click reads photoUri, and so does submit(),
 * which turns it into the uploaded file. Submitting without an avatar first shows a tips dialog
 * that lets the user pick one or send without it. On success the server's profile values are saved
 * to shared preferences and the whole login flow is left. Every request carries this instance's
 * tag so that onDestroy can cancel it.
 */
package cn.com.nordedor.autoexpert.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.UserInfoDataBeans;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.more.ModifyAvatarPopActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.FileProgressResponseListener;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.MultipartGsonRequest;
import cn.com.nordedor.autoexpert.util.http.MultipartRequestParams;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 注册完填写用户信息
 *
 */
@SuppressWarnings("deprecation")
public class RegistUserInfoActivity extends BaseFragmentActivity {
	/**
	 * Class name plus current time, so the tag is unique to this instance and cancelAllRequest in
	 * onDestroy touches only this screen's requests.
	 */
	private String sVolleyTag = "";
    private RoundImageView avatar, avatarBtn;
    private EditText nickname;
    private View del_num1;
    private TextView submit;
    private ImageView male, female;
    private RelativeLayout ll_man,ll_woman;

    /**
     * Request code for the avatar picker; onActivityResult ignores results carrying any other
     * code.
     */
    private int GET_AVATAR = 2;
    /**
     * Stays null until the picker returns a result. Null makes the submit click show the tips
     * dialog, and it also means submit() uploads no file.
     */
    private Uri photoUri = null;
    /**
     * Holds the most recent tips dialog so that its two button handlers can dismiss it.
     */
    private AlertDialog exposeDialog = null;
    /**
     * Starts as "male", so a user who never taps either gender option is sent with gender "1".
     */
    private String sexStr="male";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();

        setContentView(R.layout.regist_user_info);
        setTitle("个人资料");

        ll_man=(RelativeLayout)findViewById(R.id.ll_man);
        ll_woman=(RelativeLayout)findViewById(R.id.ll_woman);
        avatarBtn = (RoundImageView) findViewById(R.id.avatarBtn);
        avatarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistUserInfoActivity.this, ModifyAvatarPopActivity.class);
                startActivityForResult(intent, GET_AVATAR);
            }
        });

        avatar = (RoundImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistUserInfoActivity.this, ModifyAvatarPopActivity.class);
                startActivityForResult(intent, GET_AVATAR);
            }
        });

        nickname = (EditText) findViewById(R.id.nickname);
        // del_num1 is only assigned further down, but this watcher runs only on later text edits,
        // by which point the field is set.
        nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isNotEmpty(s.toString())) {
                    del_num1.setVisibility(View.VISIBLE);
                } else {
                    del_num1.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        del_num1 = findViewById(R.id.del_num1);
        del_num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickname.setText("");
            }
        });
        
        male = (ImageView) findViewById(R.id.rb_male);
        female = (ImageView) findViewById(R.id.rb_female);

        
        submit = (TextView)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order: a blank nickname (whitespace only counts as blank)
				// stops with a toast, a missing avatar opens the dialog, and only otherwise is the
				// request sent.
				if (StringUtils.isBlank(nickname.getText().toString().trim())) {
                    Toast.makeText(RegistUserInfoActivity.this,"昵称不能为空",Toast.LENGTH_LONG).show();
                }else if(photoUri == null){
                	showAvatarTipsDialog(R.layout.userinfo_dialog_layout);
                	  
                }else{
                	submit();
                }
			}
		});
       
        // Each gender option sets sexStr and then swaps the icon and border drawables on both
        // options, so exactly one of them looks selected.
        ll_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	sexStr="male";

                male.setBackgroundResource(R.drawable.img_man_check);
                female.setBackgroundResource(R.drawable.img_woman_uncheck);


                ll_woman.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_btn_write_stroke_gray_bg_n));
                ll_man.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_btn_write_stroke_blue_bg_p));

            }
        });

        ll_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	sexStr="female";
                female.setBackgroundResource(R.drawable.img_woman_check);
                male.setBackgroundResource(R.drawable.img_man_uncheck);

                ll_woman.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_btn_write_stroke_red_bg_p));
                ll_man.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_btn_write_stroke_gray_bg_n));


            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void finishingToDo() {
        super.finishingToDo();
    }

    /**
     * Shows the loading view, builds the form fields and the optional avatar file, and queues a
     * multipart request. Each callback hides the loading view again.
     */
    private void submit() {
        showLoadingView(false);

        String url = ApiEndpoints.SAVEUSER_INFO_URL;
        MultipartRequestParams params = new MultipartRequestParams();
        // Maps "male" to "1"; any other value, which here can only be "female", maps to "2".
        if(sexStr.equals("male")){
        	 params.put("gender", "1");
             
        }else{
        	 params.put("gender", "2");
             
        }
        params.put("nick", nickname.getText().toString());

        // If photoUri cannot be parsed, the exception is only printed and the list stays empty, so
        // the profile is still sent without an avatar.
        List<File> files = new ArrayList<File>();
        if (photoUri != null) {
            File file;
            try {
                // The File(URI) constructor accepts only absolute file: URIs, so photoUri is
                // expected to be of that form.
                file = new File(new URI(photoUri.toString()));
                files.add(file);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // The files are sent under the part name "avatar" together with the gender and nick
        // fields. The reply is parsed into UserInfoDataBeans.
        MultipartGsonRequest<UserInfoDataBeans> gsonRequest = new MultipartGsonRequest<UserInfoDataBeans>(this, Request.Method.POST, url,
        		UserInfoDataBeans.class, new Response.Listener<UserInfoDataBeans>() {
            @Override
            public void onResponse(UserInfoDataBeans bean) {
                dismissLoadingView();
                // The values stored are the ones the server returns, not the local inputs. The
                // edit-nickname flag is reset to 0.
                SharedPreferencesManager.getInstance().setNickname(RegistUserInfoActivity.this, bean.getData().getNick());
                SharedPreferencesManager.getInstance().setAvatar(RegistUserInfoActivity.this, bean.getData().getAvatar());
                SharedPreferencesManager.getInstance().setGender(RegistUserInfoActivity.this, bean.getData().getGender());                
                SharedPreferencesManager.getInstance().setEditNickName(RegistUserInfoActivity.this, 0);
                // finishAffinity exists only from API 16 on. Older devices instead restart the
                // intent the application saved before login, with CLEAR_TOP so the activities
                // above it are removed, and then clear that saved intent.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
	        		Intent it = ((SosocarApplication) getApplication()).getLoginBeforeIntent();
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					((SosocarApplication) getApplication()).clearLoginBeforeIntent();
				}else{
					RegistUserInfoActivity.this.finishAffinity();
				}

                // This local broadcast is sent after navigation has started so that listeners for
                // "refresh_bargain_order_status" reload their state.
                Intent broadcastIntent = new Intent("refresh_bargain_order_status");
                LocalBroadcastManager.getInstance(RegistUserInfoActivity.this).sendBroadcast(broadcastIntent);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure only the loading view is hidden, so the user stays on this screen and
                // can submit again.
                dismissLoadingView();
            }

        }, new FileProgressResponseListener(this) {
            @Override
            public void onProgressRespinse(long transferred) {
            }

        },"avatar",files, params
        		);
        // Queued under sVolleyTag so that onDestroy can cancel it if the screen closes first.
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or foreign results leave photoUri unchanged.
        if (resultCode == RESULT_OK && requestCode == GET_AVATAR) {
            // A result with no data returns early and keeps the previous photoUri.
            if (data == null) return;
            photoUri = data.getData();
            try {
                // The preview is decoded straight from the file path of the URI. A parse failure
                // is only printed, and the view swap below still happens.
                Drawable drawable = Drawable.createFromPath(new URI(photoUri.toString()).getPath());
                avatar.setImageDrawable(drawable);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Hides the placeholder button and shows the chosen avatar; both views open the same
            // picker.
            avatar.setVisibility(View.VISIBLE);
            avatarBtn.setVisibility(View.GONE);
        }
    }
    /*
     * 头像操作提示框
     */
	private void showAvatarTipsDialog(int layoutID){
		// Builds a new dialog from the given layout on every call and replaces exposeDialog with
		// it.
		View viewDialog = View.inflate(getApplicationContext(),layoutID, null);
		View cancelTV = viewDialog.findViewById(R.id.cancelTV);
		View confirmTV = viewDialog.findViewById(R.id.confirmTV);

        // Cancel dismisses the dialog and opens the avatar picker instead of submitting.
        cancelTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (exposeDialog != null && exposeDialog.isShowing()) {	
					exposeDialog.dismiss();
		        }
				Intent intent = new Intent(RegistUserInfoActivity.this, ModifyAvatarPopActivity.class);
                startActivityForResult(intent, GET_AVATAR);				
			}
		});
        
        // Confirm dismisses the dialog and submits anyway, with photoUri still null and therefore
        // no file attached.
        confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (exposeDialog != null && exposeDialog.isShowing()) {
					exposeDialog.dismiss();
			    }
		        submit();
			}
		});

		exposeDialog = new AlertDialog.Builder(this).setView(viewDialog).create();
		exposeDialog.show();	    	
    } 
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home button closes the screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    
	@Override
    protected void onResume() {
		super.onResume();
        // Resume and pause are both passed on to PartnerManager so it sees this activity's
        // lifecycle.
        PartnerManager.getInstance().umengOnResume(this);
	}

    @Override
    protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	@Override
    protected void onDestroy() {
        // Pending requests are cancelled before super.onDestroy so that no callback reaches a
        // destroyed activity.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
