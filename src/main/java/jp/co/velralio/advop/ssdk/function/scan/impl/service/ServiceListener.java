/*
 * Callback contract that hands an implementer the application's scan service attribute set.
 */
package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;

public interface ServiceListener {

    /**
     * アプリが持つ属性情報を渡す。
     *
     * @param scanServiceAttribute アプリの属性情報
     */
    void onChangeScanServiceAttributes(ScanServiceAttributeSet scanServiceAttribute);

}
