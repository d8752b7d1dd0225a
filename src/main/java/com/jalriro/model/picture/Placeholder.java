/*
 * Maps each kind of item to the small placeholder drawable shown for it, returned as an Android
 * resource id.
 */
package com.jalriro.model.picture;

import com.jalriro.R;

public enum Placeholder {
    home { public int getDrawable() { return R.drawable.placeholder_home_small; } },
    /**
     * This kind reuses the home placeholder.
     */
    structure { public int getDrawable() { return R.drawable.placeholder_home_small; } },
    room { public int getDrawable() { return R.drawable.placeholder_room_small; } },
    auto { public int getDrawable() { return R.drawable.placeholder_auto_small; } },
    asset { public int getDrawable() { return R.drawable.placeholder_asset_small; } },
    claim { public int getDrawable() { return R.drawable.placeholder_claim_small; } },
    textnote { public int getDrawable() { return R.drawable.placeholder_textnote_small; } },
    /**
     * Returning 0, which is never a valid Android resource id, means this kind has no placeholder
     * drawable.
     */
    picturenote { public int getDrawable() { return 0; } },
    contactnote { public int getDrawable() { return R.drawable.placeholder_contact_small; } };

    abstract public int getDrawable();
}
