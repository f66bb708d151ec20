package com.alravik.flickit;

/**
 * A touch point with a radius, tied to the Starfield it was created for.
 */
class Pointer {
    final Starfield starfield;

    Pointer(Starfield starfield) {
        super();
        this.starfield = starfield;
     }

    public float x;
    public float y;
    public float radius;
}
