package jp.co.velralio.advop.simpleapp.common;

import android.content.Context;
import android.os.Bundle;

import jp.co.velralio.advop.scanner.R;

/**
 * <pre>
 * The EventBlueDialog defines the contents of a EventBlueDialog class
 * corresponding to the message ID.
 * </pre>
 */
public class EventBlueDialog extends BlueDialog {
    private String mMessageId = null;

    /**
     * Instantiates a new event blue dialog.
     *
     * @param context the context
     */
    public EventBlueDialog(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see jp.co.velralio.advop.simpleapp.common.BlueDialog#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the contents of the dialog.
     *
     * @param messageId the message id
     */
    public void setBlueDialogContents(String messageId) {
        // The id is stored even when it matches no known message, so getMessageId() still returns
        // it.
        mMessageId = messageId;

        // Only this one id sets a message; for any other the message is left as before.
        if ("msg_scn_org_remove".equals(messageId)) {
            // Must be called before onCreate() for the text to appear.
            setMessage(getContext().getString(R.string.txid_scan_d_org_remove));
        }
    }

    /**
     * Gets the message id.
     *
     * @return the message id
     */
    public String getMessageId() {
        return mMessageId;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
