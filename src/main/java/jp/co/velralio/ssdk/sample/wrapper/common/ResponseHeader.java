package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * RESTful Webサービスのレスポンスヘッダー
 */
public final class ResponseHeader {

    /**
     * レスポンスヘッダーのキー(X-SmartSDK-Version)
     */
    public static final String KEY_X_SMARTSDK_VER = "X-SmartSDK-Version";

    /**
     * 各リクエストのレスポンスヘッダーの値(x-smartsdk-version)(2.12)
     */
    public static final String VALUE_X_SMARTSDK_VER_V212 = "2.12";

}
