/*
 * Lets the user pick a gender code, "1" or "2", in a full-width popup and returns it as the gender
 * extra with RESULT_OK. The incoming gender extra decides which check mark shows: a missing extra
 * is treated as "1", and any value other than "2" also marks male. Choosing either option closes
 * the popup straight away, while cancel finishes without setting a result, so the caller sees the
 * default result code.
 */
package cn.com.nordedor.autoexpert.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

/** 修改性别 */
public class ModifyGenderPopActivity extends Activity implements View.OnClickListener {
	private LinearLayout chooseMaleBtn = null;
	private LinearLayout chooseFemaleBtn = null;
	private LinearLayout cancelBtn = null;
	private TextView maleTv = null;
	private TextView femaleTv = null;
	private String gender = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_gender_popwindow);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gender = getIntent().getStringExtra("gender");
		if (gender == null) {
			gender = "1";
		}

		chooseMaleBtn = (LinearLayout) findViewById(R.id.chooseMaleBtn);
		chooseFemaleBtn = (LinearLayout) findViewById(R.id.chooseFemaleBtn);
		cancelBtn = (LinearLayout) findViewById(R.id.cancelBtn);
		maleTv = (TextView) findViewById(R.id.maleTv);
		femaleTv = (TextView) findViewById(R.id.femaleTv);

		// Only the exact string "2" shows the female mark; null has already been replaced by "1",
		// and any other value falls to male.
		if ("2".equals(gender)) {
			maleTv.setVisibility(View.GONE);
			femaleTv.setVisibility(View.VISIBLE);
		} else {
			maleTv.setVisibility(View.VISIBLE);
			femaleTv.setVisibility(View.GONE);
		}

		chooseMaleBtn.setOnClickListener(ModifyGenderPopActivity.this);
		chooseFemaleBtn.setOnClickListener(ModifyGenderPopActivity.this);
		cancelBtn.setOnClickListener(ModifyGenderPopActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseMaleBtn:
			maleTv.setVisibility(View.VISIBLE);
			femaleTv.setVisibility(View.GONE);
			setResult("1");
			break;
		case R.id.chooseFemaleBtn:
			maleTv.setVisibility(View.GONE);
			femaleTv.setVisibility(View.VISIBLE);
			setResult("2");
			break;
		case R.id.cancelBtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Overloads Activity.setResult with a single String parameter. It puts the code under the same
	 * "gender" key that onCreate reads, sets RESULT_OK and finishes, so each choice ends the
	 * popup. The visibility changes made just before it are not seen for long.
	 */
	private void setResult(String gender) {
		Intent it = new Intent();
		it.putExtra("gender", gender);
		setResult(RESULT_OK, it);
		finish();
	}
}
