/*
 * Wraps a native address as an opaque long handle; getCPtr hands it back, mapping a null wrapper
 * to zero.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_f_p_pjsip_transport__int {
  private long swigCPtr;

  protected SWIGTYPE_p_f_p_pjsip_transport__int(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_p_pjsip_transport__int() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_p_pjsip_transport__int obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
