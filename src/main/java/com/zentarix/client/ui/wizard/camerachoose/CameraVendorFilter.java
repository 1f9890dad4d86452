/*
 * Filters the camera picker's vendors using Android's Filter machinery. refilter passes the
 * request to filter(), performFiltering builds the result off the UI thread, and publishResults
 * hands it back to the presenter. With no request, the result is either the whole vendor list or
 * the selected vendor's models sorted by name. With a request, the text becomes a case-insensitive
 * regex whose even groups are the search terms, and a ResultCollector visit sorts vendors and
 * models into match buckets. VendorGroups then merges those buckets and flattens them into vendor
 * rows, each followed by its model rows.
 */
package com.zentarix.client.ui.wizard.camerachoose;

import android.util.Pair;
import android.widget.Filter;

import app.text.NaturalOrder;
import camera.wizard.CameraChooseView;
import com.zentarix.sdk.network.data.v4.CameraModel;
import com.zentarix.sdk.network.data.v4.CameraVendor;
import actions.FilterAction;
import logging.Logger;
import locator.ServiceLocator;
import models.VendorModelBrief;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CameraVendorFilter extends Filter {
    private final Logger logger = ServiceLocator.get(Logger.class);
    private final Comparator<VendorModelBrief> nameComparator = new BriefNameComparator();
    private final CameraFilterPresenter presenter;
    private final CameraChooseView vendorProvider;
    /**
     * Written in performFiltering and read by findMatchStart during filtering and by
     * publishResults afterwards; null when the request is empty.
     */
    private Pattern filterPattern;
    private FilterAction action;
    private final FilterParams params;

    CameraVendorFilter(CameraFilterPresenter presenter, CameraChooseView vendorProvider, FilterParams filterParams, FilterAction action) {
        this.presenter = presenter;
        this.vendorProvider = vendorProvider;
        params = filterParams;
        this.action = action;
    }

    /**
     * Feeds the collector each vendor and then each of its models, in list order, so a vendor is
     * always seen before its models.
     */
    private void visitVendors(List<CameraVendor> vendors, ResultCollector collector) {
        for (CameraVendor vendor : vendors) {
            collector.onVendor(vendor);
            for (CameraModel cameraModel : vendor.getCameraModels()) {
                collector.onModel(new VendorModelBrief(vendor, cameraModel));
            }
        }
    }

    /**
     * Buckets: vendors whose name starts with the first term, vendors matching further in, and
     * per-vendor model lists split by whether the match starts at position 0. LinkedHashMaps keep
     * first-seen order until buildResultList sorts.
     */
    private List<Object> filterByName(List<CameraVendor> vendors) {
        String stringLower = params.getRequest().toLowerCase();
        final List<CameraVendor> partialMatchVendors = new ArrayList<>();
        final Map<CameraVendor, List<VendorModelBrief>> fullMatchVendors = new LinkedHashMap<>();
        final Map<CameraVendor, List<VendorModelBrief>> fullMatchModelsPartialVendors = new LinkedHashMap<>();
        final Map<CameraVendor, List<VendorModelBrief>> partialMatchModelsFullVendors = new LinkedHashMap<>();
        visitVendors(vendors, new ResultCollector() {
            @Override
            public void onModel(VendorModelBrief brief) {
                if (matchModel(brief, true)) { // match by vendor and model name
                    return;
                }
                matchModel(brief, false); // then by model name only
            }

            @Override
            public void onVendor(CameraVendor vendor) {
                // -1 means no match, 0 a match at the name's start, and more than 0 a match later
                // on; for example, request "an" gives 1 for "Canon", which goes to
                // partialMatchVendors.
                int matchStart = findMatchStart(vendor.getName());
                if (matchStart == 0) {
                    fullMatchVendors.put(vendor, new ArrayList<VendorModelBrief>());
                } else if (matchStart > 0) {
                    partialMatchVendors.add(vendor);
                }
            }

            private boolean matchModel(VendorModelBrief brief, boolean vendorFullMatch) {
                String modelName = brief.getModel().getName();
                if (vendorFullMatch) {
                    String vendorName = brief.getVendor().getName();
                    // Matches against "vendor model", the same joined text the adapter later
                    // highlights.
                    modelName = CameraVendorsAdapter.joinVendorModel(vendorName, modelName).toString();
                }
                int matchStart = findMatchStart(modelName);
                boolean success = matchStart >= 0;
                if (success) {
                    // A match starting at 0 goes to fullMatchModelsPartialVendors, any other match
                    // to partialMatchModelsFullVendors; each vendor's list is created on first
                    // use.
                    Map<CameraVendor, List<VendorModelBrief>> map = matchStart == 0 ? fullMatchModelsPartialVendors : partialMatchModelsFullVendors;
                    List<VendorModelBrief> briefs = map.get(brief.getVendor());
                    if (briefs == null) {
                        briefs = new ArrayList<>();
                        map.put(brief.getVendor(), briefs);
                    }
                    briefs.add(brief);
                }
                return success;
            }
        });
        // Vendors whose own name starts with the first term go in first, with the flag set and an
        // empty model list for now.
        VendorGroups vendorGroups = new VendorGroups();
        for (Map.Entry<CameraVendor, List<VendorModelBrief>> entry : fullMatchVendors.entrySet()) {
            vendorGroups.putVendor(entry.getKey(), entry.getValue(), true);
        }
        if (stringLower.length() > 0) {
            // Merge order: models matched from the start (flag true), then name-matched vendors
            // not yet present (flag false), then the remaining models (flag false). Because
            // mergeModels ORs the flag, a vendor keeps true once any source set it.
            vendorGroups.mergeModelsMap(fullMatchModelsPartialVendors, true);
            for (CameraVendor vendor : partialMatchVendors) {
                if (!vendorGroups.containsVendor(vendor)) {
                    vendorGroups.putVendor(vendor, new ArrayList<VendorModelBrief>(), false);
                }
            }
            vendorGroups.mergeModelsMap(partialMatchModelsFullVendors, false);
            // Any vendor still without models, such as one matched only by its own name, gets all
            // of its models so its row never appears alone.
            for (CameraVendor key : vendorGroups.getVendors()) {
                List<VendorModelBrief> cameraModels = vendorGroups.getModels(key);
                if (cameraModels.size() <= 0 && key.getCameraModels() != null) {
                    for (CameraModel cameraModel : key.getCameraModels()) {
                        cameraModels.add(new VendorModelBrief(key, cameraModel));
                    }
                }
            }
        }
        return vendorGroups.buildResultList();
    }

    /**
     * Example: " ax  m " trims to "ax  m", and the whitespace run becomes ") (?i)(". Wrapping
     * gives " (?i)(ax) (?i)(m) ", and each space then turns into a lazy gap:
     * "(.*?)(?i)(ax)(.*?)(?i)(m)(.*?)". Groups 2 and 4 hold the terms, a layout findMatchStart and
     * the adapter's bolding depend on.
     */
    private static Pattern toSearchPattern(String filter) {
        filter = filter.trim();
        // escape specials
        filter = filter.replaceAll("(?=[]\\[+&$|!(){}^\"~*?:\\\\-])", "\\\\");
        filter = filter.replaceAll("(\\s)+", ") (?i)(");
        filter = String.format(" (?i)(%s) ", filter);
        // Must come after the wrapping, since it converts every whitespace, including the
        // separators just inserted, into "(.*?)".
        filter = filter.replaceAll("\\s", "(.*?)");
        return Pattern.compile(filter);
    }

    /**
     * False when the full vendor list has exactly one entry or a vendor is selected; it counts
     * getVendors even in popular mode.
     */
    private boolean shouldShowVendorList() {
        return vendorProvider.getVendors().size() != 1 && params.isAllVendors();
    }

    /**
     * matches() needs the whole name to fit the pattern; with the lazy leading gap, group 2 starts
     * at the earliest position of the first term that still lets the other terms follow. For
     * example, the pattern for "ax m" on "Axora M10" returns 0.
     */
    private int findMatchStart(final String name) {
        Matcher m = filterPattern.matcher(name);
        return m.matches() ? m.start(2) : -1;
    }

    /**
     * The snapshot request becomes the CharSequence that performFiltering receives.
     */
    public void refilter() {
        filter(params.getRequest());
    }

    public FilterAction getAction() {
        return action;
    }

    /**
     * Popular mode draws from getSearchVendors, otherwise from getVendors.
     */
    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();
        List<CameraVendor> items;
        if (params.isOnlyPopular()) {
            items = vendorProvider.getSearchVendors();
        } else {
            items = vendorProvider.getVendors();
        }
        String filterStr = charSequence != null ? charSequence.toString() : null;
        if (filterStr != null && filterStr.length() > 0) {
            filterPattern = toSearchPattern(filterStr);
            // Filter by given string
            List<Object> fItems = filterByName(items);
            filterResults.values = fItems;
            filterResults.count = fItems.size();
            logger.log("Filtered | filter length: " + filterStr.length());
            logger.log("Filtered | by filter " + filterStr + ": " + fItems.size());
        } else {
            // Cleared so publishResults stores no pattern and the adapter shows plain text.
            filterPattern = null;

            // Show all vendors
            if (shouldShowVendorList()) {
                filterResults.values = items;
                filterResults.count = items.size();
            } else {
                // Show models for selected vendor
                List<VendorModelBrief> vendorModels = new ArrayList<>();
                // With no vendor selected this branch yields an empty list.
                CameraVendor vendor = params.getVendor();
                if (vendor != null && vendor.getCameraModels() != null) {
                    Iterator<CameraModel> iterator = vendor.getCameraModels().iterator();
                    while (iterator.hasNext()) {
                        CameraModel cameraModel = iterator.next();
                        vendorModels.add(new VendorModelBrief(vendor, cameraModel));
                    }
                    logger.log("Filtered | models for " + vendor.getName() + ": " + vendorModels.size());
                }
                // Sorted by model name via NaturalOrder.
                Collections.sort(vendorModels, nameComparator);
                filterResults.values = vendorModels;
                filterResults.count = vendorModels.size();
            }
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        params.setPattern(filterPattern);
        presenter.onFilterResult(this, params, (List<Object>) filterResults.values);
    }

    private class BriefNameComparator implements Comparator<VendorModelBrief> {
        @Override
        public int compare(VendorModelBrief l, VendorModelBrief r) {
            return NaturalOrder.compareNatural(l.getModel().getName(), r.getModel().getName());
        }
    }

    /**
     * Maps each vendor to its model list and a flag marking a match that starts at position 0;
     * insertion order holds until buildResultList sorts.
     */
    private class VendorGroups {
        final Map<CameraVendor, Pair<List<VendorModelBrief>, Boolean>> groups = new LinkedHashMap<>();

        /**
         * For a vendor already present, appends to its existing list and ORs the flag, so true is
         * never lost.
         */
        private void mergeModels(CameraVendor vendor, List<VendorModelBrief> models, boolean startsWith) {
            if (!groups.containsKey(vendor)) {
                putVendor(vendor, models, startsWith);
            } else {
                Pair<List<VendorModelBrief>, Boolean> oldEntry = groups.get(vendor);
                oldEntry.first.addAll(models);
                putVendor(vendor, oldEntry.first, oldEntry.second || startsWith);
            }
        }

        private void mergeModelsMap(Map<CameraVendor, List<VendorModelBrief>> modelsMap, boolean startsWith) {
            for (CameraVendor vendor : modelsMap.keySet()) {
                List<VendorModelBrief> models = modelsMap.get(vendor);
                mergeModels(vendor, models, startsWith);
            }
        }

        private List<Object> buildResultList() {
            List<Pair<CameraVendor, Boolean>> resultPairs = new ArrayList<>();
            for (Map.Entry<CameraVendor, Pair<List<VendorModelBrief>, Boolean>> m : groups.entrySet()) {
                resultPairs.add(new Pair<>(m.getKey(), m.getValue().second));
            }
            // Sort result
            Collections.sort(resultPairs, new Comparator<Pair<CameraVendor, Boolean>>() {
                @Override
                public int compare(Pair<CameraVendor, Boolean> l, Pair<CameraVendor, Boolean> r) {
                    // Vendors whose own name starts with the first term come first, in natural
                    // name order; the rest sort by flag (true first) and then by name. Example:
                    // with "ax", "Axora" precedes "Lumax", and among the rest, a vendor with a
                    // model text starting with "ax" precedes one matched only inside.
                    Boolean leftFullMatch = findMatchStart(l.first.getName()) == 0;
                    Boolean rightFullMatch = findMatchStart(r.first.getName()) == 0;
                    int compare = rightFullMatch.compareTo(leftFullMatch);
                    if (compare != 0) {
                        return compare;
                    }
                    compare = NaturalOrder.compareNatural(l.first.getName(), r.first.getName());
                    if (leftFullMatch) {
                        return compare;
                    }
                    // with model full match first
                    int modelCompare = r.second.compareTo(l.second);  // reversed order, since we want 'true' items first
                    return modelCompare != 0 ? modelCompare : compare;
                }
            });
            // Flattens into each vendor row followed by its models in VendorModelBrief's own
            // ordering; the adapter tells the rows apart by type.
            List<Object> result = new ArrayList<>();
            for (Pair<CameraVendor, Boolean> resultsPair : resultPairs) {
                CameraVendor vendor = resultsPair.first;
                result.add(vendor);
                List<VendorModelBrief> models = getModels(vendor);
                Collections.sort(models);
                result.addAll(models);
            }
            return result;

        }

        boolean containsVendor(CameraVendor vendor) {
            return groups.containsKey(vendor);
        }

        /**
         * Callers only pass vendors already present in groups.
         */
        List<VendorModelBrief> getModels(CameraVendor vendor) {
            return groups.get(vendor).first;
        }

        Set<CameraVendor> getVendors() {
            return groups.keySet();
        }

        void putVendor(CameraVendor vendor, List<VendorModelBrief> models, boolean startsWith) {
            groups.put(vendor, new Pair<>(models, startsWith));
        }
    }
}
