/*
 * Fixed integer ids for binding variables; BR_NAMES in DataBinderMapperImpl turns each back into
 * its name by index.
 */
package com.zentarix.client;

public class BR {
  public static final int _all = 0;

  public static final int faceNotification = 1;

  public static final int isWatchButtonVisible = 2;

  public static final int onItemClickListener = 3;

  public static final int onWatchButtonClick = 4;

  public static final int viewModel = 5;
}
