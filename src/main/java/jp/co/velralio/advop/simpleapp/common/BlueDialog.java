/*
 * Custom dialog showing a message, an optional program icon with a name, and up to three buttons
 * placed in right, center and left slots. The set methods only store texts, listeners and order;
 * onCreate reads them to build the layout, so they must be called before the dialog is first
 * shown. Buttons with empty text are hidden, and clicks are forwarded to the matching listener
 * with the DialogInterface button constant. The Back key goes through backKeyAction, which can
 * route it to the negative listener, with a buzzer sound when it does nothing.
 */
package jp.co.velralio.advop.simpleapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.widget.NoWordWrapTextView;

public class BlueDialog extends Dialog implements DialogInterface, Animation.AnimationListener {

    private CharSequence mButtonPositiveText;
    private OnClickListener mButtonPositiveListener;
    private CharSequence mButtonNegativeText;
    private OnClickListener mButtonNegativeListener;
    private CharSequence mButtonNeutralText;
    private OnClickListener mButtonNeutralListener;
    private CharSequence mMessageText;
    private CharSequence mProgramIconText;
    private Drawable mProgramIconDrawable;
    /**
     * Button order indexed by slot: 0 right, 1 center, 2 left, so by default positive is right,
     * neutral center and negative left. Read only when more than one button has text.
     */
    private int[] mButtonPosition = {
            DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEUTRAL,
            DialogInterface.BUTTON_NEGATIVE
    };
    private Activity activity;

    public BlueDialog(Context context) {
        super(context, R.style.MyTheme_Dialog);
        // The context must be an Activity or this cast throws; the Activity is later used for the
        // application object and the string lookups in backKeyAction.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_dialog);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.program_popup_fadein);
        if (animation != null) {
            animation.setAnimationListener(this);
        }
        findViewById(android.R.id.content).startAnimation(animation);
        setupButton();
        setupMessage();
    }

