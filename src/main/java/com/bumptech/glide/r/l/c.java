package com.bumptech.glide.r.l;

/**
 * Recycled-state flag of the f_2 objects that FactoryPools hands out: a(false) when one is
 * acquired, a(true) when it is released. Glide's own StateVerifier keeps that setter
 * package-private, so this package has its own.
 */
public abstract class c {
  abstract void a(boolean isRecycled);
}
