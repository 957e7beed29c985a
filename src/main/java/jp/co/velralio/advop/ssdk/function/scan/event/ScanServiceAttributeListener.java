/*
 * Callback contract through which scan service attribute changes arrive as
 * ScanServiceAttributeEvent objects.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

public interface ScanServiceAttributeListener {

    public void attributeUpdate(ScanServiceAttributeEvent attrEvent);

}
