package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalriro.R;
import com.jalriro.build.JalriroProduct;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

/**
 * The first page of a first notice of loss: the product's image with an activate button (for a
 * claim sent by email link) and a login button, each firing its own event.
 */
public class FnolBootstrapPage extends BasePage {

    /**
     * One fragment serves the page for its whole life; getFragment always returns this same
     * instance.
     */
    FnolBootstrapFragment fragment = new FnolBootstrapFragment();

    public FnolBootstrapPage() {
        // The click handlers reach the page through this back-reference, so it is set before any
        // view is built.
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public static class FnolBootstrapFragment extends BaseFragment {

        FnolBootstrapPage page;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_fnol_bootstrap, parent, false);

            ((ImageView) root.findViewById(R.id.page_fnol_bootstrap_image)).setImageResource(JalriroProduct.GREATHALL_LOGO);
            root.findViewById(R.id.page_fnol_bootstrap_button_activate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button only fires its event; what follows is left to the script.
                    page.trigger("activate");
                }
            });
            root.findViewById(R.id.page_fnol_bootstrap_button_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("login");
                }
            });

            return root;
        }
    }
}
