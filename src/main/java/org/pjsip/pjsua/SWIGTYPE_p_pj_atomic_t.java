/*
 * Opaque handle around a native address; getCPtr returns that address, or zero when passed null.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pj_atomic_t {
  private long swigCPtr;

  /**
   * The second argument has no effect on the stored address.
   */
  protected SWIGTYPE_p_pj_atomic_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pj_atomic_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pj_atomic_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
