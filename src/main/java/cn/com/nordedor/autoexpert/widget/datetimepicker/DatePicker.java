/*
 * Builds and shows a full-width dialog at the bottom of the screen for choosing a date. The
 * configuration setters only store values, and build reads them once, on the first showPrepare or
 * show, so they must be called before that. The year wheel lists startYear to endYear and the
 * month wheel lists 01 to 12. In mode 0 there is also a day wheel, and updateDays rebuilds its
 * items whenever a drag on the year or month wheel ends. Submit dismisses the dialog and passes
 * the selected strings to the listener for the current mode; cancel only dismisses.
 */
package cn.com.nordedor.autoexpert.widget.datetimepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date picker shown as a dialog at the bottom of the screen: a bar with cancel, title and submit,
 * and one wheel per field. Mode 0 picks year, month and day; mode 1 picks year and month.
 * Submit reports the values as strings, month and day with two digits (e.g. "1990", "01", "05").
 */
public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener {
        void onDatePicked(String year, String month);
    }

    /**
     * Any other mode value builds only the year and month wheels and reports through
     * OnYearMonthPickListener.
     */
    private static final int MODE_YEAR_MONTH_DAY = 0;

    private final Activity activity;
    private final int mode;
    /**
     * Both years are inclusive. They default to 0, so unless setRange runs before the first build,
     * the year wheel holds only "0".
     */
    private int startYear;
    private int endYear;
    private String titleText = "";
    /**
     * In sp; used for the wheels, their labels and the title.
     */
    private int textSize = 16;
    private int selectedTextColor = Color.BLACK;
    private int normalTextColor = Color.GRAY;
    private String yearLabel = "年";
    private String monthLabel = "月";
    private String dayLabel = "日";
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int cancelTextSize = 14;
    private int submitTextSize = 14;
    private int lineColor = Color.LTGRAY;
    private OnYearMonthDayPickListener yearMonthDayListener;
    private OnYearMonthPickListener yearMonthListener;

    /**
     * Created by build; until then the wheels are null, and dayWheel stays null outside mode 0.
     */
    private Dialog dialog;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /** The flag's meaning is not known from the callers; it changes nothing here. */
    public DatePicker(Activity activity, int mode, boolean flag) {
        this(activity, mode);
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /** Wheel text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int selectedColor, int normalColor) {
        selectedTextColor = selectedColor;
        normalTextColor = normalColor;
    }

    public void setLabel(String year, String month, String day) {
        yearLabel = year;
        monthLabel = month;
        dayLabel = day;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextSize(int size) {
        cancelTextSize = size;
    }

    public void setSubmitTextSize(int size) {
        submitTextSize = size;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        yearMonthDayListener = listener;
    }

    public void setOnDatePickListener(OnYearMonthPickListener listener) {
        yearMonthListener = listener;
    }

    /** "01" -> 1. */
    public static int stringToYearMonthDay(String text) {
        // trim allows surrounding spaces; text that is not a number throws NumberFormatException.
        return Integer.parseInt(text.trim());
    }

    /** Builds the dialog now so that a later show() is quick. Setters called later have no effect. */
    public void showPrepare() {
        // The null check makes build run only once per picker, so repeated show calls reuse the
        // same dialog and keep the wheel selections.
        if (dialog == null) {
            build();
        }
    }

    public void show() {
        showPrepare();
        dialog.show();
    }

    /** Shows with the given date selected (month and day 1-based). */
    public void show(int year, int month, int day) {
        showPrepare();
        // Out-of-range indices clamp in setSelected; year 1980 with a range starting at 1990
        // selects the first year.
        yearWheel.setSelected(year - startYear);
        monthWheel.setSelected(month - 1);
        // The day list is rebuilt for the new year and month before the day is chosen, so the
        // clamp in setSelected uses this month's length; for February 2021, day 31 becomes 28.
        updateDays();
        // dayWheel is null in year-and-month mode.
        if (dayWheel != null) {
            dayWheel.setSelected(day - 1);
        }
        dialog.show();
    }

    private void build() {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消", cancelTextColor, cancelTextSize, density);
        // The title uses the wheel text size, not the cancel or submit sizes.
        TextView title = barText(titleText, Color.BLACK, textSize, density);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText("确定", submitTextColor, submitTextSize, density);
        bar.addView(cancel);
        // Zero width with weight 1 lets the title fill the space between cancel and submit.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        View line = new View(activity);
        line.setBackgroundColor(lineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        int padding = (int) (10 * density);
        wheels.setPadding(0, padding, 0, padding);
        // Shared by the year and month wheels; it runs when a drag on either one ends.
        Runnable onDateChanged = new Runnable() {
            @Override
            public void run() {
                updateDays();
            }
        };
        List<String> years = new ArrayList<String>();
        for (int y = startYear; y <= endYear; y++) {
            years.add(String.valueOf(y));
        }
        yearWheel = addWheel(wheels, yearLabel, years, onDateChanged);
        monthWheel = addWheel(wheels, monthLabel, numbers(12), onDateChanged);
        if (mode == MODE_YEAR_MONTH_DAY) {
            // Starts with 31 days, which matches the initial month index 0 (January); updateDays
            // trims the list later.
            dayWheel = addWheel(wheels, dayLabel, numbers(31), null);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A white background, bottom gravity and match_parent width make the dialog a full-width
        // sheet at the bottom of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first does not change the values, because the wheels keep their
                // selection.
                dialog.dismiss();
                String year = yearWheel.getSelectedItem();
                String month = monthWheel.getSelectedItem();
                // Each mode reports only to its own listener, so a listener registered for the
                // other mode is never called.
                if (mode == MODE_YEAR_MONTH_DAY) {
                    if (yearMonthDayListener != null) {
                        yearMonthDayListener.onDatePicked(year, month, dayWheel.getSelectedItem());
                    }
                } else if (yearMonthListener != null) {
                    yearMonthListener.onDatePicked(year, month);
                }
            }
        });
    }

    private TextView barText(String text, int color, int sizeSp, float density) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int padding = (int) (15 * density);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    private WheelView addWheel(LinearLayout parent, String label, List<String> items, Runnable onSelected) {
        // The sp size is converted to pixels once, so the wheel's paint and its label use the same
        // pixel size.
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                activity.getResources().getDisplayMetrics());
        WheelView wheel = new WheelView(activity, textSizePx, selectedTextColor, normalTextColor, lineColor);
        wheel.setItems(items);
        // Assigned directly, because the outer class can read and write the nested class's private
        // field.
        wheel.onSelected = onSelected;
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        labelView.setTextColor(selectedTextColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        parent.addView(labelView);
        return wheel;
    }

    /** "01" .. count, two digits. */
    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            // Zero-padded, so the month and day strings passed to listeners always have two
            // digits.
            list.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return list;
    }

    /** Day wheel follows the number of days of the selected year and month. */
    private void updateDays() {
        if (dayWheel == null) {
            return;
        }
        // clear resets every field, so the current time and day cannot affect getActualMaximum.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // monthWheel.selected is a 0-based index, which matches Calendar's 0-based months; year
        // 2024 with index 1 means February, which has 29 days.
        calendar.set(Integer.parseInt(yearWheel.getSelectedItem()), monthWheel.selected, 1);
        // setItems keeps the day index but clamps it, so day 31 in March becomes 30 after moving
        // to April.
        dayWheel.setItems(numbers(calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** Vertical wheel: drag to move the items, the centre one (between the two lines) is selected. */
    private static class WheelView extends View {

        /**
         * Number of rows the view shows; it sets the measured height, and onDraw paints one extra
         * row on each side.
         */
        private static final int VISIBLE_ITEMS = 5;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int selectedColor;
        private final int normalColor;
        private final int lineColor;
        /**
         * Row height is 2.2 times the text size; the selection band, the row positions and the
         * drag steps all use it.
         */
        private final float itemHeight;
        private List<String> items;
        private int selected;
        private float offset;
        /**
         * Last touch y, so each MOVE adds only the change since the previous event.
         */
        private float lastY;
        private Runnable onSelected;

        WheelView(Context context, float textSizePx, int selectedColor, int normalColor, int lineColor) {
            super(context);
            this.selectedColor = selectedColor;
            this.normalColor = normalColor;
            this.lineColor = lineColor;
            paint.setTextSize(textSizePx);
            paint.setTextAlign(Paint.Align.CENTER);
            itemHeight = textSizePx * 2.2f;
        }

        /** Keeps the selected index, clamped to the new items. */
        void setItems(List<String> items) {
            this.items = items;
            // setSelected also resets the offset and redraws.
            setSelected(selected);
        }

        void setSelected(int index) {
            // Clamps the index to 0..size-1; index 40 on 31 items gives 30.
            selected = Math.max(0, Math.min(items.size() - 1, index));
            offset = 0;
            invalidate();
        }

        String getSelectedItem() {
            return items.get(selected);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float width = 0;
            for (String item : items) {
                width = Math.max(width, paint.measureText(item));
            }
            // Width is the widest item plus one row height of margin, and height fits
            // VISIBLE_ITEMS rows; resolveSize applies the parent's limits to both.
            setMeasuredDimension(resolveSize((int) (width + itemHeight), widthMeasureSpec),
                    resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    // Keeps the parent, such as a scrolling container, from taking over the
                    // vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    offset += event.getY() - lastY;
                    lastY = event.getY();
                    // Each time the drag passes half a row, the selection moves by one item and
                    // the offset moves back by one row; with a 40 px row, an offset of 25 selects
                    // the previous item and leaves -15.
                    while (offset > itemHeight / 2 && selected > 0) {
                        selected--;
                        offset -= itemHeight;
                    }
                    while (offset < -itemHeight / 2 && selected < items.size() - 1) {
                        selected++;
                        offset += itemHeight;
                    }
                    // At either end the offset is zeroed, so the wheel cannot be dragged past the
                    // first or last item.
                    if ((selected == 0 && offset > 0) || (selected == items.size() - 1 && offset < 0)) {
                        offset = 0;
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the wheel snaps to the selected row, and only then does the
                    // callback run, so the day list is not rebuilt during a drag.
                    offset = 0;
                    invalidate();
                    if (onSelected != null) {
                        onSelected.run();
                    }
                    break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float centerY = getHeight() / 2f;
            paint.setColor(lineColor);
            canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
            canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
            // Shifts the baseline so each text centres on its row's y.
            float textOffset = -(paint.ascent() + paint.descent()) / 2;
            // Three rows above and below the centre, one more than the visible half, so rows that
            // are partly scrolled in at the edges are painted during a drag.
            int half = VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = selected + i;
                if (index < 0 || index >= items.size()) {
                    continue;
                }
                paint.setColor(i == 0 ? selectedColor : normalColor);
                // Row i sits i row heights from the centre, plus the current drag offset.
                canvas.drawText(items.get(index), getWidth() / 2f, centerY + i * itemHeight + offset + textOffset, paint);
            }
        }
    }
}
