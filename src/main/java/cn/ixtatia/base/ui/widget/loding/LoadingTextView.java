/*
 * Text view that endlessly adds zero to three dots after its text, starting as soon as it is
 * constructed. An ObjectAnimator drives LOADING_PROPERTY, whose setter rebuilds the text from
 * baseText and the current step. stopLoading cancels the animator.
 */
package cn.ixtatia.base.ui.widget.loding;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class LoadingTextView extends AppCompatTextView {

    public static final String TAG = "LoadingTextView";
    /**
     * Links the animator to this view: each integer step the animator writes through set rebuilds
     * the displayed text.
     */
    public static final Property<LoadingTextView, Integer> LOADING_PROPERTY = new Property<LoadingTextView, Integer>(Integer.class, TAG) {
        @Override
        public Integer get(LoadingTextView object) {
            return object.getDotIndex();
        }

        @Override
        public void set(LoadingTextView object, Integer value) {
            object.setLoadingText(value);
        }
    };

    public ObjectAnimator dotAnimator;
    public String baseText = "";
    public int dotIndex;

    public LoadingTextView(Context context) {
        this(context, null);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(18);
        setTextColor(getResources().getColor(android.R.color.white));
        setGravity(Gravity.CENTER);
        dotAnimator = ObjectAnimator.ofInt(this, LOADING_PROPERTY, 0, 4);
        // 一秒钟走完四步，然后重新开始
        dotAnimator.setDuration(1000);
        dotAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        startLoading();
    }

    private int getDotIndex() {
        return dotIndex;
    }

    private void setLoadingText(int index) {
        //设置显示点的个数
        dotIndex = index;
        String text = baseText;
        // The number of dots is the index modulo 4. With baseText "Loading", index 2 gives
        // "Loading.." and the end value 4 gives "Loading" with no dots.
        switch (index % 4) {
            case 0:
                text = text + "";
                break;

            case 1:
                text = text + ".";
                break;

            case 2:
                text = text + "..";
                break;

            case 3:
                text = text + "...";
                break;
        }
        setText(text);
    }

    public void startLoading() {
        // Whatever text is showing when loading starts becomes the base; in the constructor this
        // is the text from the XML attributes.
        baseText = getText().toString();
        dotIndex = 0;
        dotAnimator.start();
    }

    public void stopLoading() {
        dotAnimator.cancel();
    }

}
