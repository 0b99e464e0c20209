/*
 * Toggle button that draws a short text, usually a number, over its normal painting, in a chosen
 * colour and font at a corner or centre position.
 */
package com.telvalia.lib.graphic;

import com.telvalia.lib.util.LCompare;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class LToggleButtonNbr extends JToggleButton
{
   private String texte = "";
   private Color color;
   private int alignX = 1;
   private int alignY = 1;
   /**
    * Copied from the static default when the button is built, so setDefaultFont only affects
    * buttons created afterwards.
    */
   private Font font = defaultFont;
   private int max;
   static private Font defaultFont;

   public LToggleButtonNbr(Icon icon)
   {
      super(icon);
      color = new Color(0x6060FF);
      max = 99;
   }

   static public void setDefaultFont(Font font)
   {
      defaultFont = font;
   }

   @Override
   public void paint(Graphics g)
   {
      super.paint(g);
      if (!texte.isEmpty())
      {
         if (font != null)
            g.setFont(font);
         g.setColor(color);
         int wTxt = g.getFontMetrics().stringWidth(texte);
         int x = 2;
         // alignX 0 centres, 1 right-aligns with a 3-pixel margin, any other value left-aligns at
         // x=2; e.g. width 40 and text width 10 with alignX 1 give x=27.
         if (alignX == 0)
            x = getWidth() / 2 - (wTxt / 2);
         else if (alignX == 1)
            x = getWidth() - wTxt - 3;
         int y;
         // The baseline starts near the top (font height minus 5); alignY 0 centres it vertically
         // and 1 places it 5 pixels above the bottom edge.
         y = g.getFontMetrics().getHeight() - 5;
         if (alignY == 0)
            y = (getHeight() / 2) + ((y - 5) / 2);
         else if (alignY == 1)
            y = getHeight() - 5;
         g.drawString(texte, x, y);
      }
   }

   public void setNumber(int n, boolean aff0)
   {
      // Zero gives empty text unless aff0 is true, which hides the overlay; other values pass
      // through LCompare.plafond with max first.
      setTexte(((aff0 == true) || (n != 0)) ? String.valueOf(LCompare.<Integer> plafond(n, max)) : "");
   }

   public void setTexte(String t)
   {
      texte = t;
      repaint();
   }

   public void setColor(Color c)
   {
      color = c;
      repaint();
   }

   @Override
   public void setFont(Font f)
   {
      font = f;
      repaint();
   }

   public void setPosition(int x, int y)
   {
      alignX = x;
      alignY = y;
      repaint();
   }

   public void setMax(int m)
   {
      // No repaint here: the new max shows only on the next setNumber.
      max = m;
   }
}
