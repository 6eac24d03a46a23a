/*
 * Wraps one native address in a long field with no other state; getCPtr reads it back, giving zero
 * for null.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsip_transport_key {
  private long swigCPtr;

  /**
   * The boolean argument is unused; only cPtr is kept.
   */
  protected SWIGTYPE_p_pjsip_transport_key(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjsip_transport_key() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjsip_transport_key obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
