/*
 * Lets a fragment ask its host activity to open one of the measuring or health pages.
 */
package com.renvitia.inticaremr.ui.view.listener;

/**
 * Implemented by the main activity so that its fragments can open the measuring and health pages.
 */
public interface FragmentToActivityListener {

    void toEcgPage();

    void toBpiPage();

    void toGisPage();

    void toAskDoctor();

    void toHeartHealth();

    void toSportHealth();

    void toHrvPage();
}
