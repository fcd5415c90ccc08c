/*
 * Shows a dialog for a manifest path when the command's optional condition holds, either
 * immediately or after a delay on the main handler. The constructor registers the instance as an
 * animatable, so the engine's pause and destroy callbacks cancel any pending delayed show, as
 * postCommand does.
 */
package com.belnevio.engine.lk_command;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.MultipleExecutor;
import ralneRia.dialog.DialogController;
import ralneRia.expression.ExpressionValue;
import ralneRia.element.Animatable;
import ralneRia.element.Marker;
import ralneRia.util.TextBuilder;

public class FullScreenCommand extends BaseCommand implements Animatable {

    private String path;
    private final ThemeEngine themeEngine;
    protected ExpressionValue delayExpr;

    public FullScreenCommand(ThemeEngine c) {
        super(c);
        themeEngine = c;
        c.addAnimatable( this );
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            runCommandInner(FullScreenCommand.this);
        }
    };

    /**
     * Runs only while the engine is alive and resumed; otherwise the show is dropped and not
     * retried. The path is logged before the dialog manager is asked to show it.
     */
    private static void runCommandInner(FullScreenCommand fullScreen) {
        ThemeEngine themeEngine = fullScreen.themeEngine;
        if( themeEngine.destroyed || !themeEngine.isResume() ) return;

        ScriptContext scriptContext = fullScreen.engine;
        String tag = "FullScreenCommand";
        StringBuilder msg = TextBuilder.start("runCommandInner path=");
        msg.append(fullScreen.path);

        scriptContext.getTracker().logInfo( tag, msg.toString());

        Marker dialogManager = fullScreen.engine.getControl().getDialogManager();
        if(  dialogManager != null ) {
           final String path = fullScreen.path;
           ((DialogController)dialogManager).showDialog(path);
        }
    }

    @Override
    public void postCommand() {
        MultipleExecutor.removeFromMainHandler(refreshTask);
    }

    @Override
    protected boolean parseAttributes(XmlPullParser parser, String endTag) throws Throwable {
        this.path = parser.getAttributeValue(null, "path");
        // A missing or empty path attribute falls back to the default manifest name.
        if (TextUtils.isEmpty(path))
            path = "fullscreen_manifest.xml";

        String cond = parser.getAttributeValue(null, "condition");
        // Without a condition attribute, conditionExpr stays null, which execute treats as always
        // true.
        if( cond != null )
        conditionExpr = new ExpressionValue(this.engine, null, cond, 1.0f, null, false);

        String delayCond = parser.getAttributeValue(null, "delayCondition");
        this.delayConditionExpr = new ExpressionValue(this.engine, null, delayCond, 1.0f, null, false);

        String delay = parser.getAttributeValue(null, "delay");
        delayExpr = new ExpressionValue(this.engine, null, delay, 0.0f, null, false);

        return true;
    }
    @Override
    public void onDestroy() {
        MultipleExecutor.removeFromMainHandler(refreshTask);
    }

    @Override
    public void onPause()
    {
        // Pausing cancels a pending delayed show, so it does not appear after resume unless
        // execute runs again.
        MultipleExecutor.removeFromMainHandler(refreshTask);
    }

    @Override
    public void execute() {
        if( conditionExpr != null )
        conditionExpr.onVariableChange(null, null);
        // The condition must be strictly positive; 0 or a negative value skips the command.
        if( conditionExpr != null && !(conditionExpr.getFloatValue() > 0) )
            return;
        long delay = 0;
        // The float is truncated toward zero, so 250.9 becomes 250 and 0.5 becomes 0, which runs
        // the task at once.
        if( delayExpr!=null )
        delay = (long )delayExpr.getFloatValue();
        // delayCondition==null is valid, means no delay condition
        if( delay > 0 && (delayConditionExpr == null || delayConditionExpr.getFloatValue() > 0) )
            MultipleExecutor.postToMainDelayedOrRun(refreshTask, delay);
        else
            refreshTask.run();
    }
}
