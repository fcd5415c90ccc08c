/*
 * An intent command built from a URI plus an optional action and category. configureIntent
 * replaces the two condition expressions, the intent and market each time it runs. updateUri
 * rebuilds only when the URI text differs from the last one.
 */
package com.belnevio.engine.entrance;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belnevio.engine.lk_command.IntentCommand;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;

class UriIntentCommand extends IntentCommand {
    private String currentUri;

    public UriIntentCommand(ThemeEngine engine) {
        super(engine);
    }

    public void configureIntent(String uri, String action, String category) {
        this.conditionExpr = new ExpressionValue(this.engine, null, null, 1.0f, null, false);
        this.delayConditionExpr = new ExpressionValue(this.engine, null, null, 1.0f, null, false);
        this.intent = new Intent();
        // Empty or null action, category and URI are left off the intent; only this flag is always
        // set.
        this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(action)) {
            this.intent.setAction(action);
        }
        if (!TextUtils.isEmpty(category)) {
            this.intent.addCategory(category);
        }
        if (!TextUtils.isEmpty(uri)) {
            this.intent.setData(Uri.parse(uri));
        }
        this.market = new ExpressionValue(this.engine, null, null, 0.0f, null, false);
    }

    public void updateUri(String uri) {
        // TextUtils.equals treats two nulls as equal, so updateUri(null) on a fresh command
        // returns without ever building an intent.
        if (TextUtils.equals(this.currentUri, uri)) {
            return;
        }
        this.currentUri = uri;
        // configureIntent creates a new Intent, so flags added to the previous one do not carry
        // over.
        configureIntent(uri, null, null);
    }
}
