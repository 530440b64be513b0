/*
 * Dialog-style activity docked full-width at the bottom of the screen for picking a down-payment
 * percentage (30, 40, 50 or 60) and a loan term (1 to 5 years) with radio buttons. onCreate reads
 * the previous choice from the intent under the same keys it later returns. It registers itself as
 * the checked listener on all nine buttons and then checks the buttons for the incoming values.
 * onCheckedChanged keeps the two fields in line with the checked buttons. Confirm returns both
 * values with RESULT_OK and finishes the dialog.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

/**
 * 选择购车贷款方式插件
 * 
 * @ClassName:ChooseLoanModeDialogActivity
 */

public class ChooseLoanModeDialogActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	private RadioButton firstPayPercent30_Rb, firstPayPercent40_Rb, firstPayPercent50_Rb, firstPayPercent60_Rb;
	private RadioButton loanYear1_Rb, loanYear2_Rb, loanYear3_Rb, loanYear4_Rb, loanYear5_Rb;
	private TextView confirmBtn;

	private int firstPayPercent = 30;// 最少首付30% 上次保存的首付比例
	/**
	 * The 0 here is replaced in onCreate, where a missing extra defaults to 3 years.
	 */
	private int loanYear = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_loan_mode_layout);

		// 对话框的大小
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		firstPayPercent = getIntent().getIntExtra("firstPayPercent_Key", 30);
		loanYear = getIntent().getIntExtra("loanYear_Key", 3);

		firstPayPercent30_Rb = (RadioButton) findViewById(R.id.firstPayPercent30_Rb);
		firstPayPercent40_Rb = (RadioButton) findViewById(R.id.firstPayPercent40_Rb);
		firstPayPercent50_Rb = (RadioButton) findViewById(R.id.firstPayPercent50_Rb);
		firstPayPercent60_Rb = (RadioButton) findViewById(R.id.firstPayPercent60_Rb);
		firstPayPercent30_Rb.setOnCheckedChangeListener(this);
		firstPayPercent40_Rb.setOnCheckedChangeListener(this);
		firstPayPercent50_Rb.setOnCheckedChangeListener(this);
		firstPayPercent60_Rb.setOnCheckedChangeListener(this);

		loanYear1_Rb = (RadioButton) findViewById(R.id.loanYear1_Rb);
		loanYear2_Rb = (RadioButton) findViewById(R.id.loanYear2_Rb);
		loanYear3_Rb = (RadioButton) findViewById(R.id.loanYear3_Rb);
		loanYear4_Rb = (RadioButton) findViewById(R.id.loanYear4_Rb);
		loanYear5_Rb = (RadioButton) findViewById(R.id.loanYear5_Rb);
		loanYear1_Rb.setOnCheckedChangeListener(this);
		loanYear2_Rb.setOnCheckedChangeListener(this);
		loanYear3_Rb.setOnCheckedChangeListener(this);
		loanYear4_Rb.setOnCheckedChangeListener(this);
		loanYear5_Rb.setOnCheckedChangeListener(this);

		confirmBtn = (TextView) findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are returned as they stand under the keys read in onCreate, then the
				// dialog closes.
				Intent intent = new Intent();
				intent.putExtra("firstPayPercent_Key", firstPayPercent);
				intent.putExtra("loanYear_Key", loanYear);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// The listeners are already registered, so setChecked runs onCheckedChanged and rewrites
		// the field. An incoming 45, for example, checks the 30% button and firstPayPercent
		// becomes 30.
		switch (firstPayPercent) {
		case 30:
			firstPayPercent30_Rb.setChecked(true);
			break;
		case 40:
			firstPayPercent40_Rb.setChecked(true);
			break;
		case 50:
			firstPayPercent50_Rb.setChecked(true);
			break;
		case 60:
			firstPayPercent60_Rb.setChecked(true);
			break;
		default:
			firstPayPercent30_Rb.setChecked(true);
			break;
		}

		// Terms outside 1 to 5 fall back to checking the 3-year button, which sets loanYear to 3
		// in the same way.
		switch (loanYear) {
		case 1:
			loanYear1_Rb.setChecked(true);
			break;
		case 2:
			loanYear2_Rb.setChecked(true);
			break;
		case 3:
			loanYear3_Rb.setChecked(true);
			break;
		case 4:
			loanYear4_Rb.setChecked(true);
			break;
		case 5:
			loanYear5_Rb.setChecked(true);
			break;
		default:
			loanYear3_Rb.setChecked(true);
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.firstPayPercent30_Rb:
			if (isChecked) {
				firstPayPercent = 30;
			}
			break;
		case R.id.firstPayPercent40_Rb:
			if (isChecked) {
				firstPayPercent = 40;
			}
			break;
		case R.id.firstPayPercent50_Rb:
			if (isChecked) {
				firstPayPercent = 50;
			}
			break;
		case R.id.firstPayPercent60_Rb:
			if (isChecked) {
				firstPayPercent = 60;
			}
			break;

		case R.id.loanYear1_Rb:
			if (isChecked) {
				loanYear = 1;
			}
			break;
		case R.id.loanYear2_Rb:
			if (isChecked) {
				loanYear = 2;
			}
			break;
		case R.id.loanYear3_Rb:
			if (isChecked) {
				loanYear = 3;
			}
			break;
		case R.id.loanYear4_Rb:
			if (isChecked) {
				loanYear = 4;
			}
			break;
		case R.id.loanYear5_Rb:
			if (isChecked) {
				loanYear = 5;
			}
			break;

		default:
			break;
		}
	}

}
