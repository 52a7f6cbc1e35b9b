package com.dravevo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cofocoko.ssl.R;

public class File2HtmlChangeDialog extends Dialog {

    Context context;
    private TextView cancelButton;
    private View customView;
    public File2HtmlChangeDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor inflates file2html_dialog. A dialog built with the one-argument
     * constructor has no content view, and getCancelButton returns null.
     */
    public File2HtmlChangeDialog(Context context,
                                  int theme) {
        super(context, theme);
        this.context = context;
        customView = LayoutInflater.from(context).inflate(R.layout.file2html_dialog, null);
        this.setContentView(customView);
        cancelButton = (TextView)customView.findViewById(R.id.file2html_cancel);
    }

    public TextView getCancelButton(){
        return cancelButton;
    }

}
