/*
 * Lists the calls the address fragments make on their hosting activity: moving between steps,
 * showing and dismissing message dialogs keyed by a view, asking SkbManager to open or close, and
 * setting or reading a touch lock.
 */
package jp.co.velralio.advop.scanner.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * {@link Activity}と{@link Fragment}の相互作用を行うイベントを管理する.
 *
 */
public interface AddressOperationManagerInterface {

    /**
     * 宛先種別が選択されたことを通知します.
     */
    public void notifyChangeOfSelectedEntryType();

    /**
     * OKキーが押されたことを通知します.
     */
    public void notifyOkKeyPress();

    /**
     * Backキーが押されたことを通知します.
     */
    public void notifyBackKeyPress();

    /**
     * 「アドレスを編集」画面へ遷移します
     */
    public void notifyEditMailAddressKeyPress();

    /**
     * 削除の実行
     */
    public void notifyDelete();

    /**
     * dialogView is the key that later isPopupShowing and popupDismiss calls use to find this
     * dialog.
     */
    public PopupWindow showMessageDialog(final View dialogView, boolean isConfirmButtonExist);

    public boolean isPopupShowing();

    public void popupDismiss(View view);

    public void notifyDestChange();

    public void notifyOpenSkb(EditText editText, View targetView,Integer input_type);

    public void notifyCloseSkb();

    public boolean isOpenSkb();

    /**
     * false blocks touch handling in the host; an implementation may also release the lock on its
     * own, as AddressActivity does after a timeout.
     */
    public void setTouchable(boolean isEnable);

    public boolean isTouchable();

}
