/*
 * Fills a shared text layout with a title and a body, both string resources given by a subclass
 * constructor. initUI sets the title and shows the back button. initData puts in the body, and
 * initEvent wires the back button, which closes the screen with the left-to-right slide.
 */
package app.dalrivan.cn.xiaozhu_online.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;

/**
 * A page of plain text under the title bar; each such screen gives its title and its text.
 */
public abstract class TextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both are string resource ids, turned into text with getString.
     */
    private final int mTitle; // 标题
    private final int mText; // 正文文字
    private ImageView ivBack; // 返回
    private TextView mTvText; // 正文控件

    /**
     * The system creates activities through a no-argument constructor, so each subclass passes its
     * fixed ids from its own one.
     */
    protected TextActivity(int title, int text) {
        mTitle = title;
        mText = text;
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_text);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(mTitle));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mTvText = (TextView) findViewById(R.id.tv_text);
    }

    @Override
    public void initData() {
        mTvText.setText(getString(mText));
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // Set after finish so that closing plays the reverse of the slide ActivityUtil
                // uses for opening.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}
