/*
 * Callback for scroll offset changes, giving new and old positions.
 */
package de.jaldezo.fooboowall;

public interface CustomScrollViewListener {

  void onScrollChanged(CustomScrollView customScrollView,
      int x, int y, int oldx, int oldy);
}
