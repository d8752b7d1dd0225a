/*
 * Presents four role choices and reports which one was tapped. Each tap target in the inflated
 * layout triggers a fixed event name on the page, and the page's constructor links itself into the
 * fragment so those handlers can reach it.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

public class RolePickerPage extends BasePage {

    /**
     * One fragment per page, linked in the constructor; getFragment always returns this same
     * instance.
     */
    RolePickerFragment fragment = new RolePickerFragment();

    public RolePickerPage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }


    public static class RolePickerFragment extends BaseFragment {

        RolePickerPage page;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_role_picker, parent, false);

            // Each listener sends only an event name with no data, so the role is carried by the
            // name itself; for example, the homeowner view sends 'pick-homeowner'.
            root.findViewById(R.id.page_role_picker_homeowner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("pick-homeowner");
                }
            });
            root.findViewById(R.id.page_role_picker_inventory_pro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("pick-inventory-pro");
                }
            });
            root.findViewById(R.id.page_role_picker_inspections).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("pick-inspections");
                }
            });
            root.findViewById(R.id.page_role_picker_claims).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("pick-claims");
                }
            });

            return root;
        }

    }

}
