/*
 * Shows an image as the label's icon: null clears it, no maximum shows it at full size, and a set
 * maximum scales it to the size LGraphic.getMaxedDimension returns.
 */
package com.telvalia.lib.graphic;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class LLabelImage extends JLabel
{
   private Dimension maximum;

   public void setMaxDimension(Dimension max)
   {
      maximum = max;
   }

   public void setMaxDimension(int wid, int hei)
   {
      maximum = new Dimension(wid, hei);
   }

   public void setImage(Image image)
   {
      if (image == null)
         setIcon(null);
      else if (maximum == null)
         setIcon(new ImageIcon(image));
      else
      {
         // The maximum is read only here, so changing it does not rescale an icon already shown.
         Dimension dim = LGraphic.getMaxedDimension(image, maximum);
         setIcon(new ImageIcon(image.getScaledInstance(dim.width, dim.height, Image.SCALE_SMOOTH)));
      }
   }
}
