/*
 * Contract for the scene's pieces: draw with a horizontal scroll offset, update, reposition, and
 * get animation callbacks.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.graphics.Canvas;
import android.view.animation.Animation;

public interface ISprite extends Animation.AnimationListener {
  public void draw(Canvas c, float xOffset);
  public void update(float xOffset);
  public void resetPosition(float dx, float dy);
}
