/*
 * RowFilter built from FiltreTable filters: a row shows only if every filter accepts it, inactive
 * filters accept all rows, and razAll turns each one off, including always-active ones.
 */
package com.telvalia.lib.graphic.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.RowFilter;

public class LTableRowFilter<E> extends RowFilter<Object, Object>
{
   private final Collection<FiltreTable> filtres = new ArrayList<>();

   public void add(FiltreTable... liste)
   {
      Collections.addAll(filtres, liste);
   }

   public boolean hasActif()
   {
      for (FiltreTable<?, ?> f : filtres)
         if (f.isActif())
            return true;
      return false;
   }

   public void razAll()
   {
      for (FiltreTable<?, ?> f : filtres)
         f.setActif(false);
   }

   @Override
   public boolean include(RowFilter.Entry<?, ?> entry)
   {
      // The sorter's model must be an LTableAdapter; the entry identifier is the model row index,
      // used to fetch the row object.
      LTableAdapter<E> mdl = (LTableAdapter<E>) entry.getModel();
      E data = mdl.getRowData((Integer) entry.getIdentifier());

      for (FiltreTable<?, E> f : filtres)
      {
         if (!f.isShow(data))
            return false;
      }
      return true;
   }
   
}
