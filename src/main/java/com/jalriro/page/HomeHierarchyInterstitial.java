/*
 * Supplies the home layout resource to the shared hierarchy interstitial through getLayout.
 */
package com.jalriro.page;

import com.jalriro.R;
import com.jalriro.page.internal.HierarchyInterstitial;

public class HomeHierarchyInterstitial extends HierarchyInterstitial{
    @Override
    public int getLayout() {
        return R.layout.page_hierarchy_home_interstitial;
    }
}
