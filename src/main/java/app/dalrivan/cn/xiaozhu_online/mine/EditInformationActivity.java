/*
 * Lets the signed-in user view and change their avatar, nickname, sex and region. initUI binds the
 * views, initData fills them from the shared MyApplication UserInfo and prepares a temporary PNG
 * path, and initEvent routes every tap to onClick; the last two both rely on initUI having run
 * first. Nickname, sex and region are edited in other screens started for a result, and
 * onActivityResult re-reads UserInfo to refresh the labels. The avatar goes from the camera or
 * gallery to the system crop action and then to sentPicToNext, which shows, saves and uploads the
 * cropped bitmap. On a successful upload it stores the new icon URL and notifies the mine screen
 * by broadcast.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;
import app.dalrivan.cn.xiaozhu_online.bitmap.OperationBimap;
import app.dalrivan.cn.xiaozhu_online.db.DataHelper;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.RoundImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditInformationActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ivBack;

    /**
     * Tappable rows that open the nickname, sex and region editor screens.
     */
    private RelativeLayout rlUserNickName, rlUserSex, rlUserArea;

    private TextView tvChangeHead;

    private RoundImageView ivUserHead;

    private TextView tv_user_nick_name, tv_user_account, tv_user_sex, tv_user_area;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_edit_information);
    }

    @Override
    public void initUI() {

        setCenterTitle(getString(R.string.text_edit_information));

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);


        rlUserNickName = (RelativeLayout) findViewById(R.id.rl_my_name);
        rlUserSex = (RelativeLayout) findViewById(R.id.rl_sex);
        rlUserArea = (RelativeLayout) findViewById(R.id.rl_area);

        tvChangeHead = (TextView) findViewById(R.id.tv_change_head);

        ivUserHead = (RoundImageView) findViewById(R.id.iv_user_head);

        tv_user_nick_name = (TextView) findViewById(R.id.tv_user_nick_name);

        tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);

        tv_user_account = (TextView) findViewById(R.id.tv_user_account);
        // The account row shows the mobile number that initData fills in; the field it is stored
        // in is declared further down.
        mRlMobile = (RelativeLayout) findViewById(R.id.rl_my_account);
        tv_user_area = (TextView) findViewById(R.id.tv_user_area);
    }

    @Override
    public void initData() {
        // The local store that receives the updated UserInfo after an avatar upload succeeds.
        mDataHelper = new DataHelper(getActivity());
        //拍照和裁剪后的头像保存为tempFile
        File sdcardDir = getActivity().getExternalCacheDir().getParentFile();
        // Builds a folder beside the app's external cache dir: if the cache dir is /x/y/cache,
        // sdcardDir is /x/y and pathUri becomes /x/y/xznc/.
        String pathUri = sdcardDir.getParent() + "/" + sdcardDir.getName() + "/xznc/";
        String status = Environment.getExternalStorageState();
        // The folder is created only when external storage is mounted.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(pathUri);
            if (!file.exists()) {
                //创建目录
                file.mkdirs();
            }
        }
        // A millisecond timestamp names the file, so each time this screen opens it gets a new
        // file; the camera writes into it, and later the cropped bitmap overwrites it before the
        // upload.
        tempFile = new File(pathUri, System.currentTimeMillis() + ".png");

        //填入原有头像
        mImageHead = MyApplication.getInstance().UserInfo.getUserIcon();
        // With a stored icon URL the remote image is center-cropped into the round view; without
        // one, the bundled default icon is shown centered.
        if (!StringUtils.isEmpty(mImageHead)) {
            ivUserHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
            MyApplication.getInstance().showImage(MyApplication.getInstance().UserInfo.getUserIcon(),
                    ivUserHead);
        } else {
            ivUserHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivUserHead.setImageResource(R.mipmap.icon_user_head);
        }
        //填入省市
        tv_user_area.setText(MyApplication.getInstance().UserInfo.
                getUserProvince() + " " +
                MyApplication.getInstance().UserInfo.
                        getUserCity());

        //填入名字
        tv_user_nick_name.setText(MyApplication.getInstance().UserInfo.
                getUserName());
        //填入手机
        mMobile = MyApplication.getInstance().UserInfo.getUserMobile();
        if (!StringUtils.isEmpty(mMobile)) {
            tv_user_account.setText(mMobile);
        } else {
            tv_user_account.setText("未填写");
        }

        // Sex codes: 0 shows 女, 1 shows 男 and 2 shows 未填写; any other value leaves the label as the
        // layout set it.
        switch (MyApplication.getInstance().UserInfo.getUserSex()) {
            case 0: {
                tv_user_sex.setText("女");
                break;
            }
            case 1: {
                tv_user_sex.setText("男");
                break;
            }
            case 2: {
                tv_user_sex.setText("未填写");
                break;
            }
        }
    }

    @Override
    public void initEvent() {
        // Every listener is this activity, so onClick tells taps apart by view id; these fields
        // must already be bound by initUI or these calls throw.
        ivBack.setOnClickListener(this);
        rlUserNickName.setOnClickListener(this);
        rlUserSex.setOnClickListener(this);
        rlUserArea.setOnClickListener(this);
        tvChangeHead.setOnClickListener(this);
        mRlMobile.setOnClickListener(this);
    }

    private RelativeLayout mRlMobile;

    @Override
    public void onClick(View v) {
        // Each child screen gets a new empty bundle; only the region screen receives an extra,
        // from = 0.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_change_head: {
                showCameraBox();
                break;
            }
            case R.id.rl_my_name: {
                // Each editor is started with its own request code, which onActivityResult uses to
                // choose which label to refresh.
                ActivityUtil.next(getActivity(), EditUserNickNameActivity.class, bundle, NAME_REQUEST_CUT);
                break;
            }
            case R.id.rl_sex: {
                ActivityUtil.next(getActivity(), ChooseGenderActivity.class, bundle, SEX_REQUEST_CUT);
                break;
            }
            case R.id.rl_area: {
                bundle.putInt("from", 0);
                ActivityUtil.next(getActivity(), RegionActivity.class, bundle, AREA_REQUEST_CUT);
                break;
            }
            // The three dialog buttons share this listener, and each one dismisses the dialog.
            // mDialog is set only in showCameraBox, so these ids can arrive only after it has run.
            case R.id.tv_take_photo: {
                cameraPhoto();
                mDialog.dismiss();
                break;
            }
            case R.id.tv_from_album: {
                systemPhoto();
                mDialog.dismiss();
                break;
            }
            case R.id.tv_cancel: {
                mDialog.dismiss();
                break;
            }
            case R.id.iv_back: {
                finish();
                // The slide animation is applied after finish so the screen leaves toward the
                // right.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            }
        }
    }

    /**
     * The dialog and its views are rebuilt on every showCameraBox call; these fields hold the
     * latest ones.
     */
    private Window window;

    private Dialog mDialog;

    private TextView tvTakePhoto, tvFromAlbum, tvCancel;

    private View viewGroup;

    //请求相机
    private final int PHOTO_REQUEST_TAKE_PHOTO = 1;
    //请求相册
    private final int PHOTO_REQUEST_GALLERY = 2;
    //请求裁剪
    private final int PHOTO_REQUEST_CUT = 3;

    /**
     * Request codes for the child editors, kept apart from 1–3 so onActivityResult can tell them
     * from the photo steps.
     */
    private final int NAME_REQUEST_CUT = 400;
    private final int SEX_REQUEST_CUT = 500;
    private final int CITY_REQUEST_CUT = 600;
    private final int AREA_REQUEST_CUT = 700;

    private String mImageHead, mMobile;

    private File tempFile;
    private Bitmap bitmap;
    private DataHelper mDataHelper;

    /**
     * Opens a dialog in the camera style with take-photo, from-album and cancel choices, and
     * routes their taps to onClick.
     */
    private void showCameraBox() {
        mDialog = new Dialog(getActivity(), R.style.camera);
        mDialog.show();
        window = mDialog.getWindow();
        viewGroup = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.dialog_camera, null);// 获取布局
        window.setContentView(viewGroup);

        tvTakePhoto = (TextView) viewGroup.findViewById(R.id.tv_take_photo);
        tvFromAlbum = (TextView) viewGroup.findViewById(R.id.tv_from_album);
        tvCancel = (TextView) viewGroup.findViewById(R.id.tv_cancel);


        tvTakePhoto.setOnClickListener(this);
        tvFromAlbum.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo flow: a camera result (1) or a gallery pick (2) is sent to the crop screen, and
        // the crop result (3) is sent to sentPicToNext.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKE_PHOTO:
                // The camera saved its image into tempFile through EXTRA_OUTPUT, so cropping
                // starts from that file's URI rather than from data.
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(Uri.fromFile(tempFile));
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // A cancelled pick can return null data; in that case nothing is cropped.
                if (data != null) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    sentPicToNext(data);
                }
                break;
            // Labels are re-read from the shared UserInfo whatever resultCode came back. The
            // nickname screen changes UserInfo only after a successful save, so backing out
            // re-shows the old name.
            case NAME_REQUEST_CUT: {
                tv_user_nick_name.setText(MyApplication.getInstance().UserInfo.
                        getUserName());
                break;
            }
            case CITY_REQUEST_CUT: {
                tv_user_area.setText(MyApplication.getInstance().UserInfo.
                        getUserProvince() + " " +
                        MyApplication.getInstance().UserInfo.
                                getUserCity());
                break;
            }
            case AREA_REQUEST_CUT: {
                tv_user_area.setText(MyApplication.getInstance().UserInfo.
                        getUserProvince() + " " +
                        MyApplication.getInstance().UserInfo.
                                getUserCity());
                break;
            }
            case SEX_REQUEST_CUT: {
                switch (MyApplication.getInstance().UserInfo.getUserSex()) {
                    case 0: {
                        tv_user_sex.setText("女");
                        break;
                    }
                    case 1: {
                        tv_user_sex.setText("男");
                        break;
                    }
                    case 2: {
                        tv_user_sex.setText("未填写");
                        break;
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the crop action for a square 1:1 selection scaled to 400×400 pixels. return-data true
     * asks for the result as a bitmap in the extras under the key data, which sentPicToNext reads.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Takes the cropped bitmap from the crop result, shows it with rounded corners, writes it as a
     * PNG over tempFile, and posts that file with the user token to the avatar endpoint.
     */
    private void sentPicToNext(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            bitmap = bundle.getParcelable("data");
            if (bitmap != null) {
                try {
                    ivUserHead.setImageBitmap(OperationBimap.GetRoundedCornerBitmap(bitmap));
                    FileOutputStream out = new FileOutputStream(tempFile);
                    // The quality value 100 has no effect for lossless PNG.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();


                    RequestParams mRequestParams = new RequestParams();
                    mRequestParams.put("token", MyApplication.getInstance().
                            UserInfo.getToken());
                    // The file has to be fully written and closed before this point, because the
                    // request reads it from disk.
                    mRequestParams.put("user_avatar", tempFile);

                    HttpUtil.post(Url.UPDATE_HEAD, mRequestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String json = new String(responseBody);
                            try {
                                // Both image caches are cleared on any successful HTTP response,
                                // even before state is checked, so the avatar is fetched again the
                                // next time it loads.
                                MyApplication.getInstance().clearDiskCache();
                                MyApplication.getInstance().clearMemoryCache();
                                JSONObject jsonObject = new JSONObject(json);
                                // state is compared as the string 1. On a match, the returned
                                // avatar URL becomes the user icon, UserInfo is saved to the local
                                // DB, and the mine screen is notified by broadcast.
                                if (jsonObject.getString("state").equals("1")) {
                                    MyApplication.getInstance().UserInfo.setUserIcon(jsonObject.getString("user_avatar"));
                                    mDataHelper.UpdateUserInfo(MyApplication.getInstance().UserInfo);
                                    //发送广播给MineActivity
                                    Intent intent = new Intent();
                                    intent.setAction(BaseReceiveBroadCast.MineActivity);
                                    sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Every HTTP failure shows the no-network toast, whatever the status
                            // code.
                            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            super.onRetry(retryNo);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A crop result without a bitmap resets the preview to the default head icon.
                ivUserHead.setImageResource(R.mipmap.icon_user_head);
            }
        }
    }


    // 选择系统图片
    private void systemPhoto() {
        // Lets the user pick any image; its URI comes back in data for the crop step.
        Intent getAlbum = new Intent(Intent.ACTION_PICK);
        getAlbum.setType("image/*");
        startActivityForResult(getAlbum, PHOTO_REQUEST_GALLERY);
    }

    // 拍照
    private void cameraPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo into tempFile instead of returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, PHOTO_REQUEST_TAKE_PHOTO);
    }
}
