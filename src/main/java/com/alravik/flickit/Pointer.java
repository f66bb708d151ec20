package com.alravik.flickit;

/**
 * A star: its position and falling speed, tied to the Starfield it was created for.
 */
class Pointer {
    final Starfield starfield;

    Pointer(Starfield starfield) {
        super();
        this.starfield = starfield;
     }

    public float x;
    public float y;
    public float speed;
}
