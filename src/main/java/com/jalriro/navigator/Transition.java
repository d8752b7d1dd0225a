/*
 * Lists the page-change animations; perform applies a constant's animations to a fragment
 * transaction, then replaces the page container's content with the target fragment.
 */
package com.jalriro.navigator;

import android.support.v4.app.FragmentTransaction;

import com.jalriro.R;
import com.jalriro.page.internal.BaseFragment;

public enum Transition {
    none {
        @Override
        protected void decorate(FragmentTransaction t) {
        }
    },
    slideleft {
        @Override
        protected void decorate(FragmentTransaction t) {
            t.setCustomAnimations(R.anim.slideleft_in, R.anim.slideleft_out);
        }
    },
    slideright {
        @Override
        protected void decorate(FragmentTransaction t) {
            t.setCustomAnimations(R.anim.slideright_in, R.anim.slideright_out);
        }
    };

    public void perform(FragmentTransaction txn, BaseFragment to) {
        // Animations must be set before replace, since setCustomAnimations applies only to
        // operations added after it.
        decorate(txn);
        txn.replace(R.id.navigator_pagecontainer, to);
    }

    /**
     * Each constant supplies its enter and exit animations, and none adds nothing.
     */
    protected abstract void decorate(FragmentTransaction t);
}
