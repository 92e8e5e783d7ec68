/*
 * Collects a required suggestion text, an optional contact string and two three-way ratings
 * (content and design), and posts them to the feedback endpoint. initUI binds the views and
 * attaches the two radio-group listeners, which keep mContent and mDesign in step with the checked
 * button and recolour the buttons. initEvent routes back and submit clicks to onClick. Submit
 * checks the network, picks the logged-in token or an empty one, and feedback() validates the
 * text, shows a loading dialog and posts. The response handler closes the screen on state 1,
 * toasts the server message on state 0, and onFinish dismisses the dialog.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论feedback
 */
public class CommentFeedbackActivity  extends BaseActivity implements View.OnClickListener{
    private ImageView ivBack;
    private TextView tvRightTitle;
    private EditText mEtCommentFeedback,mEtContact;
    private RadioGroup mRadioGroupContent,mRadioGroupDesign;
    private RadioButton mRadioButtonContentLike,mRadioButtonContentNoBad,mRadioButtonContentNoLike;
    private RadioButton mRadioButtonDesignLike,mRadioButtonDesignNoBad,mRadioButtonDesignNoLike;

    /**
     * Ratings sent as like_function and like_design: 1 like, 0 neutral, -1 dislike. Starting at 0
     * means a group the user never touches submits the same value as picking the neutral button.
     */
    private int mContent = 0,mDesign = 0;
    /**
     * Overwritten on every submit, so a stale token from an earlier login is never reused.
     */
    private String mToken = "";