    private void setupButton() {
        int[] buttonIds = {
                R.id.program_dialog_right_button,
                R.id.program_dialog_center_button,
                R.id.program_dialog_left_button
        };
        // 0 matches none of the DialogInterface button constants, so a slot left at 0 falls to the
        // last branch and is hidden.
        int[] position = {0, 0, 0};
        int dispButtonNum = 0;
        // Each branch overwrites slot 0, so with exactly one button text that button lands in the
        // right slot: only negative text gives {NEGATIVE, 0, 0}, showing negative on the right and
        // hiding center and left.
        if (!TextUtils.isEmpty(mButtonPositiveText)) {
            position[0] = DialogInterface.BUTTON_POSITIVE;
            dispButtonNum++;
        }
        if (!TextUtils.isEmpty(mButtonNegativeText)) {
            position[0] = DialogInterface.BUTTON_NEGATIVE;
            dispButtonNum++;
        }
        if (!TextUtils.isEmpty(mButtonNeutralText)) {
            position[0] = DialogInterface.BUTTON_NEUTRAL;
            dispButtonNum++;
        }

        // With two or more texts the configured order applies and a slot whose button has no text
        // is hidden; positive and negative only, in the default order, shows positive on the
        // right, hides the center and shows negative on the left.
        if (dispButtonNum > 1) {
            position = mButtonPosition;
        }

        int setPosition = 0;

        for (int viewId : buttonIds) {
            // Final copy captured by the click handler and passed as the which argument.
            final int buttonId = position[setPosition++];
            if ((buttonId == DialogInterface.BUTTON_POSITIVE) && !TextUtils.isEmpty(mButtonPositiveText)) {
                Button button = (Button) findViewById(viewId);
                button.setVisibility(View.VISIBLE);
                button.setText(mButtonPositiveText);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click only calls the listener; the dialog stays open unless the
                        // listener dismisses it.
                        if (mButtonPositiveListener != null) {
                            mButtonPositiveListener.onClick(BlueDialog.this, buttonId);
                        }
                    }
                });
            }
            else if ((buttonId == DialogInterface.BUTTON_NEGATIVE) && !TextUtils.isEmpty(mButtonNegativeText)) {
                Button button = (Button) findViewById(viewId);
                button.setVisibility(View.VISIBLE);
                button.setText(mButtonNegativeText);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mButtonNegativeListener != null) {
                            mButtonNegativeListener.onClick(BlueDialog.this, buttonId);
                        }
                    }
                });
            }
            else if ((buttonId == DialogInterface.BUTTON_NEUTRAL) && !TextUtils.isEmpty(mButtonNeutralText)) {
                Button button = (Button) findViewById(viewId);
                button.setVisibility(View.VISIBLE);
                button.setText(mButtonNeutralText);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mButtonNeutralListener != null) {
                            mButtonNeutralListener.onClick(BlueDialog.this, buttonId);
                        }
                    }
                });
            }
            else {
                Button button = (Button) findViewById(viewId);
                button.setVisibility(View.GONE);
            }
        }
    }

    private void setupMessage() {

        TextView txtMsg = (TextView) findViewById(R.id.program_dialog_guidance);
        txtMsg.setText(mMessageText);

        View progressBase = findViewById(R.id.program_dialog_program);
        // The icon and name row is shown when either an icon text or a drawable is set.
        if (TextUtils.isEmpty(mProgramIconText) && mProgramIconDrawable == null) {
            progressBase.setVisibility(View.GONE);
        }
        else {
            progressBase.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) findViewById(R.id.program_dialog_program_icon);
            NoWordWrapTextView textView = (NoWordWrapTextView) findViewById(R.id.program_dialog_program_name);
            imageView.setImageDrawable(mProgramIconDrawable);
            textView.setTextWithWrap(mProgramIconText);
        }
    }

    /**
     * Set Button position.
     *
     * @param left   the button position of left
     * @param center the button position of center
     * @param right  the button position of right
     */
    public void setButtonPosition(int left, int center, int right) {
        // Stored reversed because index 0 is the right slot; setButtonPosition(NEGATIVE, NEUTRAL,
        // POSITIVE) gives {POSITIVE, NEUTRAL, NEGATIVE}, the default. It changes the instance
        // array, so it affects only a layout built afterwards.
        mButtonPosition[0] = right;
        mButtonPosition[1] = center;
        mButtonPosition[2] = left;
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        mButtonPositiveText = text;
        mButtonPositiveListener = listener;
    }

    public void setPositiveButton(int resId, OnClickListener listener) {
        // Resource overloads resolve the text with getText and delegate to the CharSequence
        // setters.
        setPositiveButton(getContext().getResources().getText(resId), listener);
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        mButtonNegativeText = text;
        mButtonNegativeListener = listener;
    }

    public void setNegativeButton(int resId, OnClickListener listener) {
        setNegativeButton(getContext().getResources().getText(resId), listener);
    }

    public void setNeutralButton(CharSequence text, OnClickListener listener) {
        mButtonNeutralText = text;
        mButtonNeutralListener = listener;
    }

    public void setNeutralButton(int resId, OnClickListener listener) {
        setNeutralButton(getContext().getResources().getText(resId), listener);
    }

    public void setMessage(CharSequence text) {
        mMessageText = text;
    }

    public void setMessage(int resId) {
        setMessage(getContext().getResources().getText(resId));
    }

    public void setProgramIcon(CharSequence text, Drawable drawable) {
        mProgramIconText = text;
        mProgramIconDrawable = drawable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling is never called, so Back never cancels the dialog; when
        // backKeyAction does nothing, ScanBuzzer.play(1) sounds instead.
        boolean executed = backKeyAction();
        if (!executed) {
            ScanBuzzer.play(1);
        }
    }

    public boolean backKeyAction() {
        boolean executed = false;

        SystemDataHolder systemDataHolder = ((ScanApplication) activity.getApplication()).getSystemDataHolder();
        // When the system data holder disables the back key, false is returned at once and the
        // caller sounds the buzzer.
        executed = systemDataHolder.getEnableBackKey();
        if (!executed) {
            return executed;
        }
        executed = false;
        // For these messages the back key acts as the negative button
        if (mMessageText != null && (mMessageText.equals(activity.getString(R.string.txid_cmn_d_delet_the_chosen_program_from_program_list))
                                     || mMessageText.equals(activity.getString(R.string.txid_cmn_d_overwrite_the_existing_program))
                                     || mMessageText.equals(activity.getString(R.string.txid_cmn_d_address_release))
            )) {
            // Without a negative listener the result stays false, so even a matching message only
            // produces the buzzer.
            if (mButtonNegativeListener != null) {
                mButtonNegativeListener.onClick(BlueDialog.this, DialogInterface.BUTTON_NEGATIVE);
                executed = true;
            }
        }
        return executed;
    }
}
