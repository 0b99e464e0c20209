/*
 * Read-only TableModel base for rows of type E: no cell is editable, setValueAt does nothing, and
 * subclasses supply the data plus getRowData. Its helpers build the matching TableModelEvent and
 * send it to each registered listener in registration order, to be called after the subclass has
 * changed its data.
 */
package com.telvalia.lib.graphic.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public abstract class LTableAdapter<E> implements TableModel
{
   protected final List<TableModelListener> tml = new ArrayList<>(2);
   
   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      return false;
   }
   
   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      // méthode volontairement vide
   }
   
   @Override
   public void addTableModelListener(TableModelListener l)
   {
      tml.add(l);
   }
   
   @Override
   public void removeTableModelListener(TableModelListener l)
   {
      tml.remove(l);
   }
   
   public abstract E getRowData(int rowIndex);
   
   protected void tableChanged() // signale un changement global
   {
      // Row -1 is TableModelEvent.HEADER_ROW, which tells a JTable that the structure, columns
      // included, changed.
      TableModelEvent e = new TableModelEvent(this, -1);
      for (TableModelListener l : tml)
         l.tableChanged(e);
   }
   
   public void dataChanged() // signale un changement global
   {
      // This form marks every row as changed while keeping the columns.
      TableModelEvent e = new TableModelEvent(this);
      for (TableModelListener l : tml)
         l.tableChanged(e);
   }
   
   public void rowChanged(int rowIndex) // signale un changement de donnée en ligne rowIndex
   {
      TableModelEvent e = new TableModelEvent(this, rowIndex);
      for (TableModelListener l : tml)
         l.tableChanged(e);
   }
   
   protected void rowChanged(int rowIndex, int columnIndex) // signale un changement de donnée à la cellule rowIndex columnIndex
   {
      TableModelEvent e = new TableModelEvent(this, rowIndex, rowIndex, columnIndex);
      for (TableModelListener l : tml)
         l.tableChanged(e);
   }
   
   protected void rowInserted(int rowIndex, int nbr)
   {
      if (nbr <= 0) return;
      // Covers rowIndex to rowIndex+nbr-1 in all columns, e.g. 5 and 3 give rows 5 to 7; an nbr of
      // 0 or less sends nothing.
      TableModelEvent e = new TableModelEvent(this, rowIndex, rowIndex+nbr-1, -1, TableModelEvent.INSERT);
      for (TableModelListener l : tml)
         l.tableChanged(e);
   }

   protected void rowDeleted(int rowIndex, int nbr)
   {
      if (nbr <= 0) return;
      // Same range rule as rowInserted; it should be sent after the rows are gone from the data.
      TableModelEvent e = new TableModelEvent(this, rowIndex, rowIndex+nbr-1, -1, TableModelEvent.DELETE);
      for (TableModelListener l : tml)
         l.tableChanged(e);
   }
}
