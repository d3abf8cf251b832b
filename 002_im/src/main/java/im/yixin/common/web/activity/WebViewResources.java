/*
 * Answers resource lookups from its own AssetManager first. When that lookup throws
 * NotFoundException, it retries the same call on the host context's Resources and then on the
 * installed WebView package's Resources. The WebView Resources object is resolved once in the
 * constructor and kept in a field that every fallback reads. That field is null below API 24 or
 * when neither WebView package is installed, and then the chain ends at the host. Each overridden
 * getter repeats the same three-step try/catch shape, so a change to the order must be made in
 * every method. Configuration, display metrics and configuration updates go straight to the
 * superclass with no fallback.
 */
package im.yixin.common.web.activity;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.AnyRes;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.FractionRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;
import android.support.annotation.XmlRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * Resources that fall back to the host app's resources and then to the system WebView package's resources.
 */
@SuppressWarnings({"deprecation","ResourceType"})
public class WebViewResources extends Resources {
    // Null unless the constructor found a WebView package. Every fallback checks it before use, so
    // a null value simply shortens the chain to plugin and host. It is assigned only in the
    // constructor and never refreshed afterwards.
    Resources webViewResources;
    // The three arguments describe the plugin's own resources and go unchanged to the superclass,
    // which serves the first step of every chain. On API 24 and later the host context must
    // already be available here, because its PackageManager resolves the WebView package during
    // construction.
    public WebViewResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        // SDK_INT > 23 means API 24 and up. On API 23 or lower no WebView package is looked up and
        // webViewResources stays null.
        if (Build.VERSION.SDK_INT > 23) {
            PackageManager pm = PluginHost.getHostContext().getPackageManager();
            String webViewPackage = "com.google.android.webview";
            try {
                webViewResources = pm.getResourcesForApplication(webViewPackage);
            } catch (PackageManager.NameNotFoundException e) {
                // Reached only when PackageManager reports the first package name as not
                // installed. If this second name is missing too, the field keeps its null value.
                webViewPackage = "com.android.webview";
                try {
                    webViewResources = pm.getResourcesForApplication(webViewPackage);
                } catch (PackageManager.NameNotFoundException e1) {
                    // no WebView package found; fall back to host resources only
                }
            }
        }
    }

    // This method shows the shape every getter here follows. The plugin's AssetManager is asked
    // first, and on NotFoundException the host's Resources get the same id. If that also throws
    // and WebView Resources exist, their result or their own exception comes back. Otherwise the
    // host's exception is rethrown and the first exception is dropped.
    @Override
    public XmlResourceParser getAnimation(@AnimRes int id) throws NotFoundException {
        try {
            return super.getAnimation(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getAnimation(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getAnimation(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Example: an id absent from the plugin but present in the host returns the host's value from
    // the second step. On API 23 an id absent from both throws the host's NotFoundException.
    @Override
    public boolean getBoolean(@BoolRes int id) throws NotFoundException {
        try {
            return super.getBoolean(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getBoolean(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getBoolean(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The deprecated one-argument getColor is used at every step, so no theme takes part in
    // resolving the color.
    @Override
    public int getColor(@ColorRes int id) throws NotFoundException {
        try {
            return super.getColor(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getColor(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getColor(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Uses the same theme-free form as getColor. The state list comes from whichever source first
    // holds the id.
    @Nullable
    @Override
    public ColorStateList getColorStateList(@ColorRes int id) throws NotFoundException {
        try {
            return super.getColorStateList(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getColorStateList(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getColorStateList(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Returns only this object's configuration. The host and WebView Resources keep their own,
    // which this class never reads.
    @Override
    public Configuration getConfiguration() {
        return super.getConfiguration();
    }

    // The dimension is converted by the answering source using that object's display metrics. A
    // value served by the host or WebView Resources is therefore not scaled by the metrics given
    // to this constructor.
    @Override
    public float getDimension(@DimenRes int id) throws NotFoundException {
        try {
            return super.getDimension(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getDimension(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getDimension(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Only NotFoundException moves the call on. Any other exception from a source ends the chain
    // at once and reaches the caller.
    @Override
    public int getDimensionPixelOffset(@DimenRes int id) throws NotFoundException {
        try {
            return super.getDimensionPixelOffset(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getDimensionPixelOffset(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getDimensionPixelOffset(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The same integer id is handed to each source unchanged. A hit therefore depends only on
    // whether that number exists in that source's resource table, and a plugin hit never reaches
    // the host.
    @Override
    public int getDimensionPixelSize(@DimenRes int id) throws NotFoundException {
        try {
            return super.getDimensionPixelSize(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getDimensionPixelSize(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getDimensionPixelSize(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // No fallback applies: these are this object's own metrics, as passed at construction or to
    // updateConfiguration.
    @Override
    public DisplayMetrics getDisplayMetrics() {
        return super.getDisplayMetrics();
    }


    // This is the theme-free form. A drawable taken from the host or WebView Resources is built by
    // that object with its own density and configuration.
    @Override
    public Drawable getDrawable(@DrawableRes int id) throws NotFoundException {
        try {
            return super.getDrawable(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getDrawable(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getDrawable(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Requires API 21. The caller's theme, which may be null, is handed unchanged to each source
    // in turn.
    @Override
    @TargetApi(21)
    public Drawable getDrawable(@DrawableRes int id, @Nullable Theme theme) throws NotFoundException {
        try {
            return super.getDrawable(id, theme);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getDrawable(id, theme);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getDrawable(id, theme);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The density argument reaches every source unchanged, so each fallback picks its own best
    // match for that density.
    @Override
    public Drawable getDrawableForDensity(@DrawableRes int id, int density) throws NotFoundException {
        try {
            return super.getDrawableForDensity(id, density);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getDrawableForDensity(id, density);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getDrawableForDensity(id, density);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Theme-aware density variant for API 21 and up. It declares no checked throw, but
    // NotFoundException is unchecked, so the fallback works the same as in the other getters.
    @Override
    @TargetApi(21)
    public Drawable getDrawableForDensity(@DrawableRes int id, int density, @Nullable Theme theme) {
        try {
            return super.getDrawableForDensity(id, density, theme);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getDrawableForDensity(id, density, theme);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getDrawableForDensity(id, density, theme);
                } else {
                    throw e1;
                }
            }
        }
    }

    // base and pbase are passed unchanged to whichever source answers, which scales the plain or
    // parent-relative fraction itself.
    @Override
    public float getFraction(@FractionRes int id, int base, int pbase) {
        try {
            return super.getFraction(id, base, pbase);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getFraction(id, base, pbase);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getFraction(id, base, pbase);
                } else {
                    throw e1;
                }
            }
        }
    }

    // A result of 0 or a thrown NotFoundException moves to the host or WebView resources.
    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        try {
            int id = super.getIdentifier(name, defType, defPackage);
            // getIdentifier reports "not found" as 0, so each later source is asked only while the
            // id is still 0.
            if (id == 0) {
                id = PluginHost.getHostContext().getResources().getIdentifier(name, defType, defPackage);
            }
            // Without a WebView package the host's answer is final, even when it is 0. Example:
            // plugin 0 and host 0 with a WebView name match returns the WebView id; with
            // webViewResources null, 0 is returned.
            if (id == 0 && webViewResources != null) {
                id = webViewResources.getIdentifier(name, defType, defPackage);
            }
            return id;
        } catch (NotFoundException e) {
            try {
                // This branch runs only if a lookup above throws. It repeats the host and WebView
                // lookups without the zero check, so a 0 from the host is returned as it is.
                return PluginHost.getHostContext().getResources().getIdentifier(name, defType, defPackage);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getIdentifier(name, defType, defPackage);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The whole array comes from one source; arrays are never merged across sources.
    @NonNull
    @Override
    public int[] getIntArray(@ArrayRes int id) throws NotFoundException {
        try {
            return super.getIntArray(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getIntArray(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getIntArray(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // An id present only in the WebView package is reached only on API 24 and up, after both
    // earlier sources have thrown.
    @Override
    public int getInteger(@IntegerRes int id) throws NotFoundException {
        try {
            return super.getInteger(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getInteger(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getInteger(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The parser reads from the source that held the layout. As with any XmlResourceParser, the
    // caller closes it when done.
    @Override
    public XmlResourceParser getLayout(@LayoutRes int id) throws NotFoundException {
        try {
            return super.getLayout(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getLayout(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getLayout(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The Movie is decoded from the raw resource of the first source that holds the id.
    @Override
    public Movie getMovie(@RawRes int id) throws NotFoundException {
        try {
            return super.getMovie(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getMovie(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getMovie(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The plural form for quantity is chosen by the answering source under its own configuration's
    // locale.
    @NonNull
    @Override
    public String getQuantityString(@PluralsRes int id, int quantity) throws NotFoundException {
        try {
            return super.getQuantityString(id, quantity);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getQuantityString(id, quantity);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getQuantityString(id, quantity);
                } else {
                    throw e1;
                }
            }
        }
    }

    // formatArgs pass unchanged down the chain and are applied only by the source that holds the
    // string.
    @NonNull
    @Override
    public String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs) throws NotFoundException {
        try {
            return super.getQuantityString(id, quantity, formatArgs);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getQuantityString(id, quantity, formatArgs);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getQuantityString(id, quantity, formatArgs);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Styled-text form of the plural lookup. Any styling comes from the answering source.
    @NonNull
    @Override
    public CharSequence getQuantityText(@PluralsRes int id, int quantity) throws NotFoundException {
        try {
            return super.getQuantityText(id, quantity);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getQuantityText(id, quantity);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getQuantityText(id, quantity);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Name lookups by id follow the chain too, so the entry name comes from whichever source first
    // knows resid.
    @Override
    public String getResourceEntryName(@AnyRes int resid) throws NotFoundException {
        try {
            return super.getResourceEntryName(resid);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getResourceEntryName(resid);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getResourceEntryName(resid);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The full name carries the package of the answering source. For example, an id found only in
    // the host yields a name under the host's package.
    @Override
    public String getResourceName(int resid) throws NotFoundException {
        try {
            return super.getResourceName(resid);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getResourceName(resid);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getResourceName(resid);
                } else {
                    throw e1;
                }
            }
        }
    }

    // A package name from the host or WebView step shows which source actually owns resid.
    @Override
    public String getResourcePackageName(@AnyRes int resid) throws NotFoundException {
        try {
            return super.getResourcePackageName(resid);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getResourcePackageName(resid);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getResourcePackageName(resid);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The type name, such as string or drawable, is reported by the first source that knows resid.
    @Override
    public String getResourceTypeName(@AnyRes int resid) throws NotFoundException {
        try {
            return super.getResourceTypeName(resid);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getResourceTypeName(resid);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getResourceTypeName(resid);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Example trace: a missing id in the plugin and the host, on API 24 with a WebView package,
    // returns the WebView string. If the WebView also lacks it, the WebView's exception reaches
    // the caller.
    @NonNull
    @Override
    public String getString(@StringRes int id) throws NotFoundException {
        try {
            return super.getString(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getString(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getString(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The format arguments are applied by whichever source holds the string.
    @NonNull
    @Override
    public String getString(@StringRes int id, Object... formatArgs) throws NotFoundException {
        try {
            return super.getString(id, formatArgs);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getString(id, formatArgs);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getString(id, formatArgs);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Like getIntArray, the array is taken whole from a single source.
    @NonNull
    @Override
    public String[] getStringArray(@ArrayRes int id) throws NotFoundException {
        try {
            return super.getStringArray(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getStringArray(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getStringArray(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Keeps styling spans, unlike getString. This overload is what getText(id, def) below calls
    // first, so the default-value form inherits this chain.
    @NonNull
    @Override
    public CharSequence getText(@StringRes int id) throws NotFoundException {
        try {
            return super.getText(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getText(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getText(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The text is looked up through the full chain, and def is returned only when no source
    // holds id.
    @Override
    public CharSequence getText(@StringRes int id, CharSequence def) {
        try {
            return getText(id);
        } catch (NotFoundException e) {
            try {
                // Reached only after the full chain has thrown. The host then returns def for the
                // missing id, so the WebView branch below runs only if the host call itself
                // throws.
                return PluginHost.getHostContext().getResources().getText(id, def);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getText(id, def);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The text array is taken whole from the first source that holds the id.
    @NonNull
    @Override
    public CharSequence[] getTextArray(@ArrayRes int id) throws NotFoundException {
        try {
            return super.getTextArray(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getTextArray(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getTextArray(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // outValue is filled by the source that succeeds. If an earlier source wrote into it before
    // throwing, those fields are not cleared first.
    @Override
    public void getValue(@AnyRes int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        try {
            super.getValue(id, outValue, resolveRefs);
        } catch (NotFoundException e) {
            try {
                PluginHost.getHostContext().getResources().getValue(id, outValue, resolveRefs);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    webViewResources.getValue(id, outValue, resolveRefs);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Looks up by resource name, so each source resolves name against its own table rather than by
    // a shared id.
    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        try {
            super.getValue(name, outValue, resolveRefs);
        } catch (NotFoundException e) {
            try {
                PluginHost.getHostContext().getResources().getValue(name, outValue, resolveRefs);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    webViewResources.getValue(name, outValue, resolveRefs);
                } else {
                    throw e1;
                }
            }
        }
    }

    // density and resolveRefs reach every source unchanged, and the match for that density is made
    // by the answering source.
    @Override
    public void getValueForDensity(@AnyRes int id, int density, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        try {
            super.getValueForDensity(id, density, outValue, resolveRefs);
        } catch (NotFoundException e) {
            try {
                PluginHost.getHostContext().getResources().getValueForDensity(id, density, outValue, resolveRefs);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    webViewResources.getValueForDensity(id, density, outValue, resolveRefs);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Like getLayout, the parser belongs to the answering source and is closed by the caller.
    @Override
    public XmlResourceParser getXml(@XmlRes int id) throws NotFoundException {
        try {
            return super.getXml(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().getXml(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.getXml(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The fallback here depends on a null result, not on an exception. An exception from the
    // superclass is not caught and reaches the caller directly.
    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        // The attribute set and the first result are logged for tracing before any fallback.
        Logger.log(WebViewResources.class, "set :" + set.toString());
        TypedArray result = super.obtainAttributes(set, attrs);
        Logger.log(WebViewResources.class, "result :" + result);
        if((null == result)){
            result = PluginHost.getHostContext().getResources().obtainAttributes(set, attrs);
            // The WebView Resources are asked only when the host also returned null and a WebView
            // package was found.
            if((null == result) && (null != webViewResources)){
                result = webViewResources.obtainAttributes(set, attrs);
            }
        }

        return result;
    }

    // The id is logged before the chain starts. The TypedArray comes from the answering source
    // and, as any TypedArray, is recycled by the caller.
    @NonNull
    @Override
    public TypedArray obtainTypedArray(@ArrayRes int id) throws NotFoundException {
        Logger.log(WebViewResources.class,"id:"+id);
        try {
            return super.obtainTypedArray(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().obtainTypedArray(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.obtainTypedArray(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The stream reads from whichever source holds id. The caller owns it and must close it.
    @Override
    public InputStream openRawResource(@RawRes int id) throws NotFoundException {
        try {
            return super.openRawResource(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().openRawResource(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.openRawResource(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // value is a scratch TypedValue that the answering source fills while opening the stream.
    @Override
    public InputStream openRawResource(@RawRes int id, TypedValue value) throws NotFoundException {
        try {
            return super.openRawResource(id, value);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().openRawResource(id, value);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.openRawResource(id, value);
                } else {
                    throw e1;
                }
            }
        }
    }

    // The descriptor refers to the answering source's package file and is closed by the caller.
    @Override
    public AssetFileDescriptor openRawResourceFd(@RawRes int id) throws NotFoundException {
        try {
            return super.openRawResourceFd(id);
        } catch (NotFoundException e) {
            try {
                return PluginHost.getHostContext().getResources().openRawResourceFd(id);
            } catch (NotFoundException e1) {
                if (webViewResources != null) {
                    return webViewResources.openRawResourceFd(id);
                } else {
                    throw e1;
                }
            }
        }
    }

    // Unlike the getters, any Exception, not only NotFoundException, moves the call to the next
    // source. Entries put into outBundle by a failed attempt stay in it.
    @Override
    public void parseBundleExtra(String tagName, AttributeSet attrs, Bundle outBundle) throws XmlPullParserException {
        try {
            super.parseBundleExtra(tagName, attrs, outBundle);
        } catch (Exception e) {
            try {
                PluginHost.getHostContext().getResources().parseBundleExtra(tagName, attrs, outBundle);
            } catch (Exception e1) {
                if (webViewResources != null) {
                    webViewResources.parseBundleExtra(tagName, attrs, outBundle);
                } else {
                    // Rethrowing e1 compiles because the try block can throw only
                    // XmlPullParserException or unchecked exceptions.
                    throw e1;
                }
            }
        }
    }

    // The same parser goes to each source in turn. A retry therefore continues from wherever the
    // failed attempt left the parser, not from the start.
    @Override
    public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle) throws XmlPullParserException, IOException {
        try {
            super.parseBundleExtras(parser, outBundle);
        } catch (Exception e) {
            try {
                PluginHost.getHostContext().getResources().parseBundleExtras(parser, outBundle);
            } catch (Exception e1) {
                if (webViewResources != null) {
                    webViewResources.parseBundleExtras(parser, outBundle);
                } else {
                    // The declared XmlPullParserException and IOException cover every checked
                    // exception the host call can raise, so e1 can be rethrown as is.
                    throw e1;
                }
            }
        }
    }


    // Only this object's configuration and metrics change. The host and WebView Resources objects
    // are not given the new values.
    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        super.updateConfiguration(config, metrics);
    }


}
