package com.qualadex.android.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Assets parsed from a backend answer, and whether the call that gave them succeeded.
 */
public class AssetData<T> {

    public boolean successful;
    public List<T> assets = new ArrayList<>();
}
