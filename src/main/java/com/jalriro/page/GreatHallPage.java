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
 * The first page: the product's logo with a login and a signup button, each firing its own event.
 */
public class GreatHallPage extends BasePage {

    /**
     * One fragment serves the page for its whole life, returned by every getFragment call.
     */
    GreatHallFragment fragment = new GreatHallFragment();

    public GreatHallPage() {
        // Set before any view exists; both click handlers reach the page through it.
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public static class GreatHallFragment extends BaseFragment {

        GreatHallPage page;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_great_hall, parent, false);

            ((ImageView) root.findViewById(R.id.page_great_hall_logo)).setImageResource(JalriroProduct.GREATHALL_LOGO);
            root.findViewById(R.id.page_great_hall_button_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The page only fires the event; the login and signup flows are left to the
                    // script.
                    page.trigger("login");
                }
            });
            root.findViewById(R.id.page_great_hall_button_signup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("signup");
                }
            });

            return root;
        }
    }
}
