/*
 * Stores named byte arrays in the datafile table and reads them back, with one row per name as
 * long as calls go through write. write looks the name up first, then inserts a new row or
 * overwrites the datas blob of the existing one. read returns the blob's bytes or throws
 * ExceptionEntreeInexistante when no row carries that name. Each call opens and closes its own
 * connection.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

public class EnrDataFile
{
    /**
     * Entry name that callers can pass as nom to write and read.
     */
    public static final String SIMU_ALARMES="SimuAlarmes";

    
    /**
     * Because the row is looked up before writing, a second write with the same name replaces the
     * stored bytes instead of adding a row.
     */
    public static void write(String nom, byte[] datas) throws SQLException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            // Built once, before the lookup, so both the insert and the update bind the same blob.
            Blob blob=new SerialBlob(datas);
            ResultSet set=bd.executeInstruction("SELECT nom FROM datafile WHERE nom='",nom,"'");
            if (!set.next())
            {
                PreparedStatement ps=bd.getConnection().prepareStatement("INSERT INTO datafile (nom,datas) VALUES (?,?)");
                ps.setString(1, nom);
                ps.setBlob(2, blob);
                ps.execute();
            }
            else
            {
                PreparedStatement ps=bd.getConnection().prepareStatement("UPDATE datafile SET datas=? WHERE nom=?");
                ps.setBlob(1, blob);
                ps.setString(2, nom);
                ps.execute();
            }
        }
    }
    
    public static byte[] read(String nom) throws SQLException, ExceptionEntreeInexistante
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            ResultSet set=bd.executeInstruction("SELECT datas FROM datafile WHERE nom='",nom,"'");
            if (!set.next()) throw new ExceptionEntreeInexistante("Fichier ("+nom+") non trouvé");
            Blob blob=set.getBlob(1);
            // Blob positions start at 1, so getBytes(1, size) copies the whole value; for a
            // 10-byte blob it returns positions 1 to 10.
            int size=(int)blob.length();
            byte[] datas=blob.getBytes(1, size);
            // The bytes are already copied into datas, so the blob's resources can be released
            // before returning.
            blob.free();
            return datas;
        }
    }
}
