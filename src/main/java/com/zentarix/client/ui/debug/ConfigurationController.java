/*
 * An activity that lists the app's build-time configuration in one ListView under three section
 * headers. It reads BuildConfig by reflection: static primitive boolean fields named FEATURE_…
 * become rows showing a check when true, and static String fields become two-line rows with their
 * value. A fixed set of color resources follows as rows with a tinted square. The strings and
 * features groups are each sorted by label, then joined with headers in the order strings,
 * features, colors. ConfigAdapter picks each row's look from the runtime type of the pair's value.
 */
package com.zentarix.client.ui.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.BuildConfig;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.UiHelper;
import locator.ServiceLocator;
import logging.Logger;
import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConfigurationController extends BaseToolbarActivity {
    /**
     * Fetched from the service locator when the activity is constructed; here it only records
     * reflective access failures.
     */
    private final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * A label/value pair that is ordered and displayed by its label alone; the ordering is plain
     * case-sensitive String order.
     */
    private class ConfigItem<S> extends Pair<String, S> implements Comparable<ConfigItem<S>> {
        public ConfigItem(String item1, S item2) {
            super(item1, item2);
        }

        @Override
        public int compareTo(ConfigItem<S> item) {
            return first.compareTo(item.first);
        }

        @Override
        public String toString() {
            return first;
        }
    }

    /**
     * A header row, recognised by the adapter through its class rather than its label or its null
     * value.
     */
    private class SectionItem extends ConfigItem<Object> {
        public SectionItem(String title) {
            super(title, null);
        }
    }

    private class ConfigAdapter extends ArrayAdapter<ConfigItem<?>> {
        public ConfigAdapter(Context context, int textViewResourceId, List<ConfigItem<?>> objects) {
            // The base adapter fills text1 with toString(), which here is the label.
            super(context, textViewResourceId, android.R.id.text1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = super.getView(position, convertView, parent);
            TextView text1 = (TextView) result.findViewById(android.R.id.text1);
            TextView text2 = (TextView) result.findViewById(android.R.id.text2);
            ConfigItem<?> item = getItem(position);

            // set texts with styling
            text1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            if (item instanceof SectionItem) {
                result.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGrayBg));
                text1.setText((CharSequence) item.first);
                text2.setVisibility(View.GONE);
            } else {
                result.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                text1.setText((CharSequence) item.first);

                // the value may be a Boolean, a String or a color resource
                Object value = item.second;

                // A Boolean row shows a trailing check only when true; a false row shows just its
                // label.
                if (value instanceof Boolean) {
                    text2.setVisibility(View.GONE);
                    if ((Boolean) item.second) {
                        text1.setCompoundDrawablesWithIntrinsicBounds(null, null, UiHelper.getTintedDrawable(
                                ConfigurationController.this, R.drawable.vector_check,
                                R.color.accent), null);
                    }
                } else if (value instanceof String) {
                    text2.setVisibility(View.VISIBLE);
                    text2.setText((String) item.second);
                } else if (value instanceof Integer) {
                    text2.setVisibility(View.GONE);
                    text1.setCompoundDrawablesWithIntrinsicBounds(null, null, UiHelper.getTintedDrawable(
                            ConfigurationController.this, R.drawable.square_white,
                            (Integer) item.second), null);
                }
            }

            return result;
        }
    }

    /**
     * getDeclaredFields returns fields in no guaranteed order, which is why both reflected groups
     * are sorted below.
     */
    private List<ConfigItem<?>> collectConfigItems() {
        List<ConfigItem<?>> features = new ArrayList<ConfigItem<?>>();
        List<ConfigItem<?>> strings = new ArrayList<ConfigItem<?>>();
        List<ConfigItem<?>> result = new ArrayList<ConfigItem<?>>();

        for (Field f : BuildConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                // f.get(null) works because only static fields reach here; a field that cannot be
                // read is logged and skipped.
                try {
                    // Only primitive boolean fields qualify; a Boolean wrapper field, or a boolean
                    // field without the FEATURE_ prefix, is ignored.
                    if (f.getType().equals(Boolean.TYPE) && f.getName().startsWith("FEATURE_")) {
                        boolean value = (Boolean) f.get(null);
                        // For example, FEATURE_SHOW_LOGS becomes "show logs" before
                        // capitalizeFirst is applied.
                        String name = f.getName().replaceFirst("FEATURE_", "").replaceAll("_", " ").toLowerCase();

                        features.add(new ConfigItem<Boolean>(AppUtils.capitalizeFirst(name), value));
                    } else if (f.getType().equals(String.class)) {
                        String value = (String) f.get(null);
                        String name = f.getName().replaceAll("_", " ").toLowerCase();

                        strings.add(new ConfigItem<String>(AppUtils.capitalizeFirst(name), value));
                    }
                } catch (IllegalAccessException e) {
                    logger.error(e);
                }
            }
        }

        // sort...
        Collections.sort((List) features);
        Collections.sort((List) strings);

        // add sections..
        result.add(new SectionItem(getString(R.string.strings_configs)));
        result.addAll(strings);
        result.add(new SectionItem(getString(R.string.features)));
        result.addAll(features);
        result.add(new SectionItem(getString(R.string.colors)));
        // Colour rows keep this written order and are not sorted; their values are resource ids,
        // which is what the adapter's Integer branch expects.
        result.add(new ConfigItem<Integer>("Primary", R.color.primary));
        result.add(new ConfigItem<Integer>("Accent", R.color.accent));
        result.add(new ConfigItem<Integer>("PrimaryDark", R.color.primaryDark));
        result.add(new ConfigItem<Integer>("ControlNormal", R.color.controlNormal));
        result.add(new ConfigItem<Integer>("Success", R.color.success));
        result.add(new ConfigItem<Integer>("Additional", R.color.additional));

        return result;
    }

    @Override
    public void onBackPressed() {
        // Sets the left-hand slide pair for leaving, the counterpart of the right-hand pair set in
        // onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configuration_controller);

        initDefaultToolbar();
        setTitle(R.string.view_configuration);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        List<ConfigItem<?>> items = collectConfigItems();
        ListView list = (ListView) findViewById(R.id.list);

        // simple_list_item_2 provides both text1 and text2, which getView looks up for every row.
        list.setAdapter(new ConfigAdapter(ConfigurationController.this, android.R.layout.simple_list_item_2, items));
    }

}
