/*
 * Carries a native address as a long; the no-argument constructor leaves it zero, and getCPtr
 * exposes it.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsip_regc {
  private long swigCPtr;

  protected SWIGTYPE_p_pjsip_regc(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjsip_regc() {
    swigCPtr = 0;
  }

  /**
   * The null check lets callers pass an absent handle and get zero.
   */
  protected static long getCPtr(SWIGTYPE_p_pjsip_regc obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
