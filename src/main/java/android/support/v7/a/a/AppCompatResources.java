package android.support.v7.a.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Resolves color state lists and drawables; before API 23 color state lists are inflated
 * and cached per context here.
 */
public final class AppCompatResources {

    //
    // Hidden constructor
    //
    private AppCompatResources() {
    }

    private static final String TAG = "AppCompatResources";

    /**
     * One TypedValue per thread, reused by isColorResource so lookups don't allocate; being
     * thread-local, concurrent callers never overwrite each other's value.
     */
    private static final ThreadLocal<TypedValue> TYPED_VALUE = new ThreadLocal<>();

    /**
     * Weakly keyed by Context, so a context's entries go away with it; each maps resource ID to
     * the inflated list plus the configuration it was built under. Read and write only while
     * holding CACHE_LOCK.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListEntry>> CACHE
            = new WeakHashMap<>(0);
    private static final Object CACHE_LOCK = new Object();

    /**
     * Attempts to retrieve a {@link android.content.res.ColorStateList} for the given resource ID.
     *
     * @param context The context.
     * @param resId   The ID of the resource to load.
     */
    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        // From API 23 the context resolves themed color state lists itself, so the cache is never
        // used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }
        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            addCachedColorStateList(context, resId, csl);
            return csl;
        }

        // Reached when the ID is a plain color or inflation failed; nothing is cached on this
        // path.
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Attempts to retrieve a {@link Drawable} for the given resource ID.
     *
     * @param context The context.
     * @param resId   The ID of the resource to load.
     */
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    @Nullable
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color literal has no XML to parse, so returning null hands it to the framework
        // path in the caller.
        if (isColorResource(context, resId)) {
            // If the resource is obviously a color for a ColorStateList, skip attempting to inflate
            // it
            return null;
        }
        final Resources r = context.getResources();
        final XmlResourceParser xmlParser = r.getXml(resId);
        try {
            // Any parse error, including a non-XML resource, is logged and turns into null rather
            // than propagating.
            return ColorStateListInflaterCompat.createFromXml(r, xmlParser, context.getTheme());
        } catch (Exception e) {
            Log.e(TAG, "Failed to inflate ColorStateList, leaving it to the framework", e);
        } finally {
            xmlParser.close();
        }
        return null;
    }

    @Nullable
    private static ColorStateList getCachedColorStateList(@NonNull Context context, @ColorRes int resId) {
        synchronized (CACHE_LOCK) {
            final SparseArray<ColorStateListEntry> entries = CACHE.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorStateListEntry entry = entries.get(resId);
                if (entry != null) {
                    // An entry is only valid for the configuration it was inflated under; after a
                    // change such as rotation it is dropped here and re-inflated by the caller.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        // If the current configuration matches the entry's, we can use it
                        return entry.colorStateList;
                    } else {
                        // Otherwise we'll remove it from the cache, we don't need it anymore
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    private static void addCachedColorStateList(@NonNull Context context, @ColorRes int resId,
                                                @NonNull ColorStateList csl) {
        synchronized (CACHE_LOCK) {
            SparseArray<ColorStateListEntry> entries = CACHE.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                CACHE.put(context, entries);
            }
            // SparseArray.append is fastest for ascending keys but still accepts any order,
            // replacing an existing key's value.
            entries.append(resId, new ColorStateListEntry(csl, context.getResources().getConfiguration()));
        }
    }

    /**
     * Follows references to the final value, so an ID aliasing a color literal also counts as a
     * color.
     */
    private static boolean isColorResource(@NonNull Context context, @ColorRes int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // Now lets find for the resource, saving the TypedValue
        r.getValue(resId, value, true);
        // Now lets return true if it is of the COLOR type
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    @NonNull
    private static TypedValue getTypedValue() {
        TypedValue tv = TYPED_VALUE.get();
        if (tv == null) {
            tv = new TypedValue();
            TYPED_VALUE.set(tv);
        }
        return tv;
    }

    /**
     * Immutable pairing of a list with the configuration used to inflate it.
     */
    private static class ColorStateListEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateListEntry(@NonNull ColorStateList colorStateList, @NonNull Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
