// Stand-in for the QR scanner screen: no camera, the scanned text is typed into a field and confirmed with a button.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.QRScanResultActivity;

import org.json.JSONObject;

/**
 * Started with the extra "intent_qr_scan_service" (a page's scan request), the text goes back as the
 * result extra "intent_qr_scan_result". Otherwise it is handed to MainActivity (action
 * "action_ar_code_action", extra "qr_scan_result"; a JSON object is a developer adapter, flagged by
 * MainActivity.EXTRA_QR_CODE_CONTENT_IS_ADAPTER), and text that is no link to QRScanResultActivity.
 */
public class CaptureActivity extends Activity {
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mInput = new EditText(this);
        mInput.setId(android.R.id.edit);
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanned(mInput.getText().toString().trim());
            }
        });
        layout.addView(mInput);
        layout.addView(button);
        setContentView(layout);
    }

    private void onScanned(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (getIntent().hasExtra("intent_qr_scan_service")) {
            setResult(RESULT_OK, new Intent().putExtra("intent_qr_scan_result", text));
        } else if (isJsonObject(text) || text.matches("^[A-Za-z][A-Za-z0-9+.-]*://.+")) {
            startActivity(new Intent(this, MainActivity.class)
                    .setAction(MainActivity.ACTION_QR_CODE_DATA_RESULT)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("qr_scan_result", text)
                    .putExtra(MainActivity.EXTRA_QR_CODE_CONTENT_IS_ADAPTER, isJsonObject(text)));
        } else {
            startActivity(new QRScanResultActivity.ScanResultIntentBuilder(this).setData(text).getIntent());
        }
        finish();
    }

    private static boolean isJsonObject(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
