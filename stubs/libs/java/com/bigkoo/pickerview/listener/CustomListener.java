/* Stand-in for the picker library's (com.bigkoo.pickerview, served by no registry) custom-layout hook. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    /** Called once with the inflated custom layout, so the app can wire its title, close and confirm views. */
    void customLayout(View v);
}
