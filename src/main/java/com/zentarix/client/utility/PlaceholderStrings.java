/*
 * Turns Android string, plural and array resources into final text by swapping {{NAME}} tokens for
 * values read from the static fields of BuildConfig. The static block fills an ordered
 * token-to-value map once, when the class loads, and also records the localized support email.
 * Every getter then runs its resource text through replacePlaceholders, which applies each map
 * entry in turn. getPercentString is the one getter that formats without placeholder replacement.
 */
package com.zentarix.client.utility;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ArrayRes;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.extcam.cameraviewer.R;
import com.zentarix.client.BuildConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import locator.ServiceLocator;
import logging.Logger;

public class PlaceholderStrings
{
    private static final Logger LOG = ServiceLocator.get(Logger.class);
    /**
     * Set only while the class loads, from the COMPANY_SUPPORT_EMAIL map field; it stays null if
     * BuildConfig has no such field.
     */
    private static String companyEmail;
    
    // Put all placeholders here
    private static Map<String, String> placeholders = new LinkedHashMap<>();
    
    /**
     * Runs after the fields above are initialized, because static initializers execute in text
     * order, so placeholders is already a live map here. A field named FOO becomes the token
     * {{FOO}}; String fields map to their value, Map fields map to a chosen entry, and fields of
     * other types are left out.
     */
    static
    {
        Logger logger = ServiceLocator.get(Logger.class);
        Field[] fields = BuildConfig.class.getDeclaredFields();
        for (Field field : fields)
        {
            if (!Modifier.isStatic(field.getModifiers()))
            {
                break;
            }
    
            try
            {
                String name = "{{" + field.getName() + "}}";
    
                Class<?> type = field.getType();
                if (type.equals(String.class))
                {
                    placeholders.put(name, (String)field.get(null));
                }
                else if (Map.class.isAssignableFrom(type))
                {
                    String localizedValue;
                    Map<String, String> values = (Map<String, String>)field.get(null);
                    switch (field.getName())
                    {
                        case "COMPANY_SUPPORT_EMAIL":
                            // Picks the entry for the device language code, for example "de"; if
                            // that entry is missing or blank, it logs an error and falls back to
                            // the "default" key.
                            localizedValue = values.get(Locale.getDefault().getLanguage());
                            if (localizedValue == null || kotlin.text.StringsKt.isBlank(localizedValue))
                            {
                                logger.error("Company email is blank");
                                localizedValue = values.get("default");
                            }
                            companyEmail = localizedValue;
                            break;
                        default:
                            logger.warn("Unknown map field: " + field.getName());
                            // Any other map field is inserted as its toString form, such as {a=b}.
                            localizedValue = values.toString();
                            break;
                    }
                    placeholders.put(name, localizedValue);
                }
            }
            catch (IllegalAccessException e)
            {
                logger.warn(e);
            }
        }
    }
    
    public static CharSequence replacePlaceholders(CharSequence original)
    {
        for (Map.Entry<String, String> entry : placeholders.entrySet())
        {
            // Each entry replaces every occurrence of its token across the whole text, so a value
            // that itself contains a later token is replaced as well.
            original = TextUtils.replace(original, new String[] {entry.getKey()}, new String[] {entry.getValue()});
        }
        
        return original;
    }
    
    public static String getCompanyEmail()
    {
        return companyEmail;
    }
    
    public static String getPluralString(Context context, @PluralsRes int resId, int quantity, Object... formatArgs)
    {
        String raw = context.getResources().getQuantityString(resId, quantity, formatArgs);
        CharSequence charSequence = replacePlaceholders(raw);
        return charSequence.toString();
    }
    
    public static String[] getStringArray(Context context, @ArrayRes int resId)
    {
        String[] items = context.getResources().getStringArray(resId);
        for (int i = 0; i < items.length; i++)
        {
            items[i] = replacePlaceholders(items[i]).toString();
        }
        return items;
    }
    
    public static String getString(@StringRes int resId, Context context)
    {
        String rawString = context.getString(resId);
        CharSequence processedString = replacePlaceholders(rawString);
        return processedString.toString();
    }
    
    public static String getFormattedString(Context context, @StringRes int rawStringId, Object... args)
    {
        String rawString;
        // If formatting with args throws, for example on a mismatched format specifier, the
        // unformatted string is used instead and logged.
        try
        {
            rawString = context.getString(rawStringId, args);
        }
        catch (Exception e)
        {
            rawString = context.getString(rawStringId);
            LOG.warn("getString error: " + rawString);
        }
        CharSequence processedString = replacePlaceholders(rawString);
        return processedString.toString();
    }
    
    public static String[] getStringArray2(Context context, @ArrayRes int stringArray)
    {
        String[] rawArray = context.getResources().getStringArray(stringArray);
        for (int idx = 0; idx < rawArray.length; ++idx)
        {
            rawArray[idx] = replacePlaceholders(rawArray[idx]).toString();
        }
        
        return rawArray;
    }
    
    public static String getPercentString(Context context, int percent)
    {
        return context.getResources().getString(R.string.percent_pattern, percent);
    }
}
