/*
 * Reads and writes the blob column of the Image table for ImageBD objects. Loading by id decodes
 * the blob through Enreg.getBlobImage; a second loader decodes the Image column of a caller's
 * ResultSet with ImageIO. Saving streams the data from Enreg.getImageData into the blob, inserting
 * when the id is -1 and reading back the generated key, and updating otherwise. getDataImage
 * returns the raw stored bytes.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.metier.objets.ImageBD;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class EnrImage {
	
	public static void charger(ImageBD imgBD) throws ExceptionChargementImpossible {
		// -1 marks an image that was never stored, and it is rejected before any connection is
		// opened.
		if (imgBD.getId()==-1)
			throw new ExceptionChargementImpossible("id inexistant (-1)");
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
        ResultSet rs = bd.executeInstruction("SELECT Image FROM Image WHERE idImage=",imgBD.getId());                                       			
      	// With no matching row, the image is left as it was but still marked saved.
      	if (rs.next())
      		imgBD.setImage(Enreg.getBlobImage(rs.getBlob(1)));
      	imgBD.setAllSaved();
    } catch (Exception e) {
      // Every exception, not only SQL errors, is logged at SEVERE and wrapped.
      Ressources.getLogger().log(Level.SEVERE,"EnrImage.charger: exception",e);
      throw new ExceptionChargementImpossible(e);
    }
	}
		
	public static void sauver(ImageBD imgBD) throws ExceptionErreurEnregistrement {
		// Returns without writing and without changing the saved state.
		if (imgBD.isAllSaved() || imgBD.getImage()==null)
   		return;
    try (LBaseDeDonnee bd = Ressources.getConnexion()) {
    	ImageIcon i = new ImageIcon(imgBD.getImage());
    	BufferedImage b = new BufferedImage(i.getIconWidth(),i.getIconHeight(),BufferedImage.TYPE_4BYTE_ABGR);
    	i.paintIcon(null, b.getGraphics(), 0, 0);
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  javax.imageio.ImageIO.write(b, "png", baos);
		  // The bytes actually stored come from Enreg.getImageData.
		  InputStream inputStream = Enreg.getImageData(imgBD.getImage());
		  if (imgBD.getId()==-1) {
			  PreparedStatement ps = bd.getConnection().prepareStatement("INSERT INTO Image (Image) VALUES (?)",PreparedStatement.RETURN_GENERATED_KEYS);
			  ps.setBlob(1, inputStream);
			  ps.execute();
			  ResultSet ids = ps.getGeneratedKeys();
			  // The id is set only if the driver returns a generated key; otherwise it stays -1.
			  if (ids.next()) {
				  imgBD.setId(ids.getInt(1));
			  }
		  } else {
			  PreparedStatement ps = bd.getConnection().prepareStatement("UPDATE Image SET Image=? WHERE idImage="+imgBD.getId());
			  ps.setBlob(1, inputStream);
			  ps.execute();		    
		  }
    } catch (IOException | SQLException e) {
      Ressources.getLogger().log(Level.SEVERE,"EnrImage.sauver: exception",e);
			throw new ExceptionErreurEnregistrement(e);
    }
    // Reached only when the write succeeded, because every failure throws first.
    imgBD.setAllSaved();
	}
		

	/**
	 * charge l'image depuis la colonne Image du résultat
	 */
	public static void charger(ResultSet set, ImageBD img) throws ExceptionChargementImpossible {
		try {
			// The caller must have positioned set on a row that contains an Image column.
			InputStream in = set.getBlob("Image").getBinaryStream();					
			img.setImage(ImageIO.read(in));
			in.close();
			img.setAllSaved();
		} catch (IOException | SQLException e) {
			Ressources.getLogger().log(Level.SEVERE,"EnrImage.charger: exception",e);
			throw new ExceptionChargementImpossible(e);
		}		
	}	
	
	public static byte[] getDataImage(String id) {
		byte[] b;
		try (LBaseDeDonnee bd = Ressources.getConnexion();
				PreparedStatement ps = bd.getConnection().prepareStatement("SELECT Image FROM Image WHERE idImage=?")) {
			// The id is bound as a statement parameter.
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			// A missing row returns null, and so does an SQL error after it is logged, so callers
			// cannot tell the two apart.
			if (rs.next()) b = rs.getBytes(1);
			else return null;
		} catch (SQLException e) {
			Ressources.log(e);
			return null;
		}
		return b;
	}
}
