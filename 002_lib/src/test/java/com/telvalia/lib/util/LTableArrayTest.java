package com.telvalia.lib.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LTableArrayTest {

    @Test
    void lignesEtColonnes() {
        LTableArray table = new LTableArray();
        table.addColumn("nom", String.class);
        table.add("a");
        assertEquals(1, table.add());
        table.addColumn("actif", Boolean.class);
        assertNull(table.getValueAt(0, 1), "une colonne ajoutée complète les lignes existantes");
        table.setValueAt(true, 1, 1);
        assertEquals(2, table.getColumnCount());
        assertEquals("actif", table.getColumnName(1));
        assertEquals(Boolean.class, table.getColumnClass(1));
        assertEquals(true, table.getValueAt(1, 1));
        table.remove(0);
        assertEquals(1, table.getRowCount());
        assertEquals(true, table.getValueAt(0, 1));
        table.removeAll();
        assertEquals(0, table.getRowCount());
        assertEquals(2, table.getColumnCount(), "les colonnes restent");
    }
}
