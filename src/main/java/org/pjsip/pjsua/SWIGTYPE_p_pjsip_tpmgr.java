/*
 * Opaque long handle for a native address; nothing checks or frees it, and getCPtr maps null to
 * zero.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsip_tpmgr {
  private long swigCPtr;

  /**
   * Keeps cPtr unchanged; the boolean does not affect the stored value.
   */
  protected SWIGTYPE_p_pjsip_tpmgr(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjsip_tpmgr() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjsip_tpmgr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
