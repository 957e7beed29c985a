/*
 * Event object that carries one scan job attribute set to the ScanJobListener callbacks; the set
 * is stored as given and never replaced.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;

public final class ScanJobEvent {
  private ScanJobAttributeSet mAttributeSet;

  public ScanJobEvent(ScanJobAttributeSet attrSet) {
    this.mAttributeSet = attrSet;
  }

  public ScanJobAttributeSet getAttributeSet() {
    return this.mAttributeSet;
  }
}
