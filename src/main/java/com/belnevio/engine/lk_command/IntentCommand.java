/*
 * Turns an XML command description into an Android Intent and launches it when the command
 * executes. parseAttributes builds the base intent, its flags, the market settings, the condition
 * and delay expressions, and collects nested Extra tags through parseExtra. execute checks the
 * condition and then runs commandRunner, either at once or posted to the main handler after delay;
 * postCommand removes a pending post. At run time the runner routes the intent in a fixed order:
 * torch toggle, slide-activity gate, component remapping, throttle, store redirect, camera case,
 * extras, shortcut dispatch, and finally startActivity. Failures are reported to the host tracker
 * instead of being thrown.
 */
package com.belnevio.engine.lk_command;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.wrapper.os.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.ReflectUtil;
import ralneRia.compat.StatisticsUtils;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.logging.ErrorLog;
import ralneRia.rus.RusPrefs;
import ralneRia.provider.Variable;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;
import ralneRia.util.TextBuilder;
import ralneRia.util2.ColorParser;
import ralneRia.util2.IntentUtils;

public class IntentCommand
        extends BaseCommand {
    /**
     * Built by parseAttributes, then possibly replaced at run time by resolveComponentIntent or
     * given an extra by isPictorialSlideBlocked, so changes carry over to later runs of the same
     * command.
     */
    protected Intent intent;
    /**
     * Evaluated on every run; only a result of exactly 1.0 asks for a store redirect when the
     * target package is missing.
     */
    protected ExpressionValue market;
    /**
     * Appended to the store URI with every '!' replaced by '&', e.g. "!a=1!b=2" becomes
     * "&a=1&b=2".
     */
    private String marketData;
    /**
     * Filled by parseExtra in tag order; the expressions are evaluated again on every run, and
     * putExtra with a repeated name overwrites the earlier value on the shared intent.
     */
    private final List<IntentExtra> extras = new ArrayList<>();
    /**
     * Time of the last run that passed the 500 ms throttle; a run rejected by the throttle leaves
     * it unchanged.
     */
    private long lastRunTime;
    /**
     * The same instance is posted for delayed runs and removed by postCommand, so it must not be
     * replaced after a post.
     */
    private Runnable commandRunner = new Runnable() {
        @Override
        public void run() {
            try {
                host.logDebug("IntentCommand", "runCommand intent=" + intent + " data=" + intent.getDataString());
                // The torch check comes before the slide gate, component resolution and throttle,
                // so any component whose package ends with ".flashlight" only toggles the torch
                // and never starts an activity.
                if (intent != null && intent.getComponent() != null
                        && intent.getComponent().getPackageName() != null
                        && intent.getComponent().getPackageName().endsWith(".flashlight")) {
                    openFlashlight(IntentCommand.this, host.context);
                    return;
                }
                // A true result stops the run; a false result may have added an extra to the
                // intent.
                if (isPictorialSlideBlocked(IntentCommand.this)) {
                    return;
                }
                // May swap the intent for a compatible component; the following null check covers
                // a resolution that leaves no intent.
                resolveComponentIntent(IntentCommand.this);
                if (intent == null) {
                    return;
                }
                boolean themeCard = host.isThemeCard();
                if (themeCard && "oplus.widgetengine.action.edit".equals(intent.getAction())) {
                    host.logError("IntentCommand", "runCommand action is not supported in the theme card!");
                    return;
                }
                String packageName = intent.getPackage();
                // Read before the branches so the store decision uses the current expression
                // value.
                boolean useMarket = market.evaluate() == 1.0F;
                // The voice-interaction action is handled through reflection on a hidden platform
                // class and skips the throttle, so it never updates lastRunTime; if the instance
                // cannot be created nothing is launched.
                if ("android.service.voice.VoiceInteractionService".equals(intent.getAction())) {
                    Object assistUtils = ReflectUtil.newInstance2("com.android.internal.app.AssistUtils",
                            new Class[]{Context.class}, host.context);
                    if (assistUtils != null) {
                        ReflectUtil.invokeInstanceMethod(assistUtils, "launchVoiceAssistFromKeyguard");
                    }
                } else if (System.currentTimeMillis() - lastRunTime < 500L) {
                    host.logWarn("IntentCommand", "runCommand canceled! The IntentCommand runs too fast!");
                } else {
                    lastRunTime = System.currentTimeMillis();
                    // Redirects to the store only when the package is not installed and either the
                    // market expression is 1 or the package is one fixed hard-coded name.
                    if (!ColorParser.isInstalledOrEmpty(host.context, packageName) && (useMarket || "com.tencent.tmgp.sgame".equals(packageName))) {
                        String uri = "market://details?id=" + packageName;
                        if (!TextUtils.isEmpty(marketData)) {
                            uri = "market://details?id=" + packageName + marketData.replaceAll("!", "&");
                        }
                        // This local intent shadows the field, so the store redirect leaves the
                        // configured intent untouched.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                        host.logDebug("IntentCommand", "run, uri = " + uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.heytap.market");
                        host.host.startActivity(intent);
                    } else if (isDreamEditionCameraIntent()) {
                        IntentCommand.openSafeCamera(IntentCommand.this);
                    } else {
                        // Type names map to codes 0 to 5; a missing or unknown type leaves -1,
                        // which matches no case, so that extra is silently skipped.
                        if (!extras.isEmpty()) {
                            for (IntentExtra extra : extras) {
                                String typeName = extra.type != null ? extra.type : "";
                                int typeCode = -1;
                                switch (typeName) {
                                    case "stringArray":
                                        typeCode = 3;
                                        break;
                                    case "booleanArray":
                                        typeCode = 5;
                                        break;
                                    case "number":
                                        typeCode = 1;
                                        break;
                                    case "string":
                                        typeCode = 0;
                                        break;
                                    case "boolean":
                                        typeCode = 2;
                                        break;
                                    case "numberArray":
                                        typeCode = 4;
                                        break;
                                    default:
                                        break;
                                }
                                switch (typeCode) {
                                    case 0:
                                        // The string expression is evaluated against the engine
                                        // variables at run time, so the value follows current
                                        // variable state.
                                        intent.putExtra(extra.name, new StringExpression(host.variableManager, extra.expression, null).getValue());
                                        break;
                                    case 1:
                                        intent.putExtra(extra.name, ExpressionValue.evaluateNumber(host.variableManager, extra.expression, 0.0));
                                        break;
                                    case 2:
                                        // Boolean.valueOf yields true only for the text "true" in
                                        // any case; anything else, including null, gives false.
                                        intent.putExtra(extra.name, Boolean.valueOf(new StringExpression(host.variableManager, extra.expression, null).getValue()));
                                        break;
                                    case 3:
                                        // The expression is split on every comma before
                                        // evaluation, e.g. "a,b" gives two elements, so a comma
                                        // cannot appear inside one element's expression.
                                        intent.putExtra(extra.name, (String[]) Arrays.stream(extra.expression.split(",")).map(new StringExpressionFunction(IntentCommand.this, extra)).toArray(String[]::new));
                                        break;
                                    case 4:
                                        // Each comma-separated part is evaluated to a double,
                                        // giving a double[] extra.
                                        intent.putExtra(extra.name, Arrays.stream(extra.expression.split(",")).mapToDouble(new DoubleExpressionFunction(IntentCommand.this, extra)).toArray());
                                        break;
                                    case 5:
                                        // Same comma split as the other arrays; each part becomes
                                        // true only when its evaluated text parses as "true".
                                        String[] extraExpress = extra.expression.split(",");
                                        boolean[] booleanExtras = new boolean[extraExpress.length];
                                        for (int i = 0; i < extraExpress.length; i++) {
                                            booleanExtras[i] = Boolean.parseBoolean(new StringExpression(host.variableManager, extraExpress[i], null).getValue());
                                        }
                                        intent.putExtra(extra.name, booleanExtras);
                                }

                            }
                        }
                        // Two fixed target classes are first tried through a shortcut-dispatch
                        // activity; if that activity does not resolve, control falls through and
                        // the original intent is started.
                        ComponentName component = intent.getComponent();
                        if (component != null) {
                            String className = component.getClassName();
                            if ("com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI".equals(className)
                                    && IntentCommand.openWechatOfflineWallet(IntentCommand.this)) {
                                return;
                            }
                            if ("com.tencent.mm.plugin.scanner.ui.BaseScanUI".equals(className)
                                    && IntentCommand.openWechatScan(IntentCommand.this)) {
                                return;
                            }
                        }
                        host.host.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Any exception from the steps above ends here; the report records whether the
                // target package is installed.
                e.printStackTrace();
                String packageName = intent != null ? intent.getPackage() : null;
                boolean isInstalled = ColorParser.isInstalledOrEmpty(host.context, packageName);
                StatisticsUtils.sendJumpFailedEvent(host.getTracker(), intent, "IntentCommand", isInstalled, e.getMessage());
            }
        }

    };
    /**
     * Same engine as passed to the base class; host.host is the object used for every
     * startActivity call here.
     */
    final ThemeEngine host;

    public IntentCommand(ThemeEngine engine) {
        super(engine);
        this.host = engine;
    }

    /**
     * Starts the secure still-image camera action in a fixed camera package in place of the
     * configured intent.
     */
    static void openSafeCamera(IntentCommand intentCommand) {
        Objects.requireNonNull(intentCommand);
        Logger2.getInstance().debug("IntentCommand", "custom version start safe camera");
        Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage("com.oplus.camera");
        intentCommand.host.host.startActivity(intent);
    }

    /**
     * Returns true only after starting the offline-wallet shortcut; false means the shortcut
     * activity does not resolve and the caller should start the original intent.
     */
    static boolean openWechatOfflineWallet(IntentCommand intentCommand) {
        Objects.requireNonNull(intentCommand);
        Intent intent = new Intent("com.tencent.mm.ui.ShortCutDispatchAction");
        intent.setPackage("com.tencent.mm");
        intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.ShortCutDispatchActivity");
        intent.putExtra("LauncherUI.Shortcut.LaunchType", "launch_type_offline_wallet");
        boolean isRunTheme = isIntentExists(intentCommand.host.context, intent);
        intentCommand.host.logDebug("IntentCommand", "openWechatOfflineWallet isIntentExists: " + isRunTheme);
        if (isRunTheme) {
            intentCommand.host.host.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * True only when resolveActivity returns an entry whose activityInfo is set; a null result or
     * any exception gives false.
     */
    private static boolean isIntentExists(Context context, Intent intent) {
        try {
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo == null) {
                return false;
            }
            return resolveInfo.activityInfo != null;
        } catch (Exception e) {
            Logger2 logger = Logger2.getInstance();
            ErrorLog.logError(e, TextBuilder.create("isIntentExists error! "), "Engine", "IntentCommand");
            return false;
        }
    }

    /**
     * Same pattern as openWechatOfflineWallet with the scan launch type; returns false without
     * starting anything when the shortcut does not resolve.
     */
    static boolean openWechatScan(IntentCommand intentCommand) {
        Objects.requireNonNull(intentCommand);
        Intent intent = new Intent("com.tencent.mm.ui.ShortCutDispatchAction");
        intent.setPackage("com.tencent.mm");
        intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.ShortCutDispatchActivity");
        intent.putExtra("LauncherUI.Shortcut.LaunchType", "launch_type_scan_qrcode");
        boolean isRunTheme = isIntentExists(intentCommand.host.context, intent);
        intentCommand.host.logDebug("IntentCommand", "openWechatScan isIntentExists: " + isRunTheme);
        if (isRunTheme) {
            intentCommand.host.host.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Sets torch mode on camera id "0"; it turns the torch off only when the intent action equals
     * "closeFlashlight" ignoring case, and turns it on in every other case, including a null
     * intent.
     */
    static void openFlashlight(IntentCommand intentCommand, Context context) {
        CameraManager manager;
        Objects.requireNonNull(intentCommand);
        try {
            // A null context or camera manager is turned into an exception so both cases reach the
            // same error report below.
            if (context == null) {
                throw new NullPointerException("Context is null!");
            }
            manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) {
                intentCommand.host.logError("IntentCommand", "error: manager = null");
                throw new NullPointerException("camera manager is null!");
            }
            boolean openFlash = intentCommand.intent == null || !"closeFlashlight".equalsIgnoreCase(intentCommand.intent.getAction());
            manager.setTorchMode("0", openFlash);

        } catch (Exception e) {
            intentCommand.host.logError("IntentCommand", "error: " + e);
            ThemeError error = new ThemeError(ErrorType.INTERACT, ErrorLevel.NORMAL);
            error.setMessage("command_failed");
            error.setDetail("Flashlight open failed! " + e.getMessage());
            StatisticsUtils.sendThemeErrEvent(intentCommand.host.getTracker(), error);
        }
    }

    /**
     * Returns true when the run must stop. Only the slide activity of one fixed package is gated;
     * every other target, including a null intent, returns false. When the engine skips the enter
     * referer the launch is always blocked; otherwise it goes ahead with extra "enterReferer" = 14
     * only when the device is not unfolded and the pictorial jump setting is enabled.
     */
    static boolean isPictorialSlideBlocked(IntentCommand intentCommand) {
        String packageName = intentCommand.intent == null ? null
                : intentCommand.intent.getComponent() != null ? intentCommand.intent.getComponent().getPackageName()
                : intentCommand.intent.getPackage();
        if ("com.heytap.pictorial".equals(packageName)) {
            String className = null;
            if (intentCommand.intent != null && intentCommand.intent.getComponent() != null) {
                className = intentCommand.intent.getComponent().getClassName();
            }
            if ("com.heytap.pictorial.ui.slide.PictorialSlideActivity".equals(className)) {
                if (!intentCommand.host.skipsEnterReferer()) {
                    // A foldable device counts as unfolded when the system folding mode is 1
                    Context context = intentCommand.host.context;
                    boolean unfolded;
                    if (context == null) {
                        unfolded = false;
                    } else {
                        // getIdentifier returns 0 when the resource is absent, so only a positive
                        // id is read as a boolean.
                        int identifier = context.getResources()
                                .getIdentifier("config_lidControlsDisplayFold", "bool", "android");
                        Logger2.getInstance().debug("Utils", "isUnfoldState isFoldDisplay id :" + identifier);
                        boolean foldDisplay = identifier > 0 && context.getResources().getBoolean(identifier)
                                || ColorParser.isUnfoldFeatureSupported("oplus.hardware.type.fold");
                        if (foldDisplay) {
                            ContentResolver contentResolver = context.getContentResolver();
                            int foldingMode = 0;
                            try {
                                // If reading the setting fails, foldingMode stays 0 and the device
                                // is treated as folded.
                                foldingMode = Settings.Global.getInt(contentResolver, "oplus_system_folding_mode", 0);
                                Logger2.getInstance().debug("Utils", "isUnfoldState getGlobalIntValue result :" + foldingMode);
                            } catch (Exception e) {
                                Logger2.getInstance().error("Utils",
                                        TextBuilder.start("getGlobalIntValue", "oplus_system_folding_mode", ", ")
                                                .append(e.getMessage()).toString());
                            }
                            Logger2.getInstance().debug("Utils", "isUnfoldState isFoldingModeOpen currentState :" + foldingMode);
                            unfolded = foldingMode == 1;
                        } else {
                            unfolded = false;
                        }
                    }
                    Logger2.getInstance().debug("IntentCommand", "getDeviceFold state :" + unfolded);
                    // The extra is written to the field intent, so it stays on the intent for
                    // later runs.
                    if (!unfolded && ColorParser.isJumpPictorialEnabled(intentCommand.host.context)) {
                        intentCommand.intent.putExtra("enterReferer", 14);
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Remaps a component that may be missing on this device. When a stored string set exists, the
     * first entry that lists the current package and class as a pair is used: if the current
     * intent is not usable, each pair of that entry is tried in order on a clone and the first
     * usable one replaces the intent. Without a stored set, four fixed packages fall back to
     * IntentUtils.getCompatIntent when unusable.
     */
    static void resolveComponentIntent(IntentCommand intentCommand) {
        String parsedClass = null;
        String parsedPackage = intentCommand.intent == null ? null
                : intentCommand.intent.getComponent() != null ? intentCommand.intent.getComponent().getPackageName()
                : intentCommand.intent.getPackage();
        if (intentCommand.intent != null && intentCommand.intent.getComponent() != null) {
            parsedClass = intentCommand.intent.getComponent().getClassName();
        }
        Set<String> rusContent = RusPrefs.getStringSet2(intentCommand.host.context, "uiengine_rus_content_sp", "rus_content_key", null);
        intentCommand.host.logDebug("IntentCommand", "parsedPackage: " + parsedPackage + " parsedClass: " + parsedClass + "\nstringSet: " + rusContent);
        if (rusContent != null) {
            Context context = intentCommand.host.context;
            Intent resolved = intentCommand.intent;
            String primaryPackage = IntentUtils.PRIMARY_COMPAT_PACKAGE;
            // Each entry looks like "[package,class,package,class,...]"
            for (String componentArray : rusContent) {
                // The length check keeps substring(1, length - 1) valid for stripping the outer
                // brackets.
                if (componentArray != null && componentArray.length() >= 2) {
                    int length = componentArray.length();
                    boolean inComponentArray = true;
                    // Example: "[a.b,A,c.d,C]" splits into a.b, A, c.d, C, which are read as the
                    // pairs (a.b, A) and (c.d, C).
                    String[] components = componentArray.substring(1, length - 1).split(",");
                    int compatIndex = 0;
                    int index = 0;
                    while (true) {
                        if (index >= components.length) {
                            inComponentArray = false;
                            break;
                        }
                        // Both halves are trimmed before comparison, so spaces after commas in the
                        // stored entry still match.
                        if (components[index].trim().equals(parsedPackage) && components[index + 1].trim().equals(parsedClass)) {
                            break;
                        }
                        index += 2;
                    }
                    Logger2.getInstance()
                            .debug("IntentUtils", "isInComponentArray: " + inComponentArray + "\ncomponentArray: " + componentArray);
                    if (inComponentArray) {
                        boolean parsedUsable = IntentUtils.isIntentUsable(context, resolved);
                        Logger2.getInstance().debug("IntentUtils", "isParsedIntentUsable: " + parsedUsable);
                        if (!parsedUsable) {
                            // Scanning starts at the first pair, so the matched pair itself is
                            // tried again before the others.
                            for (; compatIndex < components.length; compatIndex += 2) {
                                Intent compatIntent = (Intent) resolved.clone();
                                String compatPackage = components[compatIndex].trim();
                                int classIndex = compatIndex + 1;
                                String compatClass = components[classIndex].trim();
                                compatIntent.setComponent(new ComponentName(compatPackage, compatClass));
                                boolean compatUsable = IntentUtils.isIntentUsable(context, compatIntent);
                                Logger2.getInstance()
                                        .debug("IntentUtils",
                                        "isCompatIntentUsable: " + compatUsable + " package[" + compatIndex + "]: " + compatPackage
                                        + " class[" + classIndex + "]: " + compatClass);
                                if (compatUsable) {
                                    resolved = compatIntent;
                                    break;
                                }
                            }
                        }
                        // Only the first entry that contains the current component is used; later
                        // entries are not examined.
                        break;
                    }
                }
            }
            // Written back even when nothing changed, in which case it is the same intent object.
            intentCommand.intent = resolved;
        } else if (IntentUtils.PRIMARY_COMPAT_PACKAGE.equals(parsedPackage) || "com.android.contacts".equals(parsedPackage) || "com.android.mms".equals(parsedPackage) || IntentUtils.SECONDARY_COMPAT_PACKAGE.equals(parsedPackage)) {
            if (!IntentUtils.isIntentUsable(intentCommand.host.context, intentCommand.intent)) {
                intentCommand.intent = IntentUtils.getCompatIntent(intentCommand.host.context, intentCommand.intent);
            }
        }
    }

    public Intent getIntent() {
        return this.intent;
    }

    /**
     * True only when the market-name system property equals one fixed device name, the component
     * package is one of two camera packages, the action is MAIN, and the theme id is empty or one
     * fixed value.
     */
    public boolean isDreamEditionCameraIntent() {
        String deviceName = SystemProperties.get("ro.vendor.oplus.market.enname");
        String themeID = host.host.getThemeUUId();
        return deviceName != null && deviceName.equals("realme GT 7 Dream Edition") && intent != null
                && intent.getComponent() != null && intent.getComponent().getPackageName() != null
                && (intent.getComponent().getPackageName().equals("com.oplus.camera")
                || intent.getComponent().getPackageName().equals("com.oppo.camera")) && intent.getAction() != null
                && intent.getAction().equals("android.intent.action.MAIN") && (TextUtils.isEmpty(themeID)
                || themeID.equals("49345C00B6BA4765BA695E77878FB479"));
    }

    /**
     * Keeps only tags named Extra, in any case; attributes are stored as raw strings, and missing
     * ones stay null until commandRunner evaluates them.
     */
    protected void parseExtra(XmlPullParser parser) {
        if ("Extra".equalsIgnoreCase(parser.getName())) {
            IntentExtra extra = new IntentExtra((IntentDataSetter) null);
            extra.name = parser.getAttributeValue(null, "name");
            extra.type = parser.getAttributeValue(null, "type");
            extra.expression = parser.getAttributeValue(null, "expression");
            extras.add(extra);
        }
    }

    /**
     * Removes a delayed run still waiting on the main handler; a run already in progress is not
     * affected.
     */
    @Override
    public void postCommand() {
        MultipleExecutor.removeFromMainHandler(commandRunner);
    }

    /**
     * Always returns true. The base intent comes from the name attribute as a full intent URI, or
     * otherwise from selectIntent; the remaining attributes then override parts of it. A URI parse
     * failure is reported and leaves the empty intent created first.
     */
    @Override
    protected boolean parseAttributes(XmlPullParser parser, String localName) throws Throwable {
        tag = parser.getAttributeValue(null, "tag");
        intent = new Intent();
        String name = parser.getAttributeValue(null, "name");
        if (!TextUtils.isEmpty(name)) {
            try {
                intent = (Intent) Intent.parseUri(name, 0).clone();
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsUtils.sendParseFailedEvent(host.getTracker(), "IntentCommand name: " + name, e);
            }
        } else {
            String selectIntent = parser.getAttributeValue(null, "selectIntent");
            if (!TextUtils.isEmpty(selectIntent)) {
                try {
                    // selectIntent holds two intent URIs; the second starts at the last "#Intent",
                    // and the first ends one character before it. The first is used when any
                    // activity resolves it, otherwise the second; a missing "#Intent" makes
                    // substring throw, which the catch reports.
                    int index = selectIntent.lastIndexOf("#Intent");
                    Intent parsedIntent = Intent.parseUri(selectIntent.substring(0, index - 1), 0);
                    intent = (Intent) (host.context.getPackageManager().queryIntentActivities(parsedIntent, 0).isEmpty()
                            ? Intent.parseUri(selectIntent.substring(index), 0) : parsedIntent).clone();
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsUtils.sendParseFailedEvent(host.getTracker(), "IntentCommand selectIntent: " + selectIntent, e);
                }
            }
        }
        // Added unconditionally, so the flags attribute can add flags but cannot remove this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String action = parser.getAttributeValue(null, "action");
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        String uri = parser.getAttributeValue(null, "uri");
        if (!TextUtils.isEmpty(uri)) {
            // A leading '@' names an engine variable: an IntentDataSetter listener is registered
            // on it, and the data is set now only if the variable already has a non-empty value.
            if (uri.charAt(0) == '@') {
                Variable variable = engine.getVariableManager().getOrCreate(uri.substring(1));
                variable.addListener(new IntentDataSetter(this));
                if (!TextUtils.isEmpty(variable.getValue())) {
                    intent.setData(Uri.parse(variable.getValue()));
                }
            } else {
                intent.setData(Uri.parse(uri));
            }
        }
        String type = parser.getAttributeValue(null, "type");
        if (!TextUtils.isEmpty(type)) {
            intent.setType(type);
        }
        String category = parser.getAttributeValue(null, "category");
        if (!TextUtils.isEmpty(category)) {
            intent.addCategory(category);
        }

        String packageName = parser.getAttributeValue(null, "package");
        String className = parser.getAttributeValue(null, "class");
        // A package alone only restricts resolution; with a class as well it sets an explicit
        // component.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            this.intent.setClassName(packageName, className);
        }

        String condition = parser.getAttributeValue(null, "condition");
        // An empty attribute is turned into null before building the expression, so empty and
        // absent behave the same.
        if (condition != null && TextUtils.isEmpty(condition)) {
            condition = null;
        }

        conditionExpr = new ExpressionValue(host, null, condition, 1.0F, null, false);
        String delayStr = parser.getAttributeValue(null, "delay");
        if (!TextUtils.isEmpty(delayStr)) {
            // Integer.parseInt is outside any try, so a non-numeric delay throws out of this
            // method.
            delay = Integer.parseInt(delayStr);
        }

        String delayCondition = parser.getAttributeValue(null, "delayCondition");
        if (delayCondition != null && TextUtils.isEmpty(delayCondition)) {
            delayCondition = null;
        }

        delayConditionExpr = new ExpressionValue(host, null, delayCondition, 1.0F, null, false);
        ExpressionValue passAnimExpr = new ExpressionValue(host, null, parser.getAttributeValue(null, "anim"), 1.0F, null, false);
        // The anim expression is evaluated once at parse time; only a result of exactly 0 adds
        // FLAG_ACTIVITY_NO_ANIMATION.
        if (passAnimExpr.evaluate() == 0.0F) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        market = new ExpressionValue(host, null, parser.getAttributeValue(null, "market"), 0.0F, null, false);
        marketData = parser.getAttributeValue(null, "marketdata");
        String flags = parser.getAttributeValue(null, "flags");
        // Split on '|', e.g. "FLAG_ACTIVITY_CLEAR_TOP|FLAG_ACTIVITY_SINGLE_TOP" adds both flags;
        // names must match exactly with no spaces, and unknown ones are only logged.
        if (!TextUtils.isEmpty(flags) && !TextUtils.isEmpty(flags)) {
            String[] split = flags.split("\\|");
            if (split != null && split.length != 0) {
                for (String flag : split) {
                    if ("FLAG_ACTIVITY_NEW_TASK".equals(flag)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else if ("FLAG_ACTIVITY_CLEAR_TOP".equals(flag)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if ("FLAG_ACTIVITY_CLEAR_TASK".equals(flag)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else if ("FLAG_ACTIVITY_MULTIPLE_TASK".equals(flag)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    } else if ("FLAG_ACTIVITY_SINGLE_TOP".equals(flag)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else if ("FLAG_ACTIVITY_NO_HISTORY".equals(flag)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    } else if ("FLAG_ACTIVITY_BROUGHT_TO_FRONT".equals(flag)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    } else if ("FLAG_ACTIVITY_NEW_DOCUMENT".equals(flag)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    } else if ("FLAG_ACTIVITY_NO_ANIMATION".equals(flag)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    } else {
                        host.logDebug("IntentCommand", "parseFlags flag is not supported! " + flag);
                    }
                }
            }
        }

        // Reads the nested content until the end tag whose name matches localName or the end of
        // the document; every start tag is passed to parseExtra. A parse error is reported and the
        // attributes parsed so far are kept.
        try {
            int eventType = parser.next();
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    parser.getName();
                    parseExtra(parser);
                } else if (eventType == XmlPullParser.END_TAG && localName != null && localName.equalsIgnoreCase(parser.getName())) {
                    break;
                }
                eventType = parser.next();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsUtils.sendParseFailedEvent(host.getTracker(), "IntentCommand parserIntentOtherParams: intent extra error ", e);
        }
        return true;
    }

    /**
     * Runs only when the condition is non-zero; the run is delayed only when delayCondition
     * evaluates to exactly 1 and delay is non-zero, otherwise it runs synchronously on the calling
     * thread.
     */
    @Override
    public void execute() {
        // conditionExpr is notified with null arguments before every evaluation, while
        // delayConditionExpr is evaluated without that step.
        conditionExpr.onVariableChange(null, null);
        if (conditionExpr.evaluate() != 0.0F) {
            if (delayConditionExpr.evaluate() == 1.0F && delay != 0) {
                MultipleExecutor.postToMainDelayedOrRun(commandRunner, delay);
            } else {
                commandRunner.run();
            }
        }
    }

    /**
     * Raw attribute strings of one Extra tag; the IntentDataSetter constructor argument is ignored
     * and only delegates to the private constructor.
     */
    static class IntentExtra {
        String name;
        String type;
        String expression;

        private IntentExtra() {
        }

        IntentExtra(IntentDataSetter intentDataSetter) {
            this();
        }
    }
}
