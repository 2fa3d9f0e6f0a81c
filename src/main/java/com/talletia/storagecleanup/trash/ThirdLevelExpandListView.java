/*
 * Extends ExpandableListView only to change how it is measured, so it can sit inside another
 * list's row and take the full height of its rows.
 */
package com.talletia.storagecleanup.trash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ThirdLevelExpandListView extends ExpandableListView {
    public ThirdLevelExpandListView(Context context) {
        super(context);
    }

    public ThirdLevelExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThirdLevelExpandListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThirdLevelExpandListView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so the nested list shows all of its rows
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
