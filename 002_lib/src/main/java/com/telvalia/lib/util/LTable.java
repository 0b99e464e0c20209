package com.telvalia.lib.util;

/**
 * Table de données en lignes et colonnes, sous les noms de TableModel.
 */
public interface LTable
{
   /**
    * In LTableArray, rows already present get the new column, set to null.
    */
   void addColumn(String name, Class<?> columnClass);

   /** Ajoute une ligne vide, rend son index. */
   int add();

   void setValueAt(Object value, int rowIndex, int columnIndex);

   Object getValueAt(int rowIndex, int columnIndex);

   int getRowCount();

   int getColumnCount();

   String getColumnName(int column);

   Class<?> getColumnClass(int column);
}
