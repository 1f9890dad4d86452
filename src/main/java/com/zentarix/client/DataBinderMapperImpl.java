/*
 * Resolves data-binding objects for this module's layouts: a layout resource id becomes a local
 * index 1 to 11 through the static table, and that index picks which binding class is built once
 * the root view's tag has been checked. getLayoutId runs the same table backwards from a tag
 * string, and convertBrIdToString turns BR ids back into names. The local index ties together the
 * static block, the switch cases and LAYOUT_NAMES, so adding or reordering a layout means changing
 * all three in step. Layouts of other modules come from the mappers that collectDependencies
 * returns.
 */
package com.zentarix.client;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;

import app.ui.binding.CameraItemBindingImpl;
import app.ui.binding.FaceEventListItemBinding;
import app.ui.binding.FaceEventItemBindingImpl;
import app.ui.binding.TimeFrameEditorBinding;
import app.ui.binding.FragmentRecordingScheduleCopyingBindingImpl;
import app.ui.binding.FragmentRecordingSettingsBindingImpl;
import app.ui.binding.LoginConfirmationBySecondFactorBindingImpl;
import app.ui.binding.LoginTwoFactorBinding;
import app.ui.binding.SignUpFormFragmentBindingImpl;
import app.ui.binding.SignUpStartFragmentBindingImpl;
import app.ui.binding.WizardConnectQrStep4BindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout ids and values the local indices 1 to 11; the initial capacity matches the
   * 11 entries. A missing key reads as 0, which every lookup here treats as a layout outside this
   * table.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(11);

  static {
    layoutIds.put(R.layout.archive_export_item_view, 1);
    layoutIds.put(R.layout.face_event_detailed_view, 2);
    layoutIds.put(R.layout.face_event_item, 3);
    layoutIds.put(R.layout.fragment_day_schedule_update, 4);
    layoutIds.put(R.layout.fragment_recording_schedule_copying, 5);
    layoutIds.put(R.layout.fragment_recording_settings, 6);
    layoutIds.put(R.layout.login_confirmation_by_second_factor, 7);
    layoutIds.put(R.layout.login_via_password_fragment, 8);
    layoutIds.put(R.layout.sign_up_form_fragment, 9);
    layoutIds.put(R.layout.sign_up_start_fragment, 10);
    layoutIds.put(R.layout.wizard2_connect_qr_step_4, 11);
  }

  /**
   * Returns a new list on each call holding the base-adapters mapper and the simpleui module's
   * mapper, so their layouts and BR ids are resolved alongside this module's.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.zentarix.client.simpleui.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single root view: returns null when layoutId is not in the table, and
   * throws when the layout is known but the view's tag is missing or names another layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // Zero is SparseIntArray's default for an absent key, so only the 11 registered layouts pass
    // this test.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout without a tag can't be matched to a binding class, so this is an error
      // rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with "layout/<name>_0" for its own layout; for example index 3
      // accepts only "layout/face_event_item_0" and builds FaceEventItemBindingImpl, while any
      // other tag throws IllegalArgumentException quoting the received tag.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/archive_export_item_view_0".equals(tag)) {
            return new CameraItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for archive_export_item_view is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/face_event_detailed_view_0".equals(tag)) {
            return new FaceEventListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for face_event_detailed_view is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/face_event_item_0".equals(tag)) {
            return new FaceEventItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for face_event_item is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/fragment_day_schedule_update_0".equals(tag)) {
            return new TimeFrameEditorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_day_schedule_update is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/fragment_recording_schedule_copying_0".equals(tag)) {
            return new FragmentRecordingScheduleCopyingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recording_schedule_copying is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/fragment_recording_settings_0".equals(tag)) {
            return new FragmentRecordingSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recording_settings is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/login_confirmation_by_second_factor_0".equals(tag)) {
            return new LoginConfirmationBySecondFactorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_confirmation_by_second_factor is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/login_via_password_fragment_0".equals(tag)) {
            return new LoginTwoFactorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for login_via_password_fragment is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/sign_up_form_fragment_0".equals(tag)) {
            return new SignUpFormFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sign_up_form_fragment is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/sign_up_start_fragment_0".equals(tag)) {
            return new SignUpStartFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sign_up_start_fragment is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/wizard2_connect_qr_step_4_0".equals(tag)) {
            return new WizardConnectQrStep4BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for wizard2_connect_qr_step_4 is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts outside the table, since every value it holds has a case that
    // either returns or throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The root tag is "layout/<layout name>_0"; an unknown tag gives 0.
    for (int i = 0; i < layoutIds.size(); i++) {
      // LAYOUT_NAMES counts from 0 while the table values start at 1, hence the minus one; e.g.
      // tag "layout/face_event_item_0" matches the entry with value 3, LAYOUT_NAMES[2], and the
      // method returns R.layout.face_event_item. A null tag never equals the built string, so it
      // falls through to 0.
      if (("layout/" + LAYOUT_NAMES[layoutIds.valueAt(i) - 1] + "_0").equals(tag)) {
        return layoutIds.keyAt(i);
      }
    }
    return 0;
  }

  /** The layout names of the local indices 1 to 11, in the order of the static block. */
  private static final String[] LAYOUT_NAMES = {"archive_export_item_view", "face_event_detailed_view",
      "face_event_item", "fragment_day_schedule_update", "fragment_recording_schedule_copying",
      "fragment_recording_settings", "login_confirmation_by_second_factor", "login_via_password_fragment",
      "sign_up_form_fragment", "sign_up_start_fragment", "wizard2_connect_qr_step_4"};

  /** The names of the BR ids, indexed by id. */
  private static final String[] BR_NAMES = {"_all", "faceNotification", "isWatchButtonVisible",
      "onItemClickListener", "onWatchButtonClick", "viewModel"};

  /**
   * Maps a BR id to its name by array index: 5 gives "viewModel", while a negative id or one of 6
   * or more gives null. BR_NAMES must list the names in the same order as the BR constants.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
  }

  /**
   * Variant for a root made of several views; only views[0]'s tag is checked, so a known layout
   * with an untagged first view throws, and every other path returns null, including a known
   * layout with a tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array has no first view to read, so this returns before views[0] is indexed.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
