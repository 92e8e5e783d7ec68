/*
 * Scans a QR code with the Camera API and hands its text to QuickPaymentActivity. The camera is
 * opened in onResume once permission is granted and released in onPause. The preview only starts
 * when the camera is open and the surface exists, so whichever of openCamera and surfaceCreated
 * runs second starts it. Each frame is decoded in onPreviewFrame; the first success releases the
 * camera, opens the payment screen and closes this one.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;

/**
 * 扫一扫: reads a farm's QR code from the camera preview and opens the quick payment with the
 * scanned scene code (extra "quick_url"). Each preview frame goes to onPreviewFrame, which decodes
 * its luminance (Y) plane with zxing.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Ties the permission request to its answer in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST_CODE = 1;

    private ImageView ivBack; // 返回
    private SurfaceView mSurfaceView; // 相机预览
    private Camera mCamera; // open between onResume and onPause
    /**
     * Needed because the surface and the camera can become ready in either order.
     */
    private boolean mHasSurface; // 预览界面已创建
    /**
     * Read from the camera parameters in openCamera, so onPreviewFrame knows the frame size.
     */
    private int mPreviewWidth, mPreviewHeight; // 预览帧尺寸

    @Override
    public void setContent() {
        setContentView(R.layout.activity_capture);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.screen_capture));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mSurfaceView = (SurfaceView) findViewById(R.id.sv_capture);
    }

    @Override
    public void initData() {
        // 申请相机权限; onResume opens the camera once it is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // If permission is already granted nothing is asked, and onResume opens the camera
            // directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume because permission may have been refused or withdrawn, and
        // Camera.open would fail without it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released before super, so no frames arrive while the screen is paused and the camera is
        // free for other apps.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted; it is handled as a refusal.
        if (requestCode == CAMERA_REQUEST_CODE
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            DBLog.showToast("请允许使用相机后再扫一扫", getActivity());
            finish();
        }
    }

    private void openCamera() {
        try {
            // Camera.open() takes the first back-facing camera: it returns null when there is none
            // and throws when the camera is busy, and both cases end below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            DBLog.showToast("无法打开相机", getActivity());
            return;
        }
        // Rotates only the on-screen preview for portrait; the frames passed to onPreviewFrame
        // keep the sensor's orientation.
        mCamera.setDisplayOrientation(90);
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        // Set before the preview starts, so every frame of the preview is delivered to
        // onPreviewFrame.
        mCamera.setPreviewCallback(this);
        // Without a surface the preview waits, and surfaceCreated starts it later.
        if (mHasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // If setPreviewDisplay throws, the preview is not started and the error is only
            // printed.
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no frame arrives during release; nulling the field
            // makes a second call do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is NV21: its first width*height bytes are the luminance that zxing reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewWidth, mPreviewHeight,
                0, 0, mPreviewWidth, mPreviewHeight, false);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 本帧没有二维码，等下一帧
            return;
        }
        // Released before leaving, which also stops further frames from decoding again and opening
        // the payment screen a second time.
        releaseCamera();
        Bundle bundle = new Bundle();
        // The whole decoded text goes under "quick_url", unchanged.
        bundle.putString("quick_url", result.getText());
        ActivityUtil.next(getActivity(), QuickPaymentActivity.class, bundle);
        // Finished so that Back from the payment screen does not return to the scanner.
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera opened first, it was waiting for this surface, so the preview starts here.
        mHasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From now on openCamera does not start a preview until a new surface is created.
        mHasSurface = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // Reverse slide, matching the right-to-left opening of ActivityUtil.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}
