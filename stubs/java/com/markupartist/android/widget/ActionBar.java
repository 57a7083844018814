// Stand-in for the ActionBar widget library (an apklib no registry serves): only what this app calls.
// It builds its views in code and uses no resources of its own.
package com.markupartist.android.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class ActionBar extends LinearLayout {
    private final ImageButton mHomeButton;
    private final TextView mTitle;
    private final ProgressBar mProgress;
    private final LinearLayout mActions;
    private final int mSize;
    private boolean mHomeAsUp;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF222222);
        int size = mSize = (int) (48 * getResources().getDisplayMetrics().density);

        mHomeButton = newButton(context);
        mHomeButton.setContentDescription("Home");
        mHomeButton.setVisibility(GONE);
        addView(mHomeButton, new LayoutParams(size, size));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mTitle.setSingleLine(true);
        mTitle.setPadding(size / 4, 0, size / 4, 0);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(size / 2, size / 2));

        mActions = new LinearLayout(context);
        mActions.setOrientation(HORIZONTAL);
        addView(mActions, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
    }

    private ImageButton newButton(Context context) {
        ImageButton b = new ImageButton(context);
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setHomeAction(final Action action) {
        mHomeButton.setImageResource(action.getDrawable());
        mHomeButton.setTag(action);
        mHomeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                action.performAction(view);
            }
        });
        mHomeButton.setVisibility(VISIBLE);
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        mHomeAsUp = show;
    }

    public void addAction(final Action action) {
        ImageButton b = newButton(getContext());
        b.setImageResource(action.getDrawable());
        b.setContentDescription(action.getClass().getSimpleName());
        b.setTag(action);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                action.performAction(view);
            }
        });
        mActions.addView(b, new LayoutParams(mSize, mSize));
    }

    public void setProgressBarVisibility(int visibility) {
        mProgress.setVisibility(visibility);
    }

    public interface Action {
        int getDrawable();
        void performAction(View view);
    }

    public static abstract class AbstractAction implements Action {
        private final int mDrawable;

        public AbstractAction(int drawable) {
            mDrawable = drawable;
        }

        public int getDrawable() {
            return mDrawable;
        }
    }

    public static class IntentAction extends AbstractAction {
        private final Context mContext;
        private final Intent mIntent;

        public IntentAction(Context context, Intent intent, int drawable) {
            super(drawable);
            mContext = context;
            mIntent = intent;
        }

        public void performAction(View view) {
            try {
                mContext.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, "No application to handle this action", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
