/*
 * Supplies the room layout resource to the shared HierarchyInterstitial behaviour.
 */
package com.jalriro.page;

import com.jalriro.R;
import com.jalriro.page.internal.HierarchyInterstitial;

public class RoomHierarchyInterstitial extends HierarchyInterstitial {

    @Override
    public int getLayout() {
        return R.layout.page_hierarchy_room_interstitial;
    }
}
