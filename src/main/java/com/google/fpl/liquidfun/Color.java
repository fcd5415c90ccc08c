/*
 * Java proxy for a native liquidfun colour object, reached through liquidfunJNI with the stored
 * native pointer on every call. The public constructors allocate a native object and own it.
 * delete frees it only while owned and then zeroes the pointer, and finalize calls delete as a
 * last resort. swigRelease hands ownership to the caller: it returns the pointer and clears the
 * flag before delete, so delete zeroes the pointer without freeing.
 */
package com.google.fpl.liquidfun;

public class Color {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Color(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Color obj) {
    // A null proxy maps to a 0 pointer for passing to native calls.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(Color obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        liquidfunJNI.delete_Color(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public float getB() {
    return liquidfunJNI.Color_b_get(swigCPtr, this);
  }

  public float getG() {
    return liquidfunJNI.Color_g_get(swigCPtr, this);
  }

  public float getR() {
    return liquidfunJNI.Color_r_get(swigCPtr, this);
  }

  public void set(float r, float g, float b) {
    liquidfunJNI.Color_set(swigCPtr, this, r, g, b);
  }

  public void setB(float value) {
    liquidfunJNI.Color_b_set(swigCPtr, this, value);
  }

  public void setG(float value) {
    liquidfunJNI.Color_g_set(swigCPtr, this, value);
  }

  public void setR(float value) {
    liquidfunJNI.Color_r_set(swigCPtr, this, value);
  }

  public Color() {
    this(liquidfunJNI.new_Color__SWIG_0(), true);
  }

  public Color(float r, float g, float b) {
    this(liquidfunJNI.new_Color__SWIG_1(r, g, b), true);
  }

}
