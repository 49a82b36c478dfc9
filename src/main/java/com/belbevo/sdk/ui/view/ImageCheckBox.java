package com.belbevo.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that toggles between two images on each click. Both image resources are only set
 * once setup() has run.
 */
public class ImageCheckBox extends ImageView implements View.OnClickListener {

    public interface CheckListener {
        /**
         * when ImageCheckBox checked status changed, notify listener
         *
         * @param isChecked checked or unchecked
         */
        void onCheckedChanged(boolean isChecked);

    }

    private int checkedImageRes, uncheckedImageRes;
    private boolean checked;
    private CheckListener listener;

    public ImageCheckBox(Context context) {
        this(context, null);
    }

    public ImageCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * set the images and checked status, recommend the images with the same size
     *
     * @param checkedImgRes   checked image resources id
     * @param unCheckedImgRes unchecked image resources id
     * @param defChecked      default checked or unchecked
     * @param listener        listener will be notified when check status changed
     */
    public void setup(int checkedImgRes, int unCheckedImgRes, boolean defChecked, CheckListener listener) {
        this.checkedImageRes = checkedImgRes;
        this.uncheckedImageRes = unCheckedImgRes;
        this.checked = defChecked;
        this.listener = listener;
        // The image is set to match defChecked before clicks are enabled.
        updateImage();
        setOnClickListener(this);
    }

    /**
     * check status, more details @{@link #checked}
     *
     * @return return the checked status
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * set checked status, not notify listener
     *
     * @param checked set checked status
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    /**
     * when user check, update the checked status
     *
     * @param v
     * @see View.OnClickListener#onClick(View)
     * @see #checked
     */
    @Override
    public void onClick(View v) {
        // The state is flipped and the image refreshed before the listener runs, so the listener
        // receives the new state.
        this.checked = !checked;
        updateImage();
        // Read once into a local so the null check and the call use the same listener.
        CheckListener listener = this.listener;
        if (null != listener) {
            listener.onCheckedChanged(checked);
        }
    }

    private void updateImage() {
        setImageResource(checked ? checkedImageRes : uncheckedImageRes);
    }
}
