/*
 * Holds a native address as a long; getCPtr returns it and returns zero for a null wrapper.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsip_transport_dir {
  private long swigCPtr;

  protected SWIGTYPE_p_pjsip_transport_dir(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  /**
   * Sets the address to zero, which getCPtr also returns for null.
   */
  protected SWIGTYPE_p_pjsip_transport_dir() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjsip_transport_dir obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
