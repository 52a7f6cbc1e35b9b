package com.dravevo.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.utils.ToastUtils;

public class QRScanResultActivity extends BaseActivity {
    private static final String EXTRA_RESULT = "extra.scan.result";
    @Bind(R.id.tv_result) protected TextView tvResult;
    @Bind(R.id.tv_copy_result) protected Button mCopyBtn;
    @Bind(R.id.tv_open_result) protected Button mOpenBtn;
    /**
     * 匹配不带协议头、以常见顶级域名结尾的域名
     */
    private static final String HOST_MATCHER = "^(?:[a-z0-9]\\.|[a-z0-9][-a-z0-9]{0,61}[a-z0-9]\\.)+"
            + "(?:com\\.cn|cn|com|net|org|edu|gov|mil|arts|firm|info"
            + "|nom|rec|store|web|au|jp|me|io)";

    /**
     * Starts empty but is overwritten by the extra, which is null when none was set;
     * TextUtils.isEmpty below covers both cases.
     */
    private String mResult = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan_result);
        ButterKnife.bind(this);
        int color = EnterConfig.getInstance().getGlobalColor();
        mCopyBtn.setBackgroundColor(color);
        mOpenBtn.setBackgroundColor(color);
        mOpenBtn.setVisibility(View.GONE);
        Intent intent = getIntent();
        mResult = intent.getStringExtra(EXTRA_RESULT);
        tvResult.setText(mResult);
        if (!TextUtils.isEmpty(mResult)) {
            try {
                if (mResult.matches(HOST_MATCHER)) {
                    mOpenBtn.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    @OnClick({R.id.tv_copy_result, R.id.tv_open_result}) protected void onResultButtonClick(View view) {
        switch (view.getId()) {
        case R.id.tv_copy_result:
            //获取剪贴板管理器：
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData clipData = ClipData.newPlainText("Label", mResult);
            // 将ClipData内容放到系统剪贴板里。
            cmb.setPrimaryClip(clipData);
            ToastUtils.showToast("复制成功");
            break;
        case R.id.tv_open_result:
            String url = "http://" + mResult;
            // The address travels under the qr_scan_result key together with the
            // ACTION_QR_CODE_DATA_RESULT action, and the adapter flag is set to false.
            Intent intent = new Intent(this, MainActivity.class).setAction(MainActivity.ACTION_QR_CODE_DATA_RESULT)
                    .putExtra("qr_scan_result", url).putExtra(MainActivity.EXTRA_QR_CODE_CONTENT_IS_ADAPTER, false);
            startActivity(intent);
            break;
        }

    }

    public static final class ScanResultIntentBuilder extends BaseIntentBuilder {

        public ScanResultIntentBuilder(Context context) {
            super(context);
        }

        public ScanResultIntentBuilder setData(String data) {
            getIntent().putExtra(EXTRA_RESULT, data);
            return this;
        }

        @Override protected Class<?> getTargetClazz() {
            return QRScanResultActivity.class;
        }
    }
}