    @Override
    public void setContent() {
        setContentView(R.layout.activity_comment_feedback);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.mine_comments_and_feedback));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        tvRightTitle = (TextView) findViewById(R.id.tv_right_text);
        tvRightTitle.setText(getString(R.string.text_submit));
        tvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.text_color_video_title));
        tvRightTitle.setVisibility(View.VISIBLE);
        mEtCommentFeedback =(EditText) findViewById(R.id.et_comment_feedback);   //建议评论输入控件
        mEtContact = (EditText) findViewById(R.id.et_user_contact);       //联系方式输入控件

        mRadioGroupContent = (RadioGroup) findViewById(R.id.rg_content);
        mRadioButtonContentLike = (RadioButton) findViewById(R.id.rb_content_like);
        mRadioButtonContentNoBad = (RadioButton) findViewById(R.id.rb_content_no_bad);
        mRadioButtonContentNoLike = (RadioButton) findViewById(R.id.rb_content_no_like);
        // Listeners are attached before any button is checked, so only user choices reach mContent
        // and mDesign.
        mRadioGroupContent.setOnCheckedChangeListener(contentListener);

        mRadioGroupDesign = (RadioGroup) findViewById(R.id.rg_design);
        mRadioButtonDesignLike = (RadioButton) findViewById(R.id.rb_design_like);
        mRadioButtonDesignNoBad = (RadioButton) findViewById(R.id.rb_design_no_bad);
        mRadioButtonDesignNoLike = (RadioButton) findViewById(R.id.rb_design_no_like);

        mRadioGroupDesign.setOnCheckedChangeListener(designListener);

    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        tvRightTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back :
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_right_text :

                // Nothing is validated or sent while offline; the user only gets the toast.
                if (!HttpUtil.isNetworkAvailable(getActivity())) {
                    DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                } else {
                    // Guests can still send feedback: both branches call feedback, and they differ
                    // only in whether token is the user's token or an empty string.
                    if(isLoginState()){
                        mToken = MyApplication.getInstance().UserInfo.getToken();
                        feedback(mToken);
                    }else {
                        mToken = "";
                        feedback(mToken);

                    }
                }
                break;

            default:break;
        }

    }

    private void feedback(String token){

        String content = mEtCommentFeedback.getText().toString().trim();                    //获取评论信息
        String contact = mEtContact.getText().toString().trim();    //获取联系方式

        // Only the suggestion is required; an empty contact is sent as an empty user_contact
        // value.
        if (StringUtils.isEmpty(content)) {
            DBLog.showToast("请输入您的建议", getActivity());
        } else {

            // Shown before the post; onFinish dismisses it whether the request succeeds or fails.
            ShowDialog.showDialog(getActivity(), "加载中...", false, null);
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("content", content);
            params.put("user_contact", contact);
            params.put("like_function", mContent);
            params.put("like_design", mDesign);

            Log.e("TAG", "content="+content+"\ncontact="+contact+"\nmContent="+mContent+"\nmDesign="+mDesign);
            HttpUtil.post(Url.COMMENT_FEEDBACK, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A state other than 1 or 0 leaves the screen open with no message. A
                        // missing state, rep or errMsg key throws JSONException, which is only
                        // printed.
                        if(response.getInt("state") == 1){
                            DBLog.showToast("提交成功",getActivity());
                            // Leaves the screen only after the server confirms, so a failed submit
                            // keeps the typed text for a retry.
                            finish();
                            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        } else if (response.getInt("state") == 0) {
                            String errCode = response.getJSONObject("rep").getString("errMsg");

                            DBLog.showToast(errCode, getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    ShowDialog.dissmiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Covers transport and HTTP errors; the dialog is still closed by onFinish.
                    DBLog.showToast("服务器异常",getActivity());
                }
            });
        }
    }

    /**
     * Matches the checked id against the three content buttons. If the group is cleared, Android
     * passes -1, no branch matches, and mContent keeps its last value.
     */
    private RadioGroup.OnCheckedChangeListener contentListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == mRadioButtonContentLike.getId()) {
                // For example, tapping the like button sends like_function=1 and colours that
                // button text_color_video_title, while the other two go back to
                // text_color_edit_information.
                mContent = 1;
                //设置字体颜色
                mRadioButtonContentLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_video_title));
                mRadioButtonContentNoBad.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
                mRadioButtonContentNoLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
            } else if (i == mRadioButtonContentNoBad.getId()) {
                // Choosing neutral after another option resets the value to 0, the same as the
                // untouched default.
                mContent = 0;
                //设置字体颜色
                mRadioButtonContentLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
                mRadioButtonContentNoBad.setTextColor(getActivity().getResources().getColor(R.color.text_color_video_title));
                mRadioButtonContentNoLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
            } else if (i == mRadioButtonContentNoLike.getId()) {
                // A dislike is sent as -1, so the server sees a signed value rather than a button
                // index.
                mContent = -1;
                //设置字体颜色
                mRadioButtonContentLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
                mRadioButtonContentNoBad.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
                mRadioButtonContentNoLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_video_title));
            }
        }
    };

    /**
     * Mirrors contentListener for the design group, writing mDesign, which feedback sends as
     * like_design.
     */
    private RadioGroup.OnCheckedChangeListener designListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == mRadioButtonDesignLike.getId()) {
                // Each branch highlights only its own button, so exactly one design option is
                // coloured at a time.
                mDesign = 1;
                //设置字体颜色
                mRadioButtonDesignLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_video_title));
                mRadioButtonDesignNoBad.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
                mRadioButtonDesignNoLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
            } else if (i == mRadioButtonDesignNoBad.getId()) {
                mDesign = 0;
                //设置字体颜色
                mRadioButtonDesignLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
                mRadioButtonDesignNoBad.setTextColor(getActivity().getResources().getColor(R.color.text_color_video_title));
                mRadioButtonDesignNoLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
            } else if (i == mRadioButtonDesignNoLike.getId()) {
                // Dislike on design is also sent as -1.
                mDesign = -1;
                //设置字体颜色
                mRadioButtonDesignLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
                mRadioButtonDesignNoBad.setTextColor(getActivity().getResources().getColor(R.color.text_color_edit_information));
                mRadioButtonDesignNoLike.setTextColor(getActivity().getResources().getColor(R.color.text_color_video_title));
            }
        }
    };

}
