/*
 * Holds a native address as an opaque long handle with no other state; only subclasses and package
 * code can build one or read the address back through getCPtr.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_f_p_pjsip_transport_p_pjsip_tx_data_p_q_const__pj_sockaddr_t_int_p_void_pjsip_transport_callback__int {
  private long swigCPtr;

  /**
   * The boolean flag is ignored; the address is stored exactly as given, with no check for zero.
   */
  protected SWIGTYPE_p_f_p_pjsip_transport_p_pjsip_tx_data_p_q_const__pj_sockaddr_t_int_p_void_pjsip_transport_callback__int(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_p_pjsip_transport_p_pjsip_tx_data_p_q_const__pj_sockaddr_t_int_p_void_pjsip_transport_callback__int() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_p_pjsip_transport_p_pjsip_tx_data_p_q_const__pj_sockaddr_t_int_p_void_pjsip_transport_callback__int obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
