/*
 * Runs one named external command, read from XML attributes, when its condition is nonzero, either
 * at once or later on the main handler. parseAttributes builds the condition, delay, string and
 * delay-condition expressions. execute refreshes them and picks the timing. commandTask dispatches
 * on the command name, and postCommand cancels a pending delayed run.
 */
package com.belnevio.engine.lk_command;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.MultipleExecutor;
import ralneRia.dialog.DialogController;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;
import ralneRia.element.Marker;

public class ExternCommand extends BaseCommand
{
    private String command;


    /**
     * This is the delay handed to the main handler. A non-empty numPara attribute replaces the
     * delay attribute's expression.
     */
    private ExpressionValue delayValue;
    private String strParam;
    private StringExpression strExpr;

    private ThemeEngine themeEngine;

    public ExternCommand(ThemeEngine c) {
        super(c);
        themeEngine = c;
    }

    /**
     * The destroyed flag is checked first because the task may run well after execute posted it.
     * Flashlight names match case-insensitively, the others exactly, and any unmatched name goes
     * to the host's doExtraCommand.
     */
    private Runnable commandTask = new Runnable() {

        @Override
        public void run() {
            if(themeEngine.destroyed) return;

            // When unlocking is blocked, the unlock case is skipped and the name falls through the
            // later branches to doExtraCommand.
            if ("unlock".equals(command) && !themeEngine.isUnlockBlocked()) {
                themeEngine.setUnlockDelay(50L);
                themeEngine.onPause();
                themeEngine.host.unlock();
                String intentAction = strExpr.getValue();
                // An intent is launched only when both the evaluated strPara value and the raw
                // attribute are non-empty.
                if (!TextUtils.isEmpty(intentAction)) {
                    if (!TextUtils.isEmpty(strParam))
                        launchIntent(intentAction);
                }
            } else if ("update_WeatherData".equals(command)) {
                themeEngine.host.updateWeatherData();
            } else if ("closeScreen".equals(command)) {
                Marker dialogManager = themeEngine.host.getDialogManager();
                themeEngine.log("ExternCommand", "runCommand COMMAND_CLOSE_SCREEN dialogManager=" + dialogManager + " destroyed=" + themeEngine.destroyed);
                if( dialogManager != null )
                     ((DialogController)dialogManager).closeDialog();
            } else if ("openFlashlight".equalsIgnoreCase(command)) {
                CameraManager cameraManager = (CameraManager) themeEngine.context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    // setTorchMode can throw, so failures are logged and not propagated.
                    cameraManager.setTorchMode("0", true);
                } catch (Exception e) {
                    ErrorLog.logError(e, TextBuilder.start("runCommand COMMAND_OPEN_FLASHLIGHT failed! "), "Engine", "ExternCommand");
                }
            } else if ("closeFlashlight".equalsIgnoreCase(command)) {
                CameraManager cameraManager = (CameraManager) themeEngine.context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    cameraManager.setTorchMode("0", false);
                } catch (Exception e) {
                    ErrorLog.logError(e, TextBuilder.start("runCommand COMMAND_CLOSE_FLASHLIGHT failed! "), "Engine", "ExternCommand");
                }
            } else
                themeEngine.host.doExtraCommand(command);
        }

    };

    @Override
    public void postCommand() {
        // Cancels a run still waiting on the main handler, so the command does not fire after it
        // is withdrawn.
        MultipleExecutor.removeFromMainHandler(commandTask);
    }

    @Override
    protected boolean parseAttributes(XmlPullParser parser, String endTag) throws Throwable
    {
        this.tag = parser.getAttributeValue(null, "tag");
        this.command = parser.getAttributeValue(null, "command");

        String cond = parser.getAttributeValue(null, "condition");
        this.conditionExpr = new ExpressionValue(themeEngine, null, cond, 1.0f, null, false);

        String delay = parser.getAttributeValue(null, "delay");
        delayValue = new ExpressionValue(themeEngine, null, delay, 0.0f, null, false);

        String numPara = parser.getAttributeValue(null, "numPara");
        // numPara overrides delay. With delay="500" and numPara="0", the delay used is 0 and the
        // command runs at once.
        if (!TextUtils.isEmpty(numPara))
            delayValue = new ExpressionValue(themeEngine, null, numPara, 0.0f, null, false);

        strParam = parser.getAttributeValue(null, "strPara");
        strExpr = new StringExpression(themeEngine, strParam, null);

        String delayCond = parser.getAttributeValue(null, "delayCondition");
        this.delayConditionExpr = new ExpressionValue(themeEngine, null, delayCond, 1.0f, null, false);

        return true;
    }

    @Override
    public void execute() {
        // Each expression is re-evaluated against current variables before it is read, so the
        // values reflect the moment of execution.
        conditionExpr.onVariableChange(null, null);
        delayValue.onVariableChange(null, null);
        strExpr.refresh();

        this.delay = (int )delayValue.getFloatValue();

        if( conditionExpr.getFloatValue() != 0 )
        {
            // Posting needs the delay condition to equal exactly 1 and a nonzero delay. For
            // example, delayCondition 1 with delay 300 posts the task, while delayCondition 2 with
            // the same delay runs it immediately.
            if( delayConditionExpr.getFloatValue()==1 && this.delay != 0 )
                MultipleExecutor.postToMainDelayedOrRun(commandTask, this.delay);
            else
                commandTask.run();
        }
    }

    private void launchIntent(String action) {
        Intent intent = new Intent(action);
        intent.setFlags(872415232);
        // A negative delay adds the no-animation flag and resets the field to 0.
        if (delay < 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            delay = 0;
        }
        themeEngine.host.startActivity(intent);
    }

    /**
     * This is an exact, case-sensitive comparison with the unlock name.
     */
    public boolean isUnlockCommand() {
        return command.equals("unlock");
    }
}
