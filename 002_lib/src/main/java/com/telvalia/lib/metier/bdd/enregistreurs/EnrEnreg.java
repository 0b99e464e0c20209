/*
 * Persists call recordings (EnregAppel) in the Enreg table and loads them back. write inserts
 * every field, storing the Type, Stockage, Format and Dossier values by their code and the data
 * bytes as a blob, then copies the generated key into idEnreg. loadIdEnreg and loadIdNews build a
 * WHERE clause and share loadWhere, which maps the first matching row back, converting the codes
 * through getFor and reading the blob only when storage is BDD.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.metier.objets.EnregAppel;
import com.telvalia.lib.metier.objets.EnregAppel.Dossier;
import com.telvalia.lib.metier.objets.EnregAppel.Format;
import com.telvalia.lib.metier.objets.EnregAppel.Stockage;
import com.telvalia.lib.metier.objets.EnregAppel.Type;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class EnrEnreg
{
    /** Code d'appel entrant */
    public static final String CODE_APPEL_IN="101";
    
    /** Code d'appel sortant */
    public static final String CODE_APPEL_OUT="102";

    
    /**
     * The recording's getId value goes into frNews, the column that loadIdNews searches and that
     * loadWhere passes back to the EnregAppel constructor.
     */
    public static void write(EnregAppel enreg) throws SQLException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            bd.setMouvement(null);
            String stat="INSERT Enreg (frNews,date,type,numero,stockage,format,dossier,chemin,donnees) VALUES (?,?,?,?,?,?,?,?,?)";
            // RETURN_GENERATED_KEYS is needed for getGeneratedKeys below to return the new
            // idEnreg.
            try (PreparedStatement ps=bd.getConnection().prepareStatement(stat,Statement.RETURN_GENERATED_KEYS))
            {
                ps.setInt(1, enreg.getId());
                // The date is converted to a Timestamp from its millisecond value, so the time of
                // day is kept and not only the day.
                ps.setTimestamp(2, new Timestamp(enreg.getDate().getTime()));
                ps.setString(3, enreg.getType().getCode());
                ps.setString(4, enreg.getNumero());
                ps.setString(5, enreg.getStockage().getCode());
                ps.setString(6,enreg.getFormat().getCode());
                ps.setString(7,enreg.getDossier().getCode());
                ps.setString(8, enreg.getChemin());
                // The data bytes are written whatever the storage mode, but loadWhere reads them
                // back only when storage is BDD.
                ps.setBlob(9, new ByteArrayInputStream(enreg.getDonnees()));
                ps.execute();
                ResultSet rs=ps.getGeneratedKeys(); 
                // If the driver returns no key, idEnreg keeps the value it had before the call.
                if (rs.next())
                {
                   enreg.setIdEnreg(rs.getInt(1)); 
                }
            }
        }
    }

    public static EnregAppel loadIdEnreg(int idEnreg) throws ExceptionEntreeInexistante, SQLException
    {
        // The integer is joined straight into the condition, e.g. 42 gives idEnreg=42.
        return loadWhere("idEnreg="+idEnreg);
    }
    
    public static EnregAppel loadIdNews(int idNews) throws ExceptionEntreeInexistante, SQLException
    {
        return loadWhere("frNews="+idNews);
    }
    
    /**
     * The where text is appended verbatim after WHERE. Only the first returned row is mapped, and
     * no row raises ExceptionEntreeInexistante.
     */
    public static EnregAppel loadWhere(String where) throws ExceptionEntreeInexistante, SQLException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            ResultSet set=bd.executeInstruction("SELECT * FROM Enreg WHERE "+where);
            if (!set.next()) throw new ExceptionEntreeInexistante();
            // Stockage is decoded first because it decides below whether the blob is loaded.
            Stockage stockage=Stockage.getFor(set.getString("stockage"));
            EnregAppel enreg=new EnregAppel(set.getInt("frNews"));
            enreg.setIdEnreg(set.getInt("idEnreg"));
            enreg.setDate(set.getTimestamp("date"));        
            enreg.setType(Type.getFor(set.getString("type")));
            enreg.setNumero(set.getString("numero"));
            enreg.setStockage(stockage);
            enreg.setFormat(Format.getFor(set.getString("format")));
            enreg.setDossier(Dossier.getFor(set.getString("dossier")));
            enreg.setChemin(set.getString("chemin"));
            if (stockage==Stockage.BDD)
            {
                Blob blob=set.getBlob("donnees");
                // A null or empty blob leaves donnees unset; otherwise getBytes from position 1
                // copies the whole content.
                if (blob!=null && blob.length()>0) enreg.setDonnees(blob.getBytes(1, (int)blob.length()));
            }
            return enreg;
        }
    }
}
