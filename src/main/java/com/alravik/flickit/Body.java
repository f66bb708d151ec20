package com.alravik.flickit;

/**
 * One asteroid: its loop origin, position and speed. Its owner is fixed when constructed.
 */
class Body{
    public float originX , originY , x, y,
          speedX, speedY;
          final ParticleField owner;
    Body(ParticleField owner) { this.owner = owner;
    }
     
}
