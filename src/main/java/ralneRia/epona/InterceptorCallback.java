/*
 * Forwards a received response, together with the component, action, caller and original callback
 * captured at construction, to a static handler on one of two interceptor classes chosen by
 * interceptorType.
 */
package ralneRia.epona;

import com.oplus.epona.Call;
import com.oplus.epona.Response;
import com.oplus.epona.interceptor.CallComponentInterceptor;
import com.oplus.epona.interceptor.CallProviderInterceptor;

public final class InterceptorCallback implements Call.Callback {

  public final String component;
  public final String action;
  public final String caller;
  public final Call.Callback originalCallback;
  /**
   * Set once at construction; it decides which interceptor's handler gets every response this
   * callback receives.
   */
  public final int interceptorType;

  public InterceptorCallback(String component, String action, String caller, Call.Callback originalCallback, int interceptorType) {
    this.interceptorType = interceptorType;
    this.component = component;
    this.action = action;
    this.caller = caller;
    this.originalCallback = originalCallback;
  }

  @Override
  public final void onReceive(Response response) {
    // Type 0 selects the component interceptor's handler. Any other value, including negative
    // ones, falls to the provider interceptor's handler.
    switch (this.interceptorType) {
      case 0: {
        CallComponentInterceptor.a(this.component, this.action, this.caller, this.originalCallback, response);
        return;
      }
      default: {
        CallProviderInterceptor.a(this.component, this.action, this.caller, this.originalCallback, response);
        return;
      }
    }
  }
}
