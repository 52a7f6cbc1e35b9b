package com.dravevo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cofocoko.ssl.R;

/**
 * Dialog shown on a long press on a collection: its title and a delete action.
 */
public class CollectionLongPressDialog extends Dialog {

    private final View mCustomView;

    public CollectionLongPressDialog(Context context, int themeResId) {
        super(context, themeResId);
        mCustomView = LayoutInflater.from(context).inflate(R.layout.dialog_collection_long_press, null);
        setContentView(mCustomView);
    }

    public View getCustomView() {
        return mCustomView;
    }
}
