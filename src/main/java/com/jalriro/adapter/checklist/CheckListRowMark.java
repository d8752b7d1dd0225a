/*
 * Each check state names the drawable that marks an attribute row as not applicable, empty (cross)
 * or filled (check).
 */
package com.jalriro.adapter.checklist;

import com.jalriro.R;

public enum CheckListRowMark {
    notapplicable {
        @Override public int getResource() {
            return R.drawable.checklist_na;
        }
    },
    empty {
        @Override public int getResource() {
            return R.drawable.checklist_cross;
        }
    },
    filled {
        @Override public int getResource() {
            return R.drawable.checklist_check;
        }
    };

    abstract public int getResource();
    
}
