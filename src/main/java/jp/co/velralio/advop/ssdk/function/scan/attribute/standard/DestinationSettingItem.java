package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

/*
 * Instance of this class should be Read-Only
 * @see ScanJobAttribute ScanJobAttribute
 */

public interface DestinationSettingItem {

    /**
     * Returns the value this setting item holds; the concrete type depends on the implementing
     * class.
     */
    Object getValue();
}
