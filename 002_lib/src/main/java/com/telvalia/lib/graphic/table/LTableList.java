/*
 * Adapter backed by a List with one element per row; setListe keeps the given list itself and
 * announces a full data change.
 */
package com.telvalia.lib.graphic.table;

import java.util.ArrayList;
import java.util.List;

public abstract class LTableList<E> extends LTableAdapter<E>
{
   protected List<E> liste = new ArrayList<>();
   
   public int getRowCount()
   {
      return liste.size();
   }

   @Override
   public E getRowData(int idx)
   {
      // Out-of-range indexes, negatives included, give null instead of an exception.
      return (idx < 0) || (idx >= liste.size()) ? null : liste.get(idx);
   }
   
   public void setListe(List<E> lst)
   {
      liste = lst;
      dataChanged();
   }
   
   public List<E> getListe()
   {
      return liste;
   }
}
