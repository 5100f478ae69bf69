/*
 * Wrapper that holds a native pjmedia_vid_stream_info pointer as a long; getCPtr returns 0 for a
 * null wrapper.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjmedia_vid_stream_info {
  private long swigCPtr;

  protected SWIGTYPE_p_pjmedia_vid_stream_info() {
    swigCPtr=0;
  }

  protected SWIGTYPE_p_pjmedia_vid_stream_info(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_pjmedia_vid_stream_info obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
