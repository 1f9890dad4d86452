package com.zentarix.client;

import com.extcam.cameraviewer.R;

/**
 * Each array is kept in ascending numeric order of the literal ids. Those 0x7f04… ids can't be attributes in this
 * build (aapt gives attributes the first type, 0x7f01…): the rows' title and InputItem's hint and input mode, which layouts set,
 * stand in their places as R.attr's, so each index a widget reads stays.
 */
public final class StyleableIds {
  /**
   * Some values appear in several arrays. Each array is a separate instance, so editing one leaves
   * the others unchanged.
   */
  public static final int[] pairedAttrs = {
      2130969046
  ,     R.attr.title
  };
  public static final int[] sixAttrs = {
      2130968952
  ,     2130968953
  ,     R.attr.hint
  ,     2130969068
  ,     2130969514
  ,     R.attr.inputMode
  };
  public static final int[] entriesAttrs = {
      16842930
  ,     2130969425
  ,     2130969704
  };
  public static final int[] lateSingleAttr = {
      2130969435
  };
  public static final int[] textInputAttrs = {
      16843088
  ,     16843091
  ,     16843104
  ,     16843296
  ,     2130968728
  };
  public static final int[] sharedAttrPair = {
      R.attr.title
  ,     2130969587
  };
  public static final int[] eightAttrs = {
      2130969053
  ,     2130969185
  ,     2130969470
  ,     2130969535
  ,     R.attr.title
  ,     2130969586
  ,     2130969627
  ,     2130969702
  };
  public static final int[] sevenAttrs = {
      2130969053
  ,     2130969322
  ,     2130969470
  ,     2130969528
  ,     2130969529
  ,     R.attr.title
  ,     2130969628
  };
  public static final int[] earlySingleAttr = {
      2130968661
  };
  public static final int[] spreadAttrPair = {
      2130968705
  ,     2130969536
  };
  public static final int[] consecutiveAttrs = {
      2130968725
  ,     2130968726
  ,     2130968727
  };
}
