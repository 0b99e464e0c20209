/*
 * Maps Info objects to rows of the Info table. Loading by id finds the row and passes it to the
 * ResultSet mapper, which converts code columns with getFor, flags with Enreg.readBool, and then
 * marks the Info saved. sauver builds one SET clause that serves for both insert and update, and
 * setBlocage changes only the blocage column of one row.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.metier.objets.Blocage;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.TypeInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EnrInfo {

	public static void charger(Info i) throws SQLException, ExceptionEntreeInexistante {
  	try (LBaseDeDonnee bd = Ressources.getConnexion()) {
  		ResultSet rs = bd.executeInstruction("SELECT * FROM Info WHERE idInfo=",String.valueOf(i.getId()));
  		// A missing id raises ExceptionEntreeInexistante rather than leaving the Info unchanged.
  		if (!rs.next()) throw new ExceptionEntreeInexistante();
  		charger(rs,i);
  	}
	}
	
	/**
	 * Expects set to be positioned on an Info row, so callers walking a larger result can reuse it
	 * for each row.
	 */
	public static void charger(ResultSet set, Info i) throws SQLException {

		i.setAcquit(Info.Acquittement.getFor(set.getString("acquit")));
		i.setInhibe(Info.Inhibe.getFor(set.getString("inhibe")));
		i.setAcquitAuto(Enreg.readBool((set.getString("acquitAuto"))));
		i.setBlocage(Blocage.getFor(set.getString("blocage")));
		i.setCategorie(set.getString("categorie"));
		i.setDifferee(set.getInt("differee"));
		i.setRelance(set.getInt("relance"));
		i.setFrequenceTest(set.getInt("testFrequence"));
		i.setGenerique(Enreg.readBool((set.getString("generique"))));
		i.setLibelle(set.getString("libelle"));
		i.setNature(Info.Nature.getFor(set.getString("nature")));
		i.setRecalage(Enreg.readBool((set.getString("recalage"))));
		i.setPriorite(set.getInt("priorite"));
		i.setRelance(set.getInt("relance"));
		i.setToleranceTest(set.getInt("testTolerance"));
		i.setTypeTest(Info.TypeTest.getFor(set.getString("testType")));
		i.setSignal(Info.Signal.getFor(set.getString("signalEnvoi")));
		// Only the type's id is known here; the TypeInfo's other fields are not loaded.
		i.setTypeInfo(new TypeInfo(set.getInt("frTypeInfo")));
		i.setAllSaved();
	}

	public static void sauver(Info i) throws SQLException {
  	try (LBaseDeDonnee bd = Ressources.getConnexion()) {
  		// Only categorie and libelle go through escapeValues as separate arguments; enum codes,
  		// numbers and flags are concatenated directly.
  		String values = LBaseDeDonnee.escapeValues(
  				"generique="+Enreg.writeBool(i.isGenerique())+
  				", categorie='",i.getCategorie(),
  				"',libelle='",i.getLibelle(),
  				"',nature='"+i.getNature().getCode()+
  				"',blocage='"+i.getBlocage().getCode()+
  				"',acquit='"+i.getAcquit().getCode()+
  				"',inhibe='"+i.getInhibe().code+
  				"',acquitAuto="+Enreg.writeBool(i.isAcquitAuto())+
  				",recalage="+Enreg.writeBool(i.isRecalage())+
  				",priorite="+i.getPriorite()+
					",differee="+i.getDifferee()+
					",relance="+i.getRelance()+
					",testType='"+i.getTypeTest().getCode()+
					"',testFrequence="+i.getFrequenceTest()+
					",testTolerance="+i.getToleranceTest()+
					",signalEnvoi="+
					Enreg.writeBool(i.isSignal())+
					",frTypeInfo="+i.getTypeInfo().getId());
			// -1 marks a new row, and the generated key becomes its id.
			if (i.getId()==-1) {
				ResultSet rs = bd.executeInsert("INSERT Info SET "+values);
				rs.next();
				i.setId(rs.getInt(1));	
			}
			else bd.executeInstruction("UPDATE Info SET "+values+" WHERE idInfo=",i.getId());
			i.setAllSaved();
  	}		
	}
	
	public static void setBlocage(int idInfo, Blocage blo) throws SQLException {
  	try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// Writes the column directly by id; any Info already loaded in memory keeps its old
			// blocage value.
			bd.executeInstruction("UPDATE Info SET blocage='"+blo.getCode()+"' WHERE idInfo="+idInfo);			
  	}
	}
}
