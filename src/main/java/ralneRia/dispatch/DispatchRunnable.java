/*
 * Packs one of four deferred calls into a single Runnable. Each constructor stores a kind code and
 * three operands in the public final fields. run() casts the operands back to the types that
 * constructor took and calls the matching method. The codes are 0 for RusFetcher.fetchConfig, 1
 * for ChattyEventTracker.c, 2 for ThemeCardService.loadResPackage and 3 for
 * BaseContentProviderModel.onQueryFinished.
 */
package ralneRia.dispatch;

import android.content.Context;
import android.database.Cursor;

import com.oplus.apm.config.ConfigChangeCallback;
import com.oplus.apm.config.impl.RusFetcher;
import com.oplus.statistics.data.CommonBean;
import com.oplus.statistics.strategy.ChattyEventTracker;
import com.oplus.uiengine.res.ResPackage;
import com.renrenix.engine.enginemanager.EngineManager;
import com.renrenix.engine.model.BaseContentProviderModel;
import com.renrenix.engine.model.ContentProviderInfo;

import ralneRia.lockscreen.ThemeCardService;

public final class DispatchRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public final Object payload;
  public final Object extra;

  public DispatchRunnable(RusFetcher target, Context payload, ConfigChangeCallback extra) {
    this.kind = 0;
    this.target = target;
    this.payload = payload;
    this.extra = extra;
  }

  public DispatchRunnable(ChattyEventTracker target, Context payload, CommonBean extra) {
    this.kind = 1;
    this.target = target;
    this.payload = payload;
    this.extra = extra;
  }

  /**
   * Kind 3 has no case label in run(); it is served by the default branch.
   */
  public DispatchRunnable(BaseContentProviderModel target, Cursor payload, ContentProviderInfo extra) {
    this.kind = 3;
    this.target = target;
    this.payload = payload;
    this.extra = extra;
  }

  public DispatchRunnable(ThemeCardService target, EngineManager payload, ResPackage extra) {
    this.kind = 2;
    this.target = target;
    this.payload = payload;
    this.extra = extra;
  }

  @Override
  public final void run() {
    // The casts are valid only because each constructor pairs its kind with its own parameter
    // types; a new constructor must use a fresh kind and a matching case.
    switch (this.kind) {
      case 0:
        ((RusFetcher) this.target).fetchConfig((Context) this.payload, (ConfigChangeCallback) this.extra);
        return;
      case 1:
        ChattyEventTracker.c((ChattyEventTracker) this.target, (Context) this.payload, (CommonBean) this.extra);
        return;
      case 2:
        ThemeCardService.loadResPackage((ThemeCardService) this.target, (EngineManager) this.payload, (ResPackage) this.extra);
        return;
      // Every kind other than 0, 1 and 2 ends up here, so a wrong kind fails with a
      // ClassCastException rather than being skipped.
      default:
        BaseContentProviderModel.onQueryFinished((BaseContentProviderModel) this.target, (Cursor) this.payload, (ContentProviderInfo) this.extra);
        return;
    }
  }
}
