package com.valbevan.wordventure;

import android.app.Fragment;

/**
 * The fragment every screen extends. pushFragment numbers it through NavigationStackable; a
 * fragment that was never pushed (a root) stays at position 0.
 */
public class BaseFragment extends Fragment implements NavigationStackable {
    private int navStackPosition;

    public NavControllerActivity getNavController() {
        return (NavControllerActivity) getActivity();
    }

    /**
     * Called by the generated subclasses once the views are bound, before their @AfterViews
     * methods. Screens override it where they need to.
     */
    protected void setupViews() {
    }

    @Override
    public void setNavStackPosition(int i) {
        navStackPosition = i;
    }

    @Override
    public int getNavStackPosition() {
        return navStackPosition;
    }
}
