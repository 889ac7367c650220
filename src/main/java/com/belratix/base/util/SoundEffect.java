/*
 * Static helper that plays a named sound by fetching the RootAppBase stored in ConfigManager under
 * "AppBase".
 */
package com.belratix.base.util;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

public class SoundEffect {

  public static void play(String name)
  {
	  RootAppBase base = (RootAppBase) ConfigManager.instance().getValue("AppBase");
	  base.playSound(name);
  }
  public static void stopLooping(String name)
  {
  }
}
