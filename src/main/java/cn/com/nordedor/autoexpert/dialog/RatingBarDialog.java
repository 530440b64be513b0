/*
 * Shows a star rating with a matching text label in a dialog and reports the chosen score when
 * confirmed. The constructor and setRationgNumstars both push a value into the RatingBar and the
 * label, and both store it in numStars. The confirm button passes that stored value, cut to an
 * int, to the listener and then dismisses the dialog.
 */
package cn.com.nordedor.autoexpert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

/**
 * <p>
 * Title: RatingBarDialog.java
 * </p>
 * <p>
 * Description: 评分对话框
 * </p>
 * 
 */
public class RatingBarDialog extends Dialog {

	/**
	 * The value last passed to the constructor or to setRationgNumstars. Confirm reports this
	 * value, not a reading taken from the RatingBar.
	 */
	private float numStars;
	private Context context;
	private RatingBar scoreRB;
	private TextView scoreTV;
	private TextView confirmTV;
	private OnConfirmClickListener listener;

	public interface OnConfirmClickListener {

		/**
		 * @param score
		 *            分数
		 */
		public void onConfirmClick(int score);
	}

	public RatingBarDialog(Context context, float numStars, OnConfirmClickListener listener) {
		super(context, R.style.customDialog);
		this.context = context;
		this.numStars = numStars;
		this.listener = listener;
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.ratingbar_dialog_layout, null);
		
		scoreRB = (RatingBar)view.findViewById(R.id.scoreRB);		
		scoreRB.setRating(numStars);
		
		scoreTV = (TextView)view.findViewById(R.id.scoreTV);
		// The cast drops the fraction, so 3.7 stars picks the label for 3.
		setScoreTV((int)numStars);
		
		confirmTV = (TextView)view.findViewById(R.id.confirmTV);
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so callers must pass one. It runs
				// before dismiss.
				RatingBarDialog.this.listener.onConfirmClick((int)RatingBarDialog.this.numStars);
				RatingBarDialog.this.dismiss();
			}
		});
		
		setContentView(view);
	}
	
	public void setRationgNumstars(float numStars) {
		this.numStars = numStars;
		scoreRB.setRating(numStars);
		setScoreTV((int)numStars);		
	}

	/**
	 * Maps the whole scores 1 to 5 to a label. Any other score, such as 0 from 0.5 stars, leaves
	 * the label's previous text in place.
	 */
	private void setScoreTV(int score) {
		switch (score) {
		case 1:
			scoreTV.setText("不满意");
			break;
		case 2:
			scoreTV.setText("还行");
			break;
		case 3:
			scoreTV.setText("满意");
			break;
		case 4:
			scoreTV.setText("很满意");
			break;
		case 5:
			scoreTV.setText("超级满意");
			break;
		}
	}
}
