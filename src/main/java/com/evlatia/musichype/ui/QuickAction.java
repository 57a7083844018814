package com.evlatia.musichype.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlatia.uberhype.R;

/**
 * A popup list of action items shown below an anchor view. A tap on an item reports its
 * position (in the order added) and dismisses the popup; a tap outside only dismisses it.
 */
public class QuickAction {
    private final LayoutInflater mInflater;
    private final PopupWindow mWindow;
    private final ViewGroup mTracks;
    private OnActionItemClickListener mListener;

    public interface OnActionItemClickListener {
        void onItemClick(int pos);
    }

    public QuickAction(Context context) {
        mInflater = LayoutInflater.from(context);
        View root = mInflater.inflate(R.layout.popup, null);
        mTracks = (ViewGroup) root.findViewById(R.id.tracks);

        mWindow = new PopupWindow(context);
        mWindow.setContentView(root);
        mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        // a background is needed for an outside tap to dismiss the popup
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addActionItem(ActionItem action) {
        View item = mInflater.inflate(R.layout.action_item, mTracks, false);
        ((ImageView) item.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
        ((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());

        final int pos = mTracks.getChildCount();
        item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(pos);
                }
                mWindow.dismiss();
            }
        });
        item.setClickable(true);
        mTracks.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }
}
