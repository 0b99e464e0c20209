/*
 * Keeps a snapshot of the current schema's tables, columns and foreign-key rules in ref_table,
 * ref_colonne and ref_contrainte, and reports where the live schema has drifted from it.
 * synchronize replaces the snapshot with data from INFORMATION_SCHEMA, and getTable later compares
 * live metadata against it, giving one row per table name with mismatch flags. Both methods first
 * read the current schema name and use their own connection.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.util.LTable;
import com.telvalia.lib.util.LTableArray;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EnrReference {

    /**
     * ref_table is filled before ref_colonne because the column insert keeps only tables already
     * listed in ref_table. Against an empty ref_table it would copy no columns. SQL errors are
     * wrapped in ExceptionErreurEnregistrement.
     */
    public static void synchronize() throws ExceptionErreurEnregistrement{
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set=bd.executeInstruction("select schema()");
            set.next();
            String schema=set.getString(1);
            //vidage des tables
            bd.execute("DELETE FROM ref_table");
            bd.execute("DELETE FROM ref_colonne");
            bd.execute("DELETE FROM ref_contrainte");
            //remplissage des tables
            bd.execute("INSERT INTO ref_table SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE table_schema='", schema, '\'');
            bd.execute("insert into ref_colonne (ref_table, ref_column, ref_position, ref_charset, ref_collation,ref_type, ref_null, ref_key, ref_default,ref_extra) SELECT table_name,column_name,ordinal_position,character_set_name,collation_name,column_type,is_nullable,column_key,column_default,Extra FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='",
                    schema, "' and table_name in (select ref_table from ref_table)");
            bd.execute("INSERT INTO ref_contrainte (ref_constraint, ref_table, ref_match, ref_update, ref_delete,ref_reference) SELECT CONSTRAINT_NAME,TABLE_NAME, MATCH_OPTION, UPDATE_RULE, DELETE_RULE, REFERENCED_TABLE_NAME FROM information_schema.referential_constraints WHERE CONSTRAINT_SCHEMA='",
                    schema, '\'');
        } catch (SQLException err) {
            throw new ExceptionErreurEnregistrement(err);
        }
    }

    /**
     * Every flag is true where the live schema and the snapshot disagree, so a row of all false
     * flags means the table matches.
     */
    public static LTable getTable() throws ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            LTable modeleTable = new LTableArray();
            modeleTable.addColumn("table", String.class);
            modeleTable.addColumn("existance", Boolean.class);
            modeleTable.addColumn("colonnes", Boolean.class);
            modeleTable.addColumn("contraintes", Boolean.class);
            // récupération du nom de la base
            ResultSet set = bd.executeInstruction("select schema()");
            set.next();
            String schema = set.getString(1);

            // remplissage des tables
            set = bd.executeInstruction("SELECT nom, count(*)=2 as valide FROM (SELECT table_name as nom FROM INFORMATION_SCHEMA.TABLES as S WHERE TABLE_SCHEMA='", schema, "' UNION ALL SELECT ref_table as nom FROM ref_table) AS alias_table GROUP BY nom ");
            int i = 0;
            while (set.next()) {
                // add() appends an empty row that setValueAt then fills at index i, so i must stay
                // equal to the previous row count.
                modeleTable.add();
                modeleTable.setValueAt(set.getString(1), i, 0);
                modeleTable.setValueAt(!set.getBoolean(2), i, 1);
                i++;
            }
            // remplissage des colonnes
            for (i = 0; i < modeleTable.getRowCount(); i++) {
                String table = modeleTable.getValueAt(i, 0).toString();
                // Each column's attribute tuple appears once from the live schema and once from
                // the snapshot. Grouping on every attribute and keeping count 1 leaves only tuples
                // that changed or exist on one side. Example: a column whose type changed gives
                // two rows, while an unchanged column gives none. next() is true when any such row
                // exists.
                set = bd.executeInstruction("SELECT * FROM (SELECT column_name as ref_column,column_type as ref_type,ordinal_position as ref_position,character_set_name as ref_charset,collation_name as ref_collation,is_nullable as ref_null,column_key as ref_key,column_default as ref_default, extra as ref_Extra FROM INFORMATION_SCHEMA.COLUMNS as S WHERE TABLE_SCHEMA='", schema, "' and table_name='", table, "' UNION ALL SELECT D.ref_column, D.ref_Type, D.ref_position, D.ref_charset, D.ref_collation, D.ref_Null, D.ref_Key, D.ref_Default, D.ref_Extra FROM ref_colonne AS D WHERE ref_table='", table, "' ) AS alias_table GROUP BY ref_column, ref_Type, ref_position, ref_charset, ref_collation, ref_Null, ref_Key, ref_Default, ref_Extra HAVING count(ref_column) = 1 ORDER BY ref_column");
                modeleTable.setValueAt(set.next(), i, 2);

                //remplissage des contraintes
                set = bd.executeInstruction("SELECT * FROM (SELECT D.ref_constraint, D.ref_match, D.ref_update, D.ref_delete, D.ref_reference FROM ref_contrainte AS D WHERE ref_table='", table, "' UNION ALL SELECT CONSTRAINT_NAME as ref_constraint, MATCH_OPTION as ref_match, UPDATE_RULE as ref_update, DELETE_RULE as ref_delete, REFERENCED_TABLE_NAME as ref_reference FROM information_schema.referential_constraints AS S WHERE CONSTRAINT_SCHEMA='"
                        , schema, "' and table_name='", table, "' ) AS alias_table GROUP BY ref_constraint, ref_match, ref_update, ref_delete, ref_reference HAVING count(ref_constraint) = 1 ORDER BY ref_constraint");
                // The same difference test is applied to referential_constraints: true when a
                // constraint was added, removed or changed.
                modeleTable.setValueAt(set.next(), i, 3);
            }
            return modeleTable;
        } catch (SQLException err) {
            throw new ExceptionChargementImpossible(err);
        }
    }


}
