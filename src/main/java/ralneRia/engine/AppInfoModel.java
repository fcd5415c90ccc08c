/*
 * Fills script variables with facts about one installed package, named by the package query
 * parameter of each registration's uri. onUpdate walks the given provider infos and looks each
 * package up through PackageManager. It hands the result to updateAppInfo, which writes one value
 * per mapped variable; the result is null when the name is empty or the lookup throws.
 * registerEngine can make the uri follow a where expression, so each new expression value rebuilds
 * the uri and updates just that info. One shared instance is built lazily and dropped again by
 * reset.
 */
package ralneRia.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import com.renrenix.engine.model.ContentProviderInfo;
import ralneRia.clock.ScriptContext;
import ralneRia.expression.StringExpression;
import ralneRia.provider.VariableManager;
import ralneRia.text.ConcatBuilder;
import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

public class AppInfoModel extends BaseEngine {
    /**
     * Volatile, so the unlocked first check in getInstance sees an instance fully built by another
     * thread.
     */
    private static volatile AppInfoModel instance;

    private AppInfoModel() {
        super();
    }

    /**
     * 更新应用信息
     */
    private void updateAppInfo(PackageManager packageManager, @Nullable PackageInfo packageInfo, ContentProviderInfo providerInfo) {
        // variables, columnTypes and variableColumns are read by the same index, so the last two
        // must be at least as long as variables.
        final VariableManager provider = providerInfo.engine.getVariableManager();
        for (int i = 0; i < providerInfo.variables.length; ++i) {
            final String variableName = providerInfo.variables[i];
            provider.getOrCreate(variableName).type = providerInfo.columnTypes[i];
            String column = providerInfo.variableColumns[i];
            String value = "";
            // app_exists is answered without package info: "1" when the lookup found the package,
            // otherwise "0".
            if ("app_exists".equals(column)) {
                value = String.valueOf(packageInfo != null ? 1 : 0);
            } else if (packageInfo != null) {
                if ("version_code".equals(column)) {
                    value = String.valueOf(packageInfo.getLongVersionCode());
                } else if ("version_name".equals(column)) {
                    value = packageInfo.versionName;
                } else if ("app_name".equals(column)) {
                    value = "";
                    if (packageInfo.applicationInfo != null) {
                        value = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                    }
                } else if ("first_install_time".equals(column)) {
                    value = String.valueOf(packageInfo.firstInstallTime);
                } else if ("last_update_time".equals(column)) {
                    value = String.valueOf(packageInfo.lastUpdateTime);
                }
            }
            if (Logger2.debugEnabled) {
                providerInfo.engine.getTracker().logDebug("AppInfoModel", ConcatBuilder.concat("updateAppInfo name=", variableName, " value=", value));
            }
            // Runs on every pass, so a column that matches no case still overwrites its variable
            // with the empty string.
            provider.setValue(variableName, value);
        }
    }

    public static AppInfoModel getInstance() {
        // The lock is taken only while no instance exists, and the second check stops two threads
        // that both passed the first check from each building one.
        if (instance == null) {
            synchronized (AppInfoModel.class) {
                if (instance == null) {
                    instance = new AppInfoModel();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onUpdate(@NonNull Context context, @NonNull List<ContentProviderInfo> contentProviderInfos, boolean updateAll) {
        final PackageManager packageManager = context.getPackageManager();
        for (ContentProviderInfo providerInfo : contentProviderInfos) {
            // Skipped with a warning, since updateAppInfo reaches the variables through engine.
            if (providerInfo.engine == null) {
                Logger2.getInstance().warn("AppInfoModel", TextBuilder.create("doUpdate engine is null! uri=").append(providerInfo.uri).toString());
                continue;
            }
            Uri uri = Uri.parse(providerInfo.uri);
            String packageName = uri.getQueryParameter("package");
            if (TextUtils.isEmpty(packageName)) {
                providerInfo.engine.getTracker().logError("AppInfoModel", TextBuilder.create("doUpdate packageName is empty! uri=")
                        .append(providerInfo.uri).append(" whereExp=").append(providerInfo.whereExp).toString(), null);
                // Still updates, with null info, so the variables are set to app_exists 0 and
                // empty values.
                updateAppInfo(packageManager, null, providerInfo);
                continue;
            }
            PackageInfo packageInfo = null;
            // Any exception, such as an unknown package name, leaves packageInfo null, which
            // updateAppInfo reports as app_exists 0.
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (Exception ignore) {

            }
            updateAppInfo(packageManager, packageInfo, providerInfo);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        // Clearing the static field makes the next getInstance call build a new instance.
        instance = null;
    }

    @Override
    public void registerEngine(final ScriptContext scriptContext, final ContentProviderInfo providerInfo) {
        // Without a where expression the uri is left as it was registered.
        if (!TextUtils.isEmpty(providerInfo.whereExp)) {
            new StringExpression(scriptContext, providerInfo.whereExp, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String value) {
                    providerInfo.uri = ConcatBuilder.concat("content://app_info?", value);
                    if (Logger2.debugEnabled) {
                        scriptContext.getTracker().logDebug("AppInfoModel", TextBuilder.create("onWhereExpChanged exp=")
                                .append(providerInfo.whereExp).append(" value=").append(value)
                                .append(" uri=").append(providerInfo.uri).toString());
                    }
                    // A change that arrives before the info has an engine only rewrites the uri.
                    if (providerInfo.engine != null) {
                        notifyEngines(Collections.singletonList(providerInfo), true);
                    }
                }
            });
        }
        super.registerEngine(scriptContext, providerInfo);
    }
}
