package com.bumptech.glide.r.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {

  public interface f_2 {
    c h();
  }

  /**
   * Shared no-op resetter; one instance serves every element type because it never reads its
   * argument.
   */
  private static final g_2<Object> a =
      new g_2<Object>() {
        @Override
        public void a(Object object) {
        }
      };

  public static <T extends f_2> Pools.Pool<T> a(int size, d_2<T> factory) {
    return a(new Pools.SynchronizedPool<>(size), factory);
  }

  /**
   * Same as a(int) with a pool size of 20.
   */
  public static <T> Pools.Pool<List<T>> b() {
    return a(20);
  }

  /**
   * Lists are cleared when released, so a list taken from this pool always starts empty.
   */
  public static <T> Pools.Pool<List<T>> a(int size) {
    return a(
        new Pools.SynchronizedPool<>(size),
        new d_2<List<T>>() {
          @Override
          public List<T> a() {
            return new ArrayList<>();
          }
        },
        new g_2<List<T>>() {
          @Override
          public void a(List<T> list) {
            list.clear();
          }
        });
  }

  private static <T extends f_2> Pools.Pool<T> a(Pools.Pool<T> pool, d_2<T> factory) {
    return a(pool, factory, FactoryPools.<T>a());
  }

  private static <T> Pools.Pool<T> a(
      Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
    return new e_2<>(pool, factory, resetter);
  }

  /**
   * The unchecked cast holds for any T because the shared resetter ignores what it is given.
   */
  private static <T> g_2<T> a() {
    return (g_2<T>) a;
  }

  private static final class e_2<T> implements Pools.Pool<T> {
    private final d_2<T> a;
    private final g_2<T> b;
    private final Pools.Pool<T> c;

    e_2(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      T result = c.acquire();
      // When the wrapped pool has nothing to give, the factory builds a fresh instance.
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // f_2 instances get h().a(false) when acquired and h().a(true) when released.
      if (result instanceof f_2) {
        ((f_2) result).h().a(false);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      if (instance instanceof f_2) {
        ((f_2) instance).h().a(true);
      }
      // Reset runs before the instance goes back to the wrapped pool, whose answer is returned
      // unchanged.
      b.a(instance);
      return c.release(instance);
    }
  }

  public interface d_2<T> {
    T a();
  }

  public interface g_2<T> {
    void a(T object);
  }
}
