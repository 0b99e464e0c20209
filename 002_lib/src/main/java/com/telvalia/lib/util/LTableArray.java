/*
 * Keeps an LTable in memory. Rows are lists of values, and column names and classes are two
 * parallel lists that share one index. Every row keeps exactly one slot per column: addColumn pads
 * existing rows with null, and new rows are sized to the current column count. Out-of-range
 * indexes are left to ArrayList, which throws IndexOutOfBoundsException.
 */
package com.telvalia.lib.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Table de données en mémoire : une liste de lignes, chacune une liste de valeurs par colonne.
 */
public class LTableArray implements LTable
{
   protected final ArrayList<ArrayList<Object>> data = new ArrayList<>();
   protected final ArrayList<Class<?>> columnClasses = new ArrayList<>();
   protected final ArrayList<String> columnName = new ArrayList<>();

   @Override
   public void addColumn(String name, Class<?> columnClass)
   {
      columnName.add(name);
      columnClasses.add(columnClass);
      for (ArrayList<Object> ligne : data)
         ligne.add(null);
   }

   @Override
   public int add()
   {
      // Empty varargs give a row of nulls. The returned index is the last one, for example 2 for
      // the third row.
      ajouter();
      return data.size() - 1;
   }

   /** Ajoute une ligne avec ses valeurs, dans l'ordre des colonnes. */
   public void add(Object... objects)
   {
      ajouter(objects);
   }

   private void ajouter(Object... objects)
   {
      // Arrays.asList over a new array gives one null per column. It is copied into an ArrayList
      // because a later addColumn must be able to grow the row, which the fixed-size view cannot.
      ArrayList<Object> ligne = new ArrayList<>(Arrays.asList(new Object[columnName.size()]));
      // Fewer values than columns leave the rest null. More values than columns make set throw.
      for (int i = 0; i < objects.length; i++)
         ligne.set(i, objects[i]);
      data.add(ligne);
   }

   public void remove(int rowIndex)
   {
      data.remove(rowIndex);
   }

   /** Retire toutes les lignes, les colonnes restent. */
   public void removeAll()
   {
      data.clear();
   }

   @Override
   public void setValueAt(Object value, int rowIndex, int columnIndex)
   {
      data.get(rowIndex).set(columnIndex, value);
   }

   @Override
   public Class<?> getColumnClass(int column)
   {
      return columnClasses.get(column);
   }

   @Override
   public int getColumnCount()
   {
      return columnName.size();
   }

   @Override
   public String getColumnName(int column)
   {
      return columnName.get(column);
   }

   @Override
   public int getRowCount()
   {
      return data.size();
   }

   @Override
   public Object getValueAt(int row, int column)
   {
      return data.get(row).get(column);
   }
}
