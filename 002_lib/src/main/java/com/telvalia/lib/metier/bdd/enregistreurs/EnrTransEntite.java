package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.metier.objets.Transmetteur;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrTransEntite
{
	public static TransEntite charger(int entiteId) throws ExceptionChargementImpossible, ExceptionEntreeInexistante
	{
		return charger("idEntite="+entiteId);
	}
	
	public static TransEntite charger(int transId, TransEntite.Type type, int num) throws ExceptionChargementImpossible, ExceptionEntreeInexistante
	{
		return charger("frTrans="+transId+" AND type='"+type.code+"' AND numero="+num);
	}

	private static TransEntite charger(String where) throws ExceptionChargementImpossible, ExceptionEntreeInexistante
	{
		try (LBaseDeDonnee bd = Ressources.getConnexion())
		{
			ResultSet set = bd.executeInstruction("SELECT * FROM TransEntite WHERE "+where);
			// Only the first matching row is used; no row raises ExceptionEntreeInexistante.
			if (!set.next())
			{
				throw new ExceptionEntreeInexistante();
			}
			return loadSet(set);
		}
		catch (SQLException e)
		{
			throw new ExceptionChargementImpossible(e);
		}
	}
	
	public static List<TransEntite> getAll(Transmetteur trans) throws ExceptionChargementImpossible
	{
		return getAllType(trans, null);
	}
	
	public static List<TransEntite> getAllPartitions(Transmetteur trans, boolean loadHoraires) throws ExceptionChargementImpossible
	{
		List<TransEntite> partitions = getAllType(trans, TransEntite.Type.PARTITION);
		// On va charger les horaires des partitions si necessaire
		if(loadHoraires)
		{
			// Here a partition without schedules is accepted and left as is.
			for(TransEntite part : partitions)
			{
				try
				{
					EnrHoraire.charger(part);
				}
				catch(ExceptionEntreeInexistante ex)
				{
					// Pas d'horaire pour cette partition
				}
				catch(SQLException | ExceptionValeurInvalide e)
				{
					throw new ExceptionChargementImpossible(e);
				}
			}
		}
		return partitions;
	}
	
	public static List<TransEntite> getAllType(Transmetteur trans, TransEntite.Type type) throws ExceptionChargementImpossible
	{
		List<TransEntite> entites = new ArrayList<TransEntite>();
		try (LBaseDeDonnee bd = Ressources.getConnexion())
		{
			String orderType = "";
			// Without a type every entity is returned, ordered by type then number; with a type
			// the filter replaces the ordering.
			if(type == null)
			{
				orderType = " ORDER BY type,numero";
			}
			else
			{
				orderType = " AND type='" + type.code + "'";
			}
			ResultSet set;

			set = bd.executeInstruction("SELECT * FROM TransEntite WHERE frTrans=" + trans.getId()+ orderType);
			while (set.next())
			{
				TransEntite te = loadSet(set);
				te.setTransmetteur(trans);
				// Charge les horaires si c'est une partition
				if (te.getType() == TransEntite.Type.PARTITION)
				{
					EnrHoraire.charger(te);
				}
				entites.add(te);
			}
			return entites;
		}
		catch (SQLException | ExceptionEntreeInexistante | ExceptionValeurInvalide e)
		{
			throw new ExceptionChargementImpossible(e);
		}
	}
	
	public static boolean sauver(TransEntite ent) throws SQLException
	{
		// Nothing is written when the entity and its schedules are already saved.
		if (ent.isAllSaved())
		{
			return true;
		}
		try (LBaseDeDonnee bd = Ressources.getConnexion())
		{
			// On calcule d'abors la clause WHERE pour le requettes de lecture/modification
			String where = LBaseDeDonnee.escapeValues("frTrans=",ent.getTransmetteur().getId(), " AND type='", ent.getType().code, "' AND numero=", Integer.toString(ent.getNumero()));
			// On calcule la liste des parametres de creation ou de modification
			String nomModele = LBaseDeDonnee.escapeValues("nom='", ent.getNom(),
					"',frEntiteModele="+Enreg.writeId(ent.getModeleId()));
			
			// An existing row is matched by transmitter, type and number, not by id; only the name
			// and model are updated.
			ResultSet res = bd.executeInstruction("SELECT nom FROM TransEntite WHERE "+where);

			if (!res.first())
			{
				// Si l'enregistrement n'existe pas on le cree

				String values = LBaseDeDonnee.escapeValues("frTrans="+ent.getTransmetteur().getId()+",type='"+ent.getType().code+"',numero="+ent.getNumero()+","+nomModele);

				ResultSet set = bd.executeInsert("INSERT TransEntite SET "+values);
				set.next();
				// A new row's generated key becomes the entity id.
				ent.setId(set.getInt(1));
			}
			else
			{
				// Si l'enregistrement existe on le modifie.

				bd.execute("UPDATE TransEntite SET "+nomModele+" WHERE "+where);
			}
			ent.setSaved(true);
		}
		// Schedules are saved outside the connection block, after the entity row exists.
		EnrHoraire.sauver(ent);
		return true;
	}

	public static void sauverAll(Transmetteur t, List<TransEntite> entList) throws SQLException
	{
		// Avant de commencer on supprime toutes les horaires de partitions car tout a pu changer.
		// Les horaires seront recree plus tard
		for( TransEntite te : entList ){
			// Partition schedules are deleted before any entity row changes, since rows may be
			// deleted and reinserted; they are saved again at the end.
			if(te.getType() == TransEntite.Type.PARTITION)
			{
				EnrHoraire.supprimer(te);
			}
		}
		
		try (LBaseDeDonnee bd = Ressources.getConnexion())
		{
			// An empty list means the transmitter keeps no entities at all, so all its rows are
			// deleted and no schedule is saved.
			if (entList.size() <= 0)
			{
				bd.executeInstruction("DELETE FROM TransEntite WHERE frTrans=", t.getId());
				return;
			}
			else
			{
				StringBuilder sbExclude = new StringBuilder();
				for (TransEntite te : entList)
				{
					// Only entities already in the database (id > 0) are kept; every other row of
					// this transmitter is deleted before updating.
					if (te.getId() > 0)
					{
						sbExclude.append(" AND idEntite!=" + te.getId());
					}
				}
				bd.execute("DELETE FROM TransEntite WHERE frTrans=", t.getId(), sbExclude);
				
				boolean deletePass = false;
				do
				{
					try
					{
						// First pass updates rows in place by idEntite; if any update fails (for
						// example a name clash between rows being swapped), the catch deletes
						// every row of this transmitter and the loop reruns as an insert pass that
						// reuses the same ids.
						for (TransEntite te : entList)
						{
							if (te.getId() > 0)
							{
								String values = LBaseDeDonnee.escapeValues("frTrans="+te.getTransmetteur().getId()+",type='"+te.getType().code+"',numero="+te.getNumero()+",nom='", te.getNom(),
										"',frContact="+Enreg.writeId(te.getContact())+",frEntiteModele="+Enreg.writeId(te.getModeleId()));

								if (!deletePass)
								{
									bd.execute("UPDATE TransEntite SET " + values + " WHERE idEntite=" + te.getId());
								}
								else
								{
									bd.execute("INSERT TransEntite SET idEntite=" + te.getId() + "," + values);
								}
							}
						}
						// passe avec succes, on sort de la boucle
						break;
					}
					catch (SQLException e)
					{
						// Si le preblemme vient du fait qu'on fait deux passes pour insere ou
						// modifier les lignes dans le cas ou cela aurait cree un doublon de nom
						// du transmetteur ou qu'on essaye de mettre un nom qui existe deja,
						// Donc on fait une triple passe: 1: modifier les enregistrements existats
						// avec l'ID deja remplie de la classe. 2: supprimer tous les enregistrements
						// existants dans la base de donnee. 3: inserer les enregistrements a partir
						// de zero dans la base de donnee
						if (deletePass)
						{
							// A failure during the insert pass is not retried again; it propagates
							// to the caller.
							throw e;
						}
						else
						{
							bd.executeInstruction("DELETE FROM TransEntite WHERE frTrans=", t.getId());
							deletePass = true;
						}
					}
				}
				while (deletePass);

				// New entities (id <= 0) are inserted after the update or reinsert pass, so their
				// generated keys cannot collide with ids kept from existing rows.
				StringBuilder creat = new StringBuilder();
				for (TransEntite te : entList)
				{
					if (te.getId() <= 0)
					{
						creat.setLength(0);
						creat.append("INSERT TransEntite (frTrans,type,numero,nom,frContact,frEntiteModele) VALUES ");
						creat.append("(" + t.getId() + ",'");
						creat.append(te.getType().code);
						creat.append("'," + te.getNumero()+",'");
						creat.append(LBaseDeDonnee.escape(te.getNom()));
						creat.append("'," + Enreg.writeId(te.getContact()));
						creat.append(","+Enreg.writeId(te.getModeleId())+")");
						ResultSet set = bd.executeInsert(creat.toString());
						set.next();
						te.setId(set.getInt(1));
						te.setSaved(true);
					}
				}
			}
		}
		
		// On sauve tous les horaires de toutes les partitions dans la meme passe
		for( TransEntite te : entList){
			EnrHoraire.sauver(te);
		}
		
		// On change le flag de toutes les partitions à saved pour la prochaine fois
		for (TransEntite te : entList)
		{
			te.setAllSaved();
		}
	}
	
	public static TransEntite loadSet(ResultSet set) throws SQLException
	{
		// Reads one row at the current cursor position; the caller must already have called
		// next().
		TransEntite te = new TransEntite(set.getInt("idEntite"));
		te.setType(set.getString("type"));
		te.setNumero(set.getInt("numero"));
		te.setNom(set.getString("nom"));
		te.setContact(set.getInt("frContact"));
		te.setModeleId(set.getInt("frEntiteModele"));
		return te;
	}
	
	public static List<TransEntite> getModeleParts(Transmetteur trans) throws ExceptionChargementImpossible
	{
		List<TransEntite> modeles = new ArrayList<>();
		// Without a model transmitter the list is empty, never null.
		if (trans.getTransModele() != null)
		{
			modeles.addAll(EnrTransEntite.getAllPartitions(trans.getTransModele(), false));
		}
		return modeles;
	}
}
