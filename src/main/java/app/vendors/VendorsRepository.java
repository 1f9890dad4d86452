/*
 * Keeps the camera vendor list in memory and coordinates two CameraVendorsDownloader instances: a
 * vendors-only download that retries and a download with models that does not. When the auth state
 * reports a token and no list is stored, a vendors-only download starts unless one is still
 * active. Its success stores the list and starts the models download, whose success replaces the
 * stored list and cancels any vendors-only download still pending. Wizard callbacks waiting on
 * either download sit in two pending sets; success sends them onCancel, failure onDone, and both
 * clear the set. All shared state is read and written under lock.
 */
package app.vendors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.wizard.CameraChooseView;
import app.text.NaturalOrder;
import com.zentarix.client.model.data.AuthRepository;
import locator.ServiceLocator;
import logging.Logger;

import com.zentarix.client.ui.wizard.camerachoose.WizardCallbacks;
import com.zentarix.sdk.network.data.v4.CameraVendor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class VendorsRepository implements CameraChooseView {
    private final Logger log = ServiceLocator.get(Logger.class);
    private final Object lock = new Object();
    private final AtomicBoolean loaded;

    {
        loaded = new AtomicBoolean(false);
    }

    private final AtomicReference<List<CameraVendor>> allVendors = new AtomicReference<>();
    private final AtomicReference<List<CameraVendor>> popularVendors = new AtomicReference<>();
    private final Set<WizardCallbacks> pendingVendorsListeners = new HashSet<>();
    private final Set<WizardCallbacks> pendingModelsListeners = new HashSet<>();
    private CameraVendorsDownloader vendorsDownloader;
    private CameraVendorsDownloader modelsDownloader;

    public VendorsRepository(AuthRepository authRepository) {
        // Observes the auth state for the lifetime of the repository; only a value of true reaches
        // onCameraRemoved, with no callback.
        authRepository.getAuthStateLiveData().getValue().observeForever(authState -> onAuthStateChanged(authState));
    }

    private void onAuthStateChanged(@Nullable Boolean hasAccessToken) {
        if (hasAccessToken != null && hasAccessToken) {
            onCameraRemoved(null);
        }
    }

    private void storeVendors(List<CameraVendor> vendors) {
        synchronized (lock) {
            // A null result stores two empty lists, so allVendors is non-null afterwards and
            // onCameraRemoved will not download again.
            if (vendors == null) {
                allVendors.set(Collections.<CameraVendor>emptyList());
                popularVendors.set(Collections.<CameraVendor>emptyList());
            } else {
                List<CameraVendor> populars = new ArrayList<>();
                for (CameraVendor cn : vendors) {
                    if (cn.isPopular()) {
                        populars.add(cn);
                    }
                }
                // Popular vendors are ordered by their order value and then by name; the full list
                // is sorted by name in place, so the caller's list itself changes.
                Collections.sort(populars, new PopularityComparator());
                Collections.sort(vendors, new NameComparator());

                allVendors.set(vendors);
                popularVendors.set(populars);
            }
            log.debug("update all vendors: got " + allVendors.get().size());
            log.debug("update popular vendors: got " + popularVendors.get().size());
        }
    }

    @Override
    public void onCameraSelected(WizardCallbacks activity) {
        synchronized (lock) {
            // Removes the activity from both pending sets, so no later download result is reported
            // to it.
            pendingVendorsListeners.remove(activity);
            pendingModelsListeners.remove(activity);
        }
    }

    @Override
    @NonNull
    public List<CameraVendor> getVendors() {
        synchronized (lock) {
            List<CameraVendor> tmp = allVendors.get();
            return tmp != null ? tmp : Collections.<CameraVendor>emptyList();
        }
    }

    @Override
    public List<CameraVendor> getSearchVendors() {
        synchronized (lock) {
            // Unlike getVendors, this returns null until storeVendors has run.
            return popularVendors.get();
        }
    }

    @Override
    public boolean isLoading() {
        synchronized (lock) {
            // Reports the flag that DownloadListener sets once a models download succeeded;
            // nothing here sets it back to false.
            return loaded.get();
        }
    }

    @Override
    public void onCameraAdded(WizardCallbacks activity) {
        synchronized (lock) {
            if (activity != null) {
                pendingModelsListeners.add(activity);
            }
            // Only one models download runs at a time, created without retries; later callers just
            // join the pending set and hear when it ends.
            if (modelsDownloader == null) {
                modelsDownloader = new CameraVendorsDownloader(true, new DownloadListener(), false);
                modelsDownloader.request();
            }
        }
    }

    @Override
    public void onCameraRemoved(WizardCallbacks camerasCustomActivity) {
        synchronized (lock) {
            // A stored list means the data is ready, so the callback gets onCancel right away
            // without a new download.
            if (allVendors.get() != null) {
                if (camerasCustomActivity != null) {
                    camerasCustomActivity.onCancel();
                }
            } else {
                if (camerasCustomActivity != null) {
                    pendingVendorsListeners.add(camerasCustomActivity);
                }
                // A new retrying download starts when none exists or the previous one has spent
                // its retries; otherwise the callback stays in the pending set and also gets
                // onDone now.
                if (vendorsDownloader == null || vendorsDownloader.retriesExhausted()) {
                    vendorsDownloader = new CameraVendorsDownloader(false,
                            new RefreshListener(), true);
                    vendorsDownloader.request();
                } else {
                    if (camerasCustomActivity != null) {
                        camerasCustomActivity.onDone();
                    }
                }
            }
        }
    }

    private class DownloadListener implements CameraVendorsDownloader.VendorsListener {

        private void notifyListeners(Collection<WizardCallbacks> listeners) {
            // Callers in this file already hold lock, which is allowed because Java monitors are
            // reentrant.
            synchronized (lock) {
                loaded.set(true);
                for (WizardCallbacks l : listeners) {
                    l.onCancel();
                }
                listeners.clear();
            }
        }

        @Override
        public void onVendorsLoaded(List<CameraVendor> vendors) {
            CameraVendorsDownloader toCancel;
            synchronized (lock) {
                // Clearing the field lets a later onCameraAdded start a new models download.
                modelsDownloader = null;
                // The list with models replaces the vendors-only result, so that download is
                // dropped here and canceled once the repository lock is released.
                toCancel = vendorsDownloader;
                vendorsDownloader = null;
                storeVendors(vendors);
                notifyListeners(pendingVendorsListeners);
                notifyListeners(pendingModelsListeners);
            }
            // cancel the pending vendors-only download
            if (toCancel != null) {
                toCancel.cancel();
            }
        }

        @Override
        public void onFailure() {
            synchronized (lock) {
                modelsDownloader = null;
                // Only callers waiting for models hear of the failure; the stored list and
                // pendingVendorsListeners are left unchanged.
                for (WizardCallbacks l : pendingModelsListeners) {
                    l.onDone();
                }
                pendingModelsListeners.clear();
            }
        }
    }

    private class RefreshListener implements CameraVendorsDownloader.VendorsListener {
        @Override
        public void onVendorsLoaded(List<CameraVendor> vendors) {
            synchronized (lock) {
                vendorsDownloader = null;
                storeVendors(vendors);
                for (WizardCallbacks l : pendingVendorsListeners) {
                    l.onCancel();
                }
                pendingVendorsListeners.clear();
                // Passing null adds no callback and starts the models download unless one is
                // already running.
                onCameraAdded(null);
            }
        }

        @Override
        public void onFailure() {
            synchronized (lock) {
                // Clearing the field lets the next onCameraRemoved start a fresh download with a
                // full retry budget.
                vendorsDownloader = null;
                for (WizardCallbacks l : pendingVendorsListeners) {
                    l.onDone();
                }
                pendingVendorsListeners.clear();
            }
        }
    }

    private class PopularityComparator implements Comparator<CameraVendor> {
        @Override
        public int compare(CameraVendor lhs, CameraVendor rhs) {
            // Vendors with an order value come before those without, lower values first; ties and
            // two missing values fall back to the name, so orders 1, null and 3 sort as 1, 3,
            // null, and two vendors with order 2 are ordered by compareNatural on their names.
            Integer value1 = lhs.getOrder();
            Integer value2 = rhs.getOrder();
            int order;
            if (value1 != null || value2 != null) {
                if (value1 == null) {
                    order = 1;
                } else if (value2 == null || value1 < value2) {
                    order = -1;
                } else if (value1.equals(value2)) {
                    order = 0;
                } else {
                    order = 1;
                }
            } else {
                order = 0;
            }
            if (order != 0) return order;
            return NaturalOrder.compareNatural(lhs.getName(), rhs.getName());
        }
    }

    private class NameComparator implements Comparator<CameraVendor> {
        @Override
        public int compare(CameraVendor lhs, CameraVendor rhs) {
            return NaturalOrder.compareNatural(lhs.getName(), rhs.getName());
        }
    }
}
