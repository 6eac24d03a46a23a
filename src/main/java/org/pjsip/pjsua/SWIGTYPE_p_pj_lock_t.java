/*
 * Stores one native address as a long; getCPtr reads it back, treating null as zero.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pj_lock_t {
  private long swigCPtr;

  protected SWIGTYPE_p_pj_lock_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pj_lock_t() {
    swigCPtr = 0;
  }

  /**
   * A null wrapper and a wrapper built with no arguments both give zero here.
   */
  protected static long getCPtr(SWIGTYPE_p_pj_lock_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
