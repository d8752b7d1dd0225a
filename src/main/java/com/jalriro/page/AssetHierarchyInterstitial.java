/*
 * Supplies the asset-specific layout resource to the shared HierarchyInterstitial behaviour.
 */
package com.jalriro.page;

import android.support.annotation.LayoutRes;

import com.jalriro.R;
import com.jalriro.page.internal.HierarchyInterstitial;

public class AssetHierarchyInterstitial
    extends HierarchyInterstitial
{
    @Override
    @LayoutRes
    public int getLayout()
    {
        return R.layout.page_hierarchy_asset_interstitial;
    }
}
