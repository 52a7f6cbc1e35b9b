/*
 * Shows a small popup menu under an anchor view with two entries, create group and mass text. Each
 * entry calls its listener and then closes the popup. A null anchor makes the call do nothing, and
 * the popup is rebuilt on every call.
 */
package com.dravevo.ui.dialog;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cofocoko.ssl.R;

public class PopupWindowUtil {

    /**
     * Separate single-method interfaces let callers pass a lambda or object for each menu entry.
     */
    public interface CreateGroupListener {
        void onClick(View v);
    }

    public interface MassTextListener {
        void onClick(View v);
    }


    public static void showIMPlusPopup(View anchor, final CreateGroupListener createGroupListener, final MassTextListener massTextListener) {
        if (anchor != null) {
            View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.im_plus_popupwindow_layout, null);
            final TextView createGroup = contentView.findViewById(R.id.create_group);
            final TextView massText = contentView.findViewById(R.id.mass_text);
            // The final true makes the popup focusable, so it takes touches and the back key.
            // Together with setOutsideTouchable, a touch outside closes it.
            final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(anchor.getContext().getResources().getDrawable(R.drawable.im_create_menu));
            // Returns false, so touches are never consumed here and go through the popup's normal
            // handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return false;
                }
            });
            createGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss; a null listener would throw when its entry
                    // is tapped.
                    createGroupListener.onClick(v);
                    popupWindow.dismiss();
                }
            });
            massText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    massTextListener.onClick(v);
                    popupWindow.dismiss();
                }
            });
            // No horizontal shift, and the y offset of -14 pixels raises the popup so it overlaps
            // the anchor's bottom edge slightly.
            popupWindow.showAsDropDown(anchor, 0, -14);
        }
    }

}
