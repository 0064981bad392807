/*
 * Lets a fragment hold its back-stack depth, which pushFragment sets when the fragment is pushed.
 */
package com.valbevan.wordventure;

interface NavigationStackable {

    void setNavStackPosition(int i);
    int getNavStackPosition();
}
