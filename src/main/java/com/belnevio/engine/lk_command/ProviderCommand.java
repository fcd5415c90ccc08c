/*
 * Invokes a content provider method described by an element's attributes, on the calling thread or
 * on the worker handler. parseAttributes validates and stores the target (authority or uri),
 * action, method, an inThread flag, an extras Bundle and an optional condition. execute refreshes
 * the condition and, when it is positive, runs runProviderCommand. Any exception from the provider
 * call is caught, logged and sent as a theme error event instead of propagating.
 */
package com.belnevio.engine.lk_command;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.Tracker;
import ralneRia.expression.ExpressionValue;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;
import ralneRia.util.TextBuilder;
import ralneRia.logging.ErrorLog;

public class ProviderCommand extends BaseCommand {
    private Bundle extras;
    private String action = null;
    private String method = null;
    private String uri = null;
    private String authority = null;
    private boolean inThread = false;

    public ProviderCommand(ScriptContext scriptContext) {
        super(scriptContext);
    }

    /**
     * Only the action "call" reaches the resolver; any other action only produces the debug log.
     * When both are set, authority wins over uri.
     */
    private void runProviderCommand() {
        this.engine.getTracker().logDebug("ProviderCommand", TextBuilder.begin("runCommandInner uri=").append(this.uri).append(", authority=").append(this.authority).append(", action=").append(this.action).append(", method=").append(this.method).toString());
        try {
            ContentResolver contentResolver = this.engine.getContext().getContentResolver();
            if ("call".equals(this.action)) {
                String authority = this.authority;
                if (authority != null) {
                    contentResolver.call(authority, this.method, null, this.extras);
                } else {
                    String uri = this.uri;
                    if (uri != null) {
                        contentResolver.call(Uri.parse(uri), this.method, null, this.extras);
                    }
                }
            }
        } catch (Exception e) {
            // The message is logged as a warning, then reported with the full target description
            // so the failing element can be identified.
            this.engine.getTracker().logWarn("ProviderCommand", TextBuilder.begin("runCommandInner error! e=").append(e.getMessage()).toString());
            ThemeError themeError = new ThemeError(ErrorType.INTERACT, ErrorLevel.NORMAL);
            themeError.setMessage("command_failed");
            themeError.setDetail("ProviderCommand run failed! uri=" + this.uri + ", authority=" + this.authority + ", action=" + this.action + ", method=" + this.method + ", e=" + e.getMessage());
            StatisticsUtils.sendThemeErrEvent(this.engine.getTracker(), themeError);
        }
    }

    @Override
    protected boolean parseAttributes(XmlPullParser xmlPullParser, String endTag) throws Throwable {
        this.uri = xmlPullParser.getAttributeValue(null, "uri");
        String authority = xmlPullParser.getAttributeValue(null, "authority");
        this.authority = authority;
        // At least one of uri or authority must be present, or the element is rejected.
        if (this.uri == null && authority == null) {
            this.engine.getTracker().logInfo("ProviderCommand", "parseElement uri and authority are null!");
            return false;
        }
        String action = xmlPullParser.getAttributeValue(null, "action");
        this.action = action;
        if (action == null) {
            this.engine.getTracker().logInfo("ProviderCommand", "parseElement action is null!");
            return false;
        }
        String method = xmlPullParser.getAttributeValue(null, "method");
        this.method = method;
        // method is mandatory only for the "call" action; other actions may omit it.
        if (method == null && "call".equals(action)) {
            this.engine.getTracker().logInfo("ProviderCommand", "parseElement method is null!");
            return false;
        }
        String inThreadValue = xmlPullParser.getAttributeValue(null, "inThread");
        if (inThreadValue != null) {
            // inThread is evaluated once at parse time; any positive value routes every later
            // execution to the worker handler.
            this.inThread = ExpressionValue.evaluateDouble(this.engine.getVariableManager(), inThreadValue, 0.0d) > 0.0d;
        }
        // extras are written as "key=value and key=value"
        String extrasValue = xmlPullParser.getAttributeValue(null, "extras");
        if (extrasValue != null) {
            try {
                this.extras = new Bundle();
                // Example: "a=1 and b=2" stores a→"1" and b→"2". A pair such as "c=x=y" splits
                // into three parts and is dropped, as is a pair with no "=". Values are stored as
                // plain strings and are not evaluated.
                String[] split = extrasValue.split(" and ");
                if (split != null) {
                    for (String pair : split) {
                        String[] keyValue = pair.split("=");
                        if (keyValue != null && keyValue.length == 2) {
                            this.extras.putString(keyValue[0], keyValue[1]);
                        }
                    }
                }
            } catch (Exception e) {
                Tracker tracker = this.engine.getTracker();
                ErrorLog.logError(e, TextBuilder.begin("parseElement extras parse error! e="), "Engine", "ProviderCommand");
                // Any failure discards the whole bundle, so the call then passes null extras.
                this.extras = null;
            }
        }
        String condition = xmlPullParser.getAttributeValue(null, "condition");
        if (condition != null) {
            // The condition is kept as an ExpressionValue with a default of 1.0, so execute can
            // refresh and re-read it on every run.
            this.conditionExpr = new ExpressionValue(this.engine, null, condition, 1.0f, null, false);
        }
        return true;
    }

    @Override
    public void execute() {
        if (this.conditionExpr != null) {
            // onVariableChange forces re-evaluation, so the check sees current variable values.
            this.conditionExpr.onVariableChange(null, null);
        }
        if (this.conditionExpr == null || this.conditionExpr.getFloatValue() > 0.0f) {
            if (this.inThread) {
                // A queued worker run reads the fields when it executes, not when it was queued.
                MultipleExecutor.postOnWorkerHandler(new Runnable() {
                    @Override
                    public void run() {
                        ProviderCommand.this.runProviderCommand();
                    }
                });
            } else {
                runProviderCommand();
            }
        }
    }
}
