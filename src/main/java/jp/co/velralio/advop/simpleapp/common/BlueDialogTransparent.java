/*
 * Variant of the blue dialog that makes the program_dialog_back image background transparent after
 * the base layout is built, and calls ScanBuzzer.play(1) on each show before displaying.
 */
package jp.co.velralio.advop.simpleapp.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;

/**
 * Transparent dialog.
 */
public class BlueDialogTransparent extends BlueDialog {

    /**
     * Transparent dialog.
     *
     * @param context the context
     */
    public BlueDialogTransparent(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView iv = (ImageView) findViewById(R.id.program_dialog_back);
        // Skipped when the inflated layout has no such view.
        if (iv != null) {
            iv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }

    @Override
    public void show() {
        ScanBuzzer.play(1);
        super.show();
    }
}
