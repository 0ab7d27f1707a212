/*
 * A ListView used as a picker column. Single-choice mode marks the tapped row as checked, and
 * getCurrentItem reads that checked position back. Text size, divider and colors come from the
 * owning picker's fields.
 */
package com.pririto.uc.addresspick;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** One column of a picker: a list of its items where the tapped row is the chosen one. */
public class WheelView extends ListView {

    public enum DividerType {
        FILL, WRAP
    }

    /**
     * The height of one row in dp. BasePickerView sizes each column to five of these.
     */
    static final int ROW_DP = 40;

    WheelView(Context context, String[] items, int selected, final BasePickerView style) {
        super(context);
        final int rowHeight = dp(ROW_DP);
        // In single-choice mode the checked row is activated, so it takes textColorCenter. All
        // other rows fall back to grey.
        final ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_activated}, {}},
                new int[]{style.textColorCenter, 0xFFA8A8A8});
        Drawable divider = new ColorDrawable(style.dividerColor);
        // WRAP insets the divider by 24dp on each side. FILL draws it across the full width.
        setDivider(style.dividerType == DividerType.WRAP ? new InsetDrawable(divider, dp(24), 0, dp(24), 0) : divider);
        setDividerHeight(1);
        setChoiceMode(CHOICE_MODE_SINGLE);
        // Resource id 0 is unused, because getView builds or reuses its own TextView for each row.
        setAdapter(new ArrayAdapter<String>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                row.setGravity(Gravity.CENTER);
                row.setTextSize(style.textSize);
                row.setTextColor(colors);
                row.setText(getItem(position));
                return row;
            }
        });
        // Marks the preset row as checked, so getCurrentItem returns it even if the user never
        // taps.
        setItemChecked(selected, true);
        // Places the chosen row two rows below the top, the middle of the five rows shown.
        setSelectionFromTop(selected, rowHeight * 2);
    }

    int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the checked position, which changes whenever a row is tapped.
     */
    public int getCurrentItem() {
        return getCheckedItemPosition();
    }
}
