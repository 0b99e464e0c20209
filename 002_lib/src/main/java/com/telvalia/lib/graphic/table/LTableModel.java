/*
 * Makes an LTableArray usable as a Swing TableModel. Each mutating method calls the LTableArray
 * version first, then notifies the registered listeners with the matching event. Columns are
 * editable only when marked through setColumnEditable.
 */
package com.telvalia.lib.graphic.table;

import com.telvalia.lib.util.LTableArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class LTableModel extends LTableArray implements TableModel
{
   protected final List<TableModelListener> tml;
   /**
    * Maps a column index to its editable flag; columns never set count as not editable.
    */
   private final Map<Integer, Boolean> mapEditable = new TreeMap<>();

   public LTableModel()
   {
      tml = new ArrayList<>();
   }

   @Override
   public void addColumn(String name, Class<?> columnClass)
   {
      super.addColumn(name, columnClass);
      tableChanged();
   }

   public void setColumnEditable(int i, boolean b)
   {
      mapEditable.put(i, b);
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      final Boolean b = mapEditable.get(columnIndex);
      return b != null && b == true;
   }

   @Override
   public void addTableModelListener(TableModelListener e)
   {
      tml.add(e);
   }

   @Override
   public void removeTableModelListener(TableModelListener e)
   {
      tml.remove(e);
   }

   /**
    * Writes into the last row, e.g. to fill a row just made by add(); with 2 rows it targets row
    * 1.
    */
   public void setValueAt(Object aValue, int columnIndex)
   {
      setValueAt(aValue, getRowCount()-1, columnIndex);
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      super.setValueAt(aValue, rowIndex, columnIndex);
      rowChanged(rowIndex, columnIndex);
   }

   @Override
   public int add()
   {
      int i = super.add();
      rowAdded(i);
      return i;
   }

   @Override
   public void add(Object... objects)
   {
      // The new row is taken to be the last one, so the insert event uses getRowCount()-1.
      super.add(objects);
      rowAdded(getRowCount()-1);
   }

   @Override
   public void remove(int rowIndex)
   {
      super.remove(rowIndex);
      rowRemoved(rowIndex, rowIndex);
   }
   
   @Override
   public void removeAll()
   {
      // The last index is read before clearing, since the count is 0 afterwards; an already empty
      // table sends no event.
      int last = getRowCount()-1;
      super.removeAll();
      if (last >= 0)
      {
         rowRemoved(0, last);
      }
   }
   
   protected void tableChanged() // signale un changement global
   {
      // HEADER_ROW marks a structure change, which addColumn needs so views rebuild their columns.
      TableModelEvent e = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
      for (TableModelListener l : tml)
         l.tableChanged(e);
   }

   protected void dataChanged() // signale un changement global
   {
      TableModelEvent e = new TableModelEvent(this);
      for (TableModelListener te : tml)
         te.tableChanged(e);
   }

   protected void rowRemoved(int firstRow, int lastRow)
   {
      // One DELETE event covering firstRow to lastRow in all columns, sent after the rows are
      // gone.
      TableModelEvent e = new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
      for (TableModelListener te : tml)
         te.tableChanged(e);
   }

   protected void rowAdded(int rowIndex)
   {
      TableModelEvent e = new TableModelEvent(this, rowIndex, rowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
      for (TableModelListener te : tml)
         te.tableChanged(e);
   }

   protected void rowChanged(int rowIndex) // signale un changement de donnée en ligne rowIndex
   {
      TableModelEvent e = new TableModelEvent(this, rowIndex);
      for (TableModelListener te : tml)
         te.tableChanged(e);
   }

   protected void rowChanged(int rowIndex, int columnIndex) // signale un changement de donnée à la cellule rowIndex columnIndex
   {
      // UPDATE event limited to a single cell.
      TableModelEvent e = new TableModelEvent(this, rowIndex, rowIndex, columnIndex, TableModelEvent.UPDATE);
      for (TableModelListener te : tml)
         te.tableChanged(e);
   }
}
