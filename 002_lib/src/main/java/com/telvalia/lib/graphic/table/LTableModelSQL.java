/*
 * Copies a whole JDBC ResultSet into memory as column names, column classes and rows, and serves
 * them as a Swing TableModel. Timestamp columns are stored as text formatted by LFormatDate. When
 * editable is set before setRequete, the ResultSet is kept so cell edits are written back through
 * it. Every reload or clear sends a structure-change event on the AWT event thread.
 */
package com.telvalia.lib.graphic.table;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LFormatDate;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * <p>
 * Gère les interfaces TableModel et ResultSet en même temps
 * </p>
 * 
 */
public class LTableModelSQL implements javax.swing.table.TableModel
{
   protected final ArrayList<TableModelListener> tml = new ArrayList<>();

   /**
    * One inner list per row in ResultSet order, indexed from 0, while JDBC columns start at 1.
    */
   private final ArrayList<ArrayList<Object>> data;
   private final ArrayList<Class<?>> columnClasses;
   private final ArrayList<String> columnName;

   private boolean editable = false;
   private ResultSet set;

   /**
    * constructeur
    */
   public LTableModelSQL()
   {
      data = new ArrayList<ArrayList<Object>>();
      columnClasses = new ArrayList<Class<?>>();
      columnName = new ArrayList<String>();
   }

   /**
    * constructeur avec la requête SQL
    * 
    * @param set
    *           le resultSet résultat de la requête SQL
    * @throws SQLException
    */
   public LTableModelSQL(ResultSet set) throws SQLException
   {
      this();
      setRequete(set);
   }

   /**
    * remplit la table avec la requête SQL spécifiée
    * 
    * @param set
    *           le resultSet résultat de la requête SQL
    * @throws SQLException
    */
   public void setRequete(ResultSet set) throws SQLException
   {
      data.clear();
      columnClasses.clear();
      columnName.clear();
      // The ResultSet is kept only if setEditable(true) came first; otherwise the stored one stays
      // as it was.
      if (editable)
         this.set = set;

      if (set != null)
      {
         try
         {
            ResultSetMetaData meta = set.getMetaData();
            int n = meta.getColumnCount();
            for (int i = 1; i <= n; i++)
            {
               columnName.add(meta.getColumnLabel(i));
               // Timestamp columns declare String because their cells hold formatted text.
               if (meta.getColumnType(i) == Types.TIMESTAMP)
                  columnClasses.add(String.class);
               else
                  columnClasses.add(Class.forName(meta.getColumnClassName(i)));
            }

            // Every row is read now; display never goes back to the ResultSet.
            while (set.next())
            {
               LFormatDate fmtDate = new LFormatDate(15360);
               ArrayList<Object> ligne = new ArrayList<Object>();
               for (int i = 1; i <= n; i++)
               {
                  if (meta.getColumnType(i) == Types.TIMESTAMP)
                     ligne.add(fmtDate.formatte(set.getTimestamp(i)));
                  else
                     ligne.add(set.getObject(i));
               }
               data.add(ligne);
            }
         }
         catch (ClassNotFoundException err)
         {
            // An unknown column class stops loading, keeps what was read and still sends the
            // event; an SQLException instead leaves the lists cleared and sends none.
            err.printStackTrace();
         }
      }
      tableChanged();
   }

   public void addTableModelListener(TableModelListener l)
   {
      tml.add(l);
   }

   public Class<?> getColumnClass(int column)
   {
      return columnClasses.get(column);
   }

   public int getColumnCount()
   {
      return columnName.size();
   }

   public String getColumnName(int column)
   {
      return columnName.get(column);
   }

   public int getRowCount()
   {
      return data.size();
   }

   public Object getValueAt(int row, int column)
   {
      return data.get(row).get(column);
   }

   public void setEditable(boolean editable)
   {
      this.editable = editable;
   }

   public boolean isEditable()
   {
      return editable;
   }

   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      try
      {
         // JDBC metadata columns are 1-based, hence columnIndex+1; without a kept ResultSet no
         // cell is editable, so a JTable never calls setValueAt without one.
         return editable && set != null && set.getMetaData().isWritable(columnIndex+1);
      }
      catch (SQLException e)
      {
         Ressources.log(e);
         return false;
      }
   }

   public void setValueAt(Object aValue, int row, int column)
   {
      try
      {
         // Writes to the database first, at the 1-based row, which JDBC allows only on a
         // scrollable, updatable ResultSet; the cached cell changes only after updateRow succeeds.
         set.absolute(row+1);
         set.updateObject(column+1, aValue);
         set.updateRow();
         data.get(row).set(column, aValue);
      }
      catch (SQLException e)
      {
         Ressources.log(e);
      }
   }

   public void removeTableModelListener(TableModelListener l)
   {
      tml.remove(l);
   }

   public void removeAll()
   {
      data.clear();
      columnClasses.clear();
      columnName.clear();
      tableChanged();
   }

   protected void tableChanged() // signale un changement global
   {
      if (EventQueue.isDispatchThread())
      {
         TableModelEvent e = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
         for (TableModelListener l : tml)
            l.tableChanged(e);
      }
      else // hors du thread AWT : notification dans le thread AWT
      {
         try
         {
            // invokeAndWait blocks the calling thread until the listeners have handled the change.
            EventQueue.invokeAndWait(() -> 
            {
               TableModelEvent e = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
               for (TableModelListener l : tml)
                  l.tableChanged(e);
            });
         }
         catch (InvocationTargetException | InterruptedException e)
         {
            e.printStackTrace();
         }
      }
   }
}
