/*
 * Holds the classpath locations of map marker images as string constants: a home pin, a diamond
 * and a downward arrow in six colours.
 */
package com.telvalia.lib.graphic;

public final class Marqueur
{
   public static final String HOME = "classpath:donnees/marqueurs/pin-map.png";
   public static final String DIAMOND = "classpath:donnees/marqueurs/diamonds.png";

   public static final String ARROW_GREEN = "classpath:donnees/marqueurs/down.png";
   public static final String ARROW_RED = "classpath:donnees/marqueurs/down-red.png";
   public static final String ARROW_GREY = "classpath:donnees/marqueurs/down-grey.png";
   public static final String ARROW_ORANGE = "classpath:donnees/marqueurs/down-orange.png";
   public static final String ARROW_PURPLE = "classpath:donnees/marqueurs/down-purple.png";
   public static final String ARROW_BLUE = "classpath:donnees/marqueurs/down-blue.png";

}
