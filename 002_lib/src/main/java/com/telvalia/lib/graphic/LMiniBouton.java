/*
 * Small square button with a basic, borderless, transparent look, sized by a preferred square;
 * with autoHide it paints only while the pointer is over it.
 */
package com.telvalia.lib.graphic;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class LMiniBouton extends JButton
{
   private final boolean autoHide;
   
   public LMiniBouton(int taille, boolean autoHide)
   {
      this.autoHide = autoHide;
      super.setUI(new BasicButtonUI());
      setBorder(null);
      setOpaque(false);
      setRolloverEnabled(true);
      setTaille(taille);
   }
   
   public void setTaille(int t)
   {
      setPreferredSize(new Dimension(t, t));
   }
   
   /**
    * Ignores every UI change, look-and-feel updates included, so the BasicButtonUI installed
    * through super.setUI in the constructor stays in place.
    */
   @Override
   public void setUI(ButtonUI ui)
   {
   }
   
   @Override
   protected void paintComponent(Graphics g)
   {
      if (autoHide)
      {
         if (getModel().isRollover())
            super.paintComponent(g);
      }
      else
         super.paintComponent(g);
   }
}
