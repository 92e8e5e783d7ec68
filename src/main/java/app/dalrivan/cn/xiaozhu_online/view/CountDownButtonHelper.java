package app.dalrivan.cn.xiaozhu_online.view;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts a button down (the SMS code button): start() disables it and shows the seconds left
 * every interval; at the end it shows its default text again, is enabled and tells the listener.
 */
public class CountDownButtonHelper {

    private Button mButton;
    private CountDownTimer mTimer;
    private OnFinishListener mListener;

    /**
     * @param max      seconds to count down
     * @param interval seconds between two updates
     */
    public CountDownButtonHelper(final Button button, final String defaultText, int max, int interval) {
        mButton = button;
        mTimer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                button.setText(defaultText);
                button.setEnabled(true);
                if (mListener != null) {
                    mListener.finish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    public void start() {
        mButton.setEnabled(false);
        mTimer.start();
    }

    public interface OnFinishListener {
        void finish();
    }
}
