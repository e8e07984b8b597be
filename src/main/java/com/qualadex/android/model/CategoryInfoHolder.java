package com.qualadex.android.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The categories of a quiz review: the quiz's own category first, then its subcategories.
 */
public class CategoryInfoHolder {
  @NonNull
  public ArrayList<CategoryAsset> categoryInfoList = new ArrayList<>();
}
