package com.norletor.homescreen.clientapi;

/**
 * Which of the home screen's shortcut lists an entry goes to.
 */
public enum Where {
    RECENT,
    FAVOURITES
}
