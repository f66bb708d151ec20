package com.alravik.flickit;

/**
 * Plain holder. Its owner is fixed when constructed.
 */
class Body{
    public float x , y , w, h,
          left, top;
          final ParticleField owner;
    Body(ParticleField owner) { this.owner = owner;
    }
     
}
