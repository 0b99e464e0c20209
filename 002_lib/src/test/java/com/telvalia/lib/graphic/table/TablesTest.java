/*
 * Exercises the table models behind Swing tables: an in-memory model and the change events it
 * fires, a wrapper around an LTableArray, a model filled from a SQL result set, and a list-backed
 * model shown in a JTable whose row sorter applies an LTableRowFilter holding one FiltreTable. The
 * SQL test calls Bdd.init on the Parc table before inserting its rows. The filter test calls
 * sorter.allRowsChanged after each filter change, because a TableRowSorter re-filters only when
 * told the rows changed.
 */
package com.telvalia.lib.graphic.table;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.Bdd;
import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LTableArray;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.Test;

/**
 * Modèles de table : en mémoire, sur requête, sur liste, et filtrage des lignes.
 */
class TablesTest {

    @Test
    void modeleEnMemoireEtSesEvenements() {
        LTableModel mdl = new LTableModel();
        List<String> evts = new ArrayList<>();
        // Each event is recorded as "type:firstRow", so the whole sequence can be compared as
        // plain strings below.
        mdl.addTableModelListener(e -> evts.add(e.getType() + ":" + e.getFirstRow()));
        mdl.addColumn("nom", String.class);
        mdl.add("a");
        mdl.add("b");
        mdl.setValueAt("c", 0);
        mdl.setColumnEditable(0, true);
        assertTrue(mdl.isCellEditable(0, 0));
        // Only column 0 was made editable and the model has no other column, so the cell at column
        // 1 is not editable.
        assertFalse(mdl.isCellEditable(0, 1));
        mdl.remove(0);
        mdl.removeAll();
        // The expected trace runs as follows: addColumn fires an UPDATE on HEADER_ROW; the two
        // adds insert at rows 0 and 1; setValueAt("c", 0) reports an update on row 1, not row 0;
        // remove(0) deletes row 0; removeAll then deletes from row 0.
        assertEquals(List.of(TableModelEvent.UPDATE + ":" + TableModelEvent.HEADER_ROW, TableModelEvent.INSERT + ":0",
                TableModelEvent.INSERT + ":1", TableModelEvent.UPDATE + ":1", TableModelEvent.DELETE + ":0",
                TableModelEvent.DELETE + ":0"), evts);

        LTableArray arr = new LTableArray();
        arr.addColumn("x", Integer.class);
        arr.add(5);
        LTableModelWrapper wrap = new LTableModelWrapper(arr);
        assertEquals(1, wrap.getRowCount());
        assertEquals(5, wrap.getValueAt(0, 0));
        // A wrapper built with no table reports zero rows instead of failing.
        assertEquals(0, new LTableModelWrapper().getRowCount(), "sans table");
    }

    @Test
    void modeleSurRequete() throws Exception {
        Bdd.init("Parc");
        Bdd.sql("INSERT INTO Parc VALUES (1, 'Nord'), (2, 'Sud')");
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // ORDER BY idParc fixes the row order, so row 1 is the 'Sud' park checked below.
            LTableModelSQL mdl = new LTableModelSQL(bd.executeInstruction("SELECT idParc, nom FROM Parc ORDER BY idParc"));
            assertEquals(2, mdl.getRowCount());
            assertEquals("nom", mdl.getColumnName(1));
            assertEquals(String.class, mdl.getColumnClass(1));
            assertEquals("Sud", mdl.getValueAt(1, 1));
            // On this model removeAll is expected to drop the columns as well as the rows, so the
            // column count falls to 0.
            mdl.removeAll();
            assertEquals(0, mdl.getColumnCount());
        }
    }

    /**
     * Single-column list model whose only cell shows the row's string itself, taken from
     * getRowData.
     */
    static class Liste extends LTableList<String> {
        @Override public int getColumnCount() { return 1; }
        @Override public String getColumnName(int c) { return "nom"; }
        @Override public Class<?> getColumnClass(int c) { return String.class; }
        @Override public Object getValueAt(int r, int c) { return getRowData(r); }
    }

    static class Commence extends FiltreTable<String, String> {
        /**
         * Keeps a record only if it starts with the filter's current value.
         */
        @Override protected boolean isDisplay(String rec) { return rec.startsWith(value); }
    }

    @Test
    void listeEtFiltres() {
        Liste liste = new Liste();
        liste.setListe(new ArrayList<>(List.of("Alpha", "Bravo", "Alain")));
        // Asking for a row past the end of the three-item list returns null instead of throwing.
        assertNull(liste.getRowData(5));
        JTable table = new JTable(liste);
        TableRowSorter<Liste> sorter = new TableRowSorter<>(liste);
        table.setRowSorter(sorter);
        Commence filtre = new Commence();
        LTableRowFilter<String> rowFilter = new LTableRowFilter<>();
        rowFilter.add(filtre);
        sorter.setRowFilter(rowFilter);
        assertEquals(3, table.getRowCount());
        // No value has been set yet, so no filter is active and all three rows show.
        assertFalse(rowFilter.hasActif());

        filtre.setValue("Al");
        sorter.allRowsChanged();
        assertTrue(rowFilter.hasActif());
        // "Al" keeps Alpha and Alain and hides Bravo.
        assertEquals(2, table.getRowCount());
        filtre.setValue("");
        sorter.allRowsChanged();
        assertEquals(3, table.getRowCount(), "valeur vide : filtre inactif");
        filtre.setValue("B");
        // razAll is expected to reset every filter, so the value "B" is dropped and all 3 rows
        // show instead of 1.
        rowFilter.razAll();
        sorter.allRowsChanged();
        assertEquals(3, table.getRowCount());
    }
}
