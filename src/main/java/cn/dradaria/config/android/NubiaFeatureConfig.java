package cn.dradaria.config.android;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers that read device feature states from android.util.NubiaConfig through reflection.
 * Nothing here links against that class, so this class still loads and answers on devices that
 * lack it.
 */
public class NubiaFeatureConfig {

    /**
     * Both stay null when the class or the method cannot be found. Every accessor checks for null
     * before invoking, so a missing method becomes a default value or a
     * NotSupportNubiaConfigException.
     */
    private static Method sFeatureMethod = null;
    private static Method sSubFeatureMethod = null;

    static {
        // Kept apart from the sub-feature lookup so that a missing getSubValue does not stop
        // getValue from being resolved, and the other way round.
        try {
            Class<?> clazz = Class.forName("android.util.NubiaConfig");
            sFeatureMethod = clazz.getMethod("getValue", String.class);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        }

        try {
            Class<?> clazz = Class.forName("android.util.NubiaConfig");
            sSubFeatureMethod = clazz.getMethod("getSubValue", String.class,
                    String.class);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * <pre>
     * get main-feature's state
     *
     *    example:
     * invoke NubiaFeatureConfig.getValue(&quot;not-supported-feature&quot;,&quot;yes&quot;)
     * the return value may be:
     *     yes(no-support nubia config,defaultValue)
     *
     *    example2:
     * invoke NubiaFeatureConfig.getValue(&quot;supported-feature&quot;,&quot;yes&quot;)
     * the return value may be:
     *     no(support nubia config,support this feature, but no use this feature)
     *
     * use another function to get feature state:
     * if you don't want to define the defaultvalue,you can use another function to get state
     *
     *        try {
     *             NubiaFeatureConfig.getValue(featureName);
     *        } catch (NotSupportNubiaConfigException e) {
     *
     *        } catch (FeatureNotFoundException e) {
     *
     *        }
     * </pre>
     *
     * @param mFeatureName name of feature you want to get for nubia config
     * @param defaultValue the default-value if can't find feature name
     * @return feature status or default value
     * @see {@link #getValue(String)}
     */
    public static String getValue(String mFeatureName, String defaultValue) {
        try {
            if (sFeatureMethod != null) {
                // The receiver is null because the method is called as a static method.
                String feature = (String) sFeatureMethod.invoke(null,
                        mFeatureName);
                // A null or empty result counts as "not found", so the caller's default is kept.
                // Reflection failures are swallowed too, so this overload never throws a checked
                // exception.
                if (!TextUtils.isEmpty(feature)) {
                    defaultValue = feature;
                }
            }
        } catch (InvocationTargetException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        return defaultValue;
    }

    /**
     * <pre>
     * get main-feature's state,by this function, if the current device does not
     * support or have no such feature name,
     * this function will throw a exception.
     *
     * tips : if the reflected call fails or returns an empty state,
     * this function will throw a exception too.
     * </pre>
     *
     * <pre>
     * example:
     * invoke NubiaFeatureConfig.getValue(&quot;not-supported-feature&quot;)
     * the return value may be:
     *     throw NotSupportNubiaConfigException
     * </pre>
     *
     * <pre>
     * example2:
     * invoke NubiaFeatureConfig.getValue(&quot;supported-feature&quot;)
     * the return value(String) may be:
     *     no(support nubia config,support this feature, but no use this feature) or "yes"
     * </pre>
     *
     * @param mFeatureName feature name
     * @return :if can find feature and NubiaConfig exist, return feature's state
     * @throws NotSupportNubiaConfigException :if not support NubiaConfig
     * @throws FeatureNotFoundException :if can not find asked feature or feature state is
     *             <b>null</b> or empty
     * @see {@link #getValue(String, String)}
     */
    public static String getValue(String mFeatureName)
            throws NotSupportNubiaConfigException, FeatureNotFoundException {
        try {
            if (sFeatureMethod == null) {
                // None of the catch clauses below matches this exception, so it reaches the caller
                // unchanged.
                throw new NotSupportNubiaConfigException(
                        "this device did not support feature config");
            }
            String feature = (String) sFeatureMethod.invoke(null, mFeatureName);
            if (!TextUtils.isEmpty(feature)) {
                return feature;
            } else {
                throw new FeatureNotFoundException(
                        "this device have no such feature : " + mFeatureName);
            }
        } catch (InvocationTargetException e) {
            // InvocationTargetException means the config method itself threw. That is reported as
            // a missing feature, not as missing support.
            throw new FeatureNotFoundException(
                    "this device have no such feature : " + mFeatureName);
        } catch (IllegalArgumentException e) {
            // Argument or access failures mean the reflected method could not be used as expected,
            // so they count as no config support.
            throw new NotSupportNubiaConfigException(
                    "this device did not support feature config");
        } catch (IllegalAccessException e) {
            throw new NotSupportNubiaConfigException(
                    "this device did not support feature config");
        }
    }

    /**
     * <pre>
     * get sub-feature's state
     *
     * example:
     * invoke NubiaFeatureConfig.getSubValue(&quot;musicmanager&quot;,&quot;lyric_page_num&quot;,&quot;3&quot;)
     * the return value may be:
     *      5 (support,support this sub-feature, and get the sub-feature's state is 5)
     *      3 (no-support or no such sub-feature,defaultValue)
     *
     * if you don't want to define the defaultvalue,you can use another function to get state
     *
     *   try {
     *       NubiaFeatureConfig.getSubValue(featureName,subFeatureName);
     *   } catch (NotSupportNubiaConfigException e) {
     *
     *   } catch (FeatureNotFoundException e) {
     *
     *   }
     * </pre>
     *
     * @param mFeatureName main feature name
     * @param mSubFeatureName sub feature name
     * @param defaultValue default value to return if can't find sub feature name
     * @return sub-feature's state or default value
     */
    public static String getSubValue(String mFeatureName,
            String mSubFeatureName, String defaultValue) {
        // Both an empty result and a failed lookup end in this default.
        String subFeatureValue = defaultValue;
        try {
            if (sSubFeatureMethod != null) {
                String feature = (String) sSubFeatureMethod.invoke(null,mFeatureName,mSubFeatureName);
                if (!TextUtils.isEmpty(feature)) {
                    return feature;
                } else {
                    return subFeatureValue;
                }
            }
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        }
        // Reached only when sSubFeatureMethod is null or the reflected call threw.
        return subFeatureValue;
    }

    /**
     * <pre>
     * get sub-feature's state
     *
     * example:
     * invoke NubiaFeatureConfig.getSubValue(&quot;musicmanager&quot;,&quot;lyric_page_num&quot;)
     * the return value may be:
     *      5 (support,support this sub-feature, and get the sub-feature's state is 5)
     *
     * invoke NubiaFeatureConfig.getSubValue(&quot;not-supported-feature&quot;,&quot;lyric_page_num&quot;)
     * the return value may be:
     *        throw NotSupportNubiaConfigException
     *
     * invoke NubiaFeatureConfig.getSubValue(&quot;supported-feature&quot;,&quot;lyric_page_num&quot;)
     * the return value may be:
     *     throw FeatureNotFoundException
     * </pre>
     * tips : if the reflected call fails or returns an empty state,
     *            this function will throw a exception too.
     *
     * @param mFeatureName main feature name
     * @param mSubFeatureName sub feature name
     * @return :real sub-feature's state
     * @throws NotSupportNubiaConfigException:if not support NubiaConfig when invoke this function
     * @throws FeatureNotFoundException:if can not found feature state or state is <b>null</b> or empty
     */
    public static String getSubValue(String mFeatureName, String mSubFeatureName)
            throws NotSupportNubiaConfigException, FeatureNotFoundException {
        try {
            // Thrown inside the try, but no catch clause below matches it, so it propagates as is.
            if (sSubFeatureMethod == null) {
                throw new NotSupportNubiaConfigException("this device did not support feature config");
            }
            String feature = (String) sSubFeatureMethod.invoke(null, mFeatureName, mSubFeatureName);
            if (!TextUtils.isEmpty(feature)) {
                return feature;
            } else {
                throw new FeatureNotFoundException(
                        "this device have no such feature : " + mFeatureName
                                + " or subFeature : " + mSubFeatureName);
            }
        } catch (IllegalAccessException e) {
            throw new NotSupportNubiaConfigException("this device did not support feature config");
        } catch (IllegalArgumentException e) {
            throw new NotSupportNubiaConfigException("this device did not support feature config");
        } catch (InvocationTargetException e) {
            // As in getValue(String), an exception raised by the config method itself is reported
            // as a missing feature or sub-feature.
            throw new FeatureNotFoundException("this device have no such feature : " + mFeatureName
                            + " or subFeature : " + mSubFeatureName);
        }

    }

    /**
     * Thrown when NubiaConfig or its method is absent, or cannot be invoked with the given
     * arguments.
     */
    public static class NotSupportNubiaConfigException extends Exception {

        private static final long serialVersionUID = 1L;

        public NotSupportNubiaConfigException() {
            super();
        }

        public NotSupportNubiaConfigException(String msg) {
            super(msg);
        }

    }

    /**
     * <pre>
     * feature not found exception
     *
     * @see {@link NotSupportNubiaConfigException}
     * {@link NubiaFeatureConfig#getValue(String)}
     * {@link NubiaFeatureConfig#getSubValue(String, String)}
     */
    public static class FeatureNotFoundException extends Exception {

        private static final long serialVersionUID = 1L;

        public FeatureNotFoundException() {
            super();
        }

        public FeatureNotFoundException(String msg) {
            super(msg);
        }

    }

}
