/*
 * Presents an LTable as a Swing TableModel by delegating to it; setTable and removeAll replace the
 * wrapped table and send a structure-change event. With no table set, both counts are 0, so views
 * ask for no cells.
 */
package com.telvalia.lib.graphic.table;

import com.telvalia.lib.util.LTable;

import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class LTableModelWrapper implements TableModel
{
   protected final List<TableModelListener> tml = new LinkedList<>();
   private LTable table;

   public LTableModelWrapper()
   {

   }

   public LTableModelWrapper(LTable l)
   {
      this();
      table = l;
   }

   public void setTable(LTable t)
   {
      table = t;
      tableChanged();
   }

   public LTable getTable()
   {
      return table;
   }

   public void removeAll()
   {
      table = null;
      tableChanged();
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

   @Override
   public Class<?> getColumnClass(int columnIndex)
   {
      // Reads the table directly, like the other cell accessors, so a table must be set; views
      // call them only while the counts are above 0.
      return table.getColumnClass(columnIndex);
   }

   @Override
   public int getColumnCount()
   {
      return table == null ? 0 : table.getColumnCount();
   }

   @Override
   public String getColumnName(int columnIndex)
   {
      return table.getColumnName(columnIndex);
   }

   @Override
   public int getRowCount()
   {
      return table == null ? 0 : table.getRowCount();
   }

   @Override
   public Object getValueAt(int row, int column)
   {
      return table.getValueAt(row, column);
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      // Never editable, so a JTable does not call setValueAt; code may still call it to write
      // through to the table and notify listeners.
      return false;
   }

   @Override
   public void setValueAt(Object aValue, int row, int column)
   {
      table.setValueAt(aValue, row, column);
      TableModelEvent e = new TableModelEvent(this, row, column);
      for (TableModelListener l : tml)
         l.tableChanged(e);
   }

   private void tableChanged() // signale un changement global
   {
      TableModelEvent e = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
      for (TableModelListener l : tml)
         l.tableChanged(e);
   }
}
