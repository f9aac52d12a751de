/*
 * Dialog for choosing a whole-number speed multiplier with a seek bar and minus and plus buttons.
 * initDialog restores the last saved value from MMKV. Confirm reports the current value to the
 * callback, saves it and closes the dialog through DialogManager, and reset does the same with 1.
 * Dragging or stepping below seekbarMin resets the value to 1, and stepping up stops at the bar's
 * maximum.
 */
package com.dranolix.webshell.speed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranolix.gamesdk.utils.MMKVUtils;

public class SpeedDialog extends BaseNothingDialog implements View.OnClickListener {

    private TextView mSpeedTv;
    private ImageView mSubtractIv;
    private ImageView mAddIv;
    private SeekBar mSeekBar;
    private TextView mConfirmTv;
    private TextView mResetTv;
    /**
     * The value the label shows as "x<n>" and the one confirm reports and saves; it starts at 1.
     */
    private int mSpeedValues = 1;
    private double seekbarMin, seekbarMax;
    private ActionCallBack mActionCallBack;

    public SpeedDialog(Context context, double seekbarMin, double seekbarMax, ActionCallBack actionCallBack) {
        super(context);
        mContext = context;
        // Unlike the base default, back can dismiss this dialog; touches outside still do not, as
        // the base set.
        setCancelable(true);
        this.seekbarMin = seekbarMin;
        this.seekbarMax = seekbarMax;
        this.mActionCallBack = actionCallBack;
    }

    @Override
    public View getContentView() {
        int layoutId = mContext.getResources().getIdentifier("ouni_dialog_speed", "layout", getContext().getPackageName());
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    @Override
    public void initDialog() {
        // Views and listeners come first, and the restore then uses setProgress, which the
        // listener ignores because it is not from the user; a positive seekbarMax is truncated
        // into the bar's maximum, so 10.7 gives 10, and otherwise the layout's maximum stays.
        initView();
        initListener();
        //根据接口设置
        if (seekbarMax > 0)
            mSeekBar.setMax((int) seekbarMax);
        //获取保存的
        int progress = MMKVUtils.getInstance().decodeInt(H5Contants.STRING_SPEED_DATA);
        Log.i("TAG", "保存的progress: " + progress);
        // A saved value of at least 1 sets the label, the value and the bar, so 3 shows "x3";
        // anything lower starts the bar at 1 and leaves the label as the layout has it.
        if (progress >= 1) {
            mSpeedTv.setText("x" + progress);
            mSpeedValues = progress;
            mSeekBar.setProgress(progress);
        } else {
            mSeekBar.setProgress(1);
        }
    }

    private void initView() {
        mSpeedTv = findViewById(mContext.getResources().getIdentifier("ouni_speed_dialog_txt_tv", "id", getContext().getPackageName()));
        mSubtractIv = findViewById(mContext.getResources().getIdentifier("ouni_speed_dialog_subtract_iv", "id", getContext().getPackageName()));
        mAddIv = findViewById(mContext.getResources().getIdentifier("ouni_speed_dialog_add_iv", "id", getContext().getPackageName()));
        mSeekBar = findViewById(mContext.getResources().getIdentifier("ouni_speed_dialog_seekbar", "id", getContext().getPackageName()));
        mConfirmTv = findViewById(mContext.getResources().getIdentifier("ouni_speed_confirm_tv", "id", getContext().getPackageName()));
        mResetTv = findViewById(mContext.getResources().getIdentifier("ouni_speed_reset_tv", "id", getContext().getPackageName()));
    }

    private void initListener() {
        mSubtractIv.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
        mResetTv.setOnClickListener(this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count; the setProgress calls in this class arrive with fromUser
                // false, so snapping to 1 does not loop back here.
                if (fromUser) {
                    Log.i("TAG", "滑动 progress:" + progress);
                    //判断是否小于最小的配置值
                    if (progress >= seekbarMin) {
                        mSpeedValues = progress;
                    } else {
                        mSpeedValues = 1;
                        mSeekBar.setProgress(1);
                    }
                    mSpeedTv.setText("x" + mSpeedValues);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id, so each of the four controls needs a distinct id in the layout.
        int id = view.getId();
        // 减速
        if (id == mSubtractIv.getId()) {
            mSpeedValues--;
            // Going below seekbarMin resets to 1, as dragging does. With a minimum of 1.0, stepping
            // down from 2 gives 1.
            if (mSpeedValues < seekbarMin) {//就1、无法减
                mSpeedValues = 1;
            }
            mSpeedTv.setText("x" + mSpeedValues);
            mSeekBar.setProgress(mSpeedValues);
            Log.i("TAG", "减速 progress:" + mSpeedValues + "%");
        } else if (id == mAddIv.getId()) {
            mSpeedValues++;
            // Going past the seek bar's maximum (seekbarMax, or the bar's own when none is
            // configured) keeps the value there. With a maximum of 10, stepping up from 10 gives 10.
            if (mSpeedValues > mSeekBar.getMax()) {
                mSpeedValues = mSeekBar.getMax();//最大值、无法加
            }

            mSpeedTv.setText("x" + mSpeedValues);
            mSeekBar.setProgress(mSpeedValues);
            Log.i("TAG", "加速 progress: " + mSpeedValues + "%");
        } else if (id == mConfirmTv.getId()) {
            // The callback gets the value widened to double before it is saved and the dialog
            // closed.
            if (mActionCallBack != null)
                mActionCallBack.onActionResult(mSpeedValues);
            MMKVUtils.getInstance().encode(H5Contants.STRING_SPEED_DATA, mSpeedValues);
            DialogManager.getInstance().closeSpeedDialog();
        } else if (id == mResetTv.getId()) {
            // Reset reports 1 and saves 1 as the next starting value.
            if (mActionCallBack != null)
                mActionCallBack.onActionResult(1);
            mSpeedValues = 1;
            MMKVUtils.getInstance().encode(H5Contants.STRING_SPEED_DATA, mSpeedValues);
            DialogManager.getInstance().closeSpeedDialog();
        }
    }
}
