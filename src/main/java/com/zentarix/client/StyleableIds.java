package com.zentarix.client;

/**
 * Each array is kept in ascending numeric order.
 */
public final class StyleableIds {
  /**
   * Some values appear in several arrays. Each array is a separate instance, so editing one leaves
   * the others unchanged.
   */
  public static final int[] pairedAttrs = {
      2130969046
  ,     2130969585
  };
  public static final int[] sixAttrs = {
      2130968952
  ,     2130968953
  ,     2130969036
  ,     2130969068
  ,     2130969514
  ,     2130969696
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
      2130969585
  ,     2130969587
  };
  public static final int[] eightAttrs = {
      2130969053
  ,     2130969185
  ,     2130969470
  ,     2130969535
  ,     2130969585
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
  ,     2130969585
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
