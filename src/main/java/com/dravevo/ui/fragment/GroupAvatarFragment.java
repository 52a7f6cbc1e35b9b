/*
 * Lets the user replace a group's avatar. Tapping the image opens a dialog, and the camera or
 * gallery result is passed to the system crop activity. The cropped square is then decoded,
 * compressed, saved and uploaded. onActivityResult drives this chain by request code, with
 * tempFile and tempShearFile carrying file locations between steps. setGroupCreateInfo must be
 * called before any upload, because the server call and the follow-up updates use its group id and
 * name. A successful upload updates the image view, the local group record and the RongIM group
 * cache.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cofocoko.ssl.R;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.SetupPhotoDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.FileUtils;
import com.dravevo.utils.StringUtil;
import com.dravevo.utils.ToastUtils;

import io.rong.app.DemoContext;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class GroupAvatarFragment extends Fragment {

    private static final int PHOTO_REQUEST_CAMERA = 3;
    private static final int PHOTO_REQUEST_GALLERY = 4;
    private static final int PHOTO_REQUEST_CUT = 5;
    /**
     * This name is static, so the camera file name survives between camera() and its result.
     * saveBitmap replaces it after each save, so the next capture gets a fresh name.
     */
    protected static String PHOTO_FILE_NAME = StringUtilSub.getPhotoFileName();
    /**
     * Holds the camera output file first and later the saved upload file. It is cleared after a
     * successful upload.
     */
    File tempFile = null;
    File tempShearFile = null;
    private ImageView avatarView;
    private TextView nameView;
    private SharedPreferences mySharedPreferences;
    private GroupCreateInfo mApiResult;
    private String imgCachePath = "";
    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mySharedPreferences = this.getActivity().getSharedPreferences("ysp_rongCloud",
                Activity.MODE_PRIVATE);
        imgCachePath = FileUtils.getEnterImgCachePath();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.group_avatar_layout, null);
        avatarView = (ImageView) view.findViewById(R.id.group_avatar);
        nameView = (TextView) view.findViewById(R.id.group_main_name);
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showSetupPhotoDialog(v);
            }
        });

        return view;
    }

    /**
     * Needs onCreateView to have run, because nameView is assigned there. The name is passed
     * through StringUtilSub.SubStringAddCH with 0 and 8 before display.
     */
    public void setGroupName(String groupName) {
        this.nameView.setText(StringUtilSub.SubStringAddCH(0, groupName, 8));
    }

    private void showSetupPhotoDialog(View v) {
        final SetupPhotoDialog dialog = DialogHelper.getSetupPhotoDialog(getActivity());
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.open_camera:
                        camera();
                        break;
                    case R.id.open_photo:
                        gallery();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 拍照获取图片
     */
    public void camera() {
        // When BaseUtil.isCameraAvailable reports false, only a permission toast is shown and no
        // file or intent is created.
        if (BaseUtil.isCameraAvailable()) {
            tempFile = new File(imgCachePath, PHOTO_FILE_NAME);
            // The camera writes the photo to tempFile through EXTRA_OUTPUT. onActivityResult
            // therefore rebuilds the same path instead of reading the returned intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //根据文件地址创建文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);//采用ForResult打开
        } else {
            ToastUtils.showToast(R.string.camera_permission_request);
        }
    }

    /**
     * 从相册获取图片
     */
    public void gallery() {
        //激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        //开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }


    public void setGroupCreateInfo(GroupCreateInfo groupCreateInfo) {
        this.mApiResult = groupCreateInfo;
        nameView.setText(StringUtilSub.SubStringAddCH(0,groupCreateInfo.getName().toString(),8));
        // The tag is set only when a portrait URI exists, so avatarView keeps its previous tag for
        // groups without one.
        if (!StringUtil.isEmpty(groupCreateInfo.getPortraitUri())){
            Glide.with(getActivity()).load(groupCreateInfo.getPortraitUri()).into(avatarView);
            avatarView.setTag(groupCreateInfo.getPortraitUri());
        }


    }

    /**
     * 剪切图片
     */
    private void crop(Uri uri) {
        //裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        //裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDatection", true);// 取消人脸识别
        String fileName = StringUtilSub.getPhotoFileName();
        // Each crop writes to a fresh name in the image cache, separate from the camera file.
        // onActivityResult reads that output back through tempShearFile.
        tempShearFile = new File(imgCachePath, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempShearFile));
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 对图片进行压缩
     *
     * @param image
     * @return
     * @throws IOException
     */
    private Bitmap compressImage(Bitmap image) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        int options = 100;
        // The check works in whole kilobytes, so 103423 bytes gives 100 and ends the loop. Each
        // pass recompresses at options and then lowers it by 10, so the passes run at 100, 90, 80
        // and so on.
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // Also writes the bitmap at quality 100 to PHOTO_FILE_NAME on external storage, which is
        // the same path saveBitmap later writes. The returned bitmap is decoded from the
        // compressed buffer, not from this file.
        File file = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
        FileOutputStream outputStream = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.close();
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }

    /**
     * 把图片写到本地
     *
     * @param bm
     */
    public File saveBitmap(Bitmap bm) {
        // On an IOException the trace is printed and the file is still returned, so callers get a
        // non-null File either way.
        File f = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A new name is picked only after writing, so the returned file keeps the old name.
        PHOTO_FILE_NAME = StringUtilSub.getPhotoFileName();
        return f;
    }

    public void upload(File file) {
        // mApiResult must already be set through setGroupCreateInfo, because its id selects the
        // group to update.
        HttpMethods.getInstance().modifyIMGroupAvatar(mApiResult.getId(), file, new UploadRequestSubscriber());
    }

    private class UploadRequestSubscriber extends BaseSubscriberAdapter<JSONObject> {
        @Override
        public void onNext(JSONObject jsonObject) {
            // optInt yields 0 when status is absent, so a reply without a status counts as a
            // failure. Any non-empty server message is shown in addition to the outcome toast.
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            if (!TextUtils.isEmpty(message)) ToastUtils.showToast(message);
            if (status == 0) {
                Toast.makeText(getActivity(), "头像上传失败", Toast.LENGTH_SHORT).show();
            } else {
                // A success reply without a data object changes nothing beyond showing the message
                // toast.
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null) {
                    String avatarUrl = dataObj.optString("avatar");
                    Glide.with(getActivity()).load(avatarUrl).dontAnimate().into(avatarView);

                    String id = mApiResult.getId();
                    mApiResult.setPortraitUri(avatarUrl);
                    // The local record, the cached GroupCreateInfo and RongIM's cache all receive
                    // the same avatar URL, so later lookups show the new image.
                    DemoContext.getInstance(getActivity()).updateGroupInfoById(id, avatarUrl, 1);
                    refreshGroupInfo(new Group(mApiResult.getId(), mApiResult.getName(), Uri.parse(avatarUrl)));
                    tempFile = null;
                }
            }
        }

        @Override
        public void onError(String errorMessage) {
            Toast.makeText(GroupAvatarFragment.this.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshGroupInfo(Group group) {
        // A null group is rejected with IllegalArgumentException. When RongIM has no instance, the
        // cache refresh is skipped without error.
        if (group == null)
            throw new IllegalArgumentException();
        if (RongIM.getInstance() != null)
            RongIM.getInstance().refreshGroupInfoCache(group);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch decides whether to continue by checking for returned data or for an existing
        // file, not by checking resultCode.
        if (requestCode == PHOTO_REQUEST_GALLERY) {//从相册获取
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                crop(uri);//剪切
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {//拍照
            // The path is rebuilt from the static name used in camera(), which must not change
            // between the two calls.
            tempFile = new File(imgCachePath, PHOTO_FILE_NAME);
            tempFile.setReadable(true);
            tempFile.setWritable(true);

            if (FileUtils.haveFile(tempFile)) {
                crop(Uri.fromFile(tempFile));//剪切
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {//剪切完成，执行上传动作
            try {
                // Continues only when an intent was returned and the crop file exists. The crop is
                // then read back, compressed, saved with saveBitmap and uploaded.
                if (data != null && FileUtils.haveFile(tempShearFile)) {
                    InputStream cropped = getActivity().getContentResolver()
                            .openInputStream(Uri.fromFile(tempShearFile));
                    bitmap = BitmapFactory.decodeStream(cropped);
                    cropped.close();
                    bitmap = compressImage(bitmap);

                    tempFile = saveBitmap(bitmap);
                    if (tempFile == null) return;
                    upload(tempFile);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
