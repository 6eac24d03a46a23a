/*
 * Keeps a native address in one long field, set at construction and read only through the static
 * getCPtr.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_p_pjsip_contact_hdr {
  private long swigCPtr;

  protected SWIGTYPE_p_p_pjsip_contact_hdr(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  /**
   * Yields the zero address, the same value getCPtr reports for a null reference.
   */
  protected SWIGTYPE_p_p_pjsip_contact_hdr() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_pjsip_contact_hdr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
