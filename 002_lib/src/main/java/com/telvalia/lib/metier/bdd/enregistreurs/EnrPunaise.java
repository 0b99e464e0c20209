/*
 * Loads and stores the Punaise rows of a Plan, each a named point at an x, y position, using a
 * connection that the caller opens and closes. Loading links each punaise to the matching entity
 * of the plan's transmetteur. Saving replaces all of a plan's rows by deleting them and inserting
 * the current list in one statement.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Plan;
import com.telvalia.lib.metier.objets.Punaise;
import com.telvalia.lib.metier.objets.TransEntite;

import java.awt.Point;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrPunaise {

	/** Récupère les points d'un plan. */
	public static void charger(LBaseDeDonnee bd, Plan plan)
	throws ExceptionValeurInvalide, ExceptionChargementImpossible {
		try {
			// The connection belongs to the caller and stays open after this method returns.
			ResultSet set = bd.executeInstruction("SELECT * FROM Punaise WHERE frPlan=", plan.getId());
			List<Punaise> listPoint = new ArrayList<>();
			while (set.next())
				listPoint.add(loadPoint(set, plan));
			plan.setPunaises(listPoint);
		}
		catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
	}
	
	/** Charge une punaise avec son entité. */
	private static Punaise loadPoint(ResultSet set, Plan plan)
	throws SQLException {
		Punaise p = new Punaise(set.getInt("idPunaise"));
		p.setNom(set.getString("nom"));
		p.setPosition(new Point(set.getInt("x"),set.getInt("y")));
		p.setType(Punaise.Type.getFor(set.getString("type")));
		int id = set.getInt("frEntite");
		// The entity is looked up by id among the transmetteur's entities. When none matches, the
		// punaise keeps no entity.
		for (TransEntite te : plan.getTrans().getEntites())
			if (te.getId()==id) {
				p.setEntite(te);
				break;
			}
		p.setSaved(true);
		return p;
	}

	/** Sauvegarde les points d'un plan et supprime les anciens. */
	public static boolean sauver(LBaseDeDonnee bd, Plan plan)
	throws ExceptionErreurEnregistrement {
		try {
			// Old rows are deleted first, so punaises removed from the plan disappear. Generated
			// keys of the new rows are not read back, so the in-memory ids stay as they were.
			bd.executeInstruction("DELETE FROM Punaise WHERE frPlan=" + plan.getId());
			StringBuilder values = new StringBuilder();
			for (Punaise p : plan.getPunaises()) {
				if (values.length()>0)
					values.append(',');
				int ent = p.getEntite()==null ? -1 : p.getEntite().getId();
				// Each punaise adds one tuple, with null for a missing entity. Two punaises on
				// plan 3 give ('A',10,20,'k',3,null),('B',5,6,'k',3,8).
				values.append(LBaseDeDonnee.escapeValues("('", p.getNom(),
					"',"+p.getPosition().x+","+p.getPosition().y+",'"+p.getType().getCode()+"',"+plan.getId()+(ent==-1?",null)":","+ent+")")));
			}
			// An empty list inserts nothing, which leaves the plan with no punaise rows after the
			// delete.
			if (values.length()>0)
				bd.executeInsert("INSERT INTO Punaise (nom,x,y,type,frPlan,frEntite) VALUES " + values.toString());
			for (Punaise p : plan.getPunaises())
				p.setSaved(true);
			return true;
		}
		catch (SQLException e) { throw new ExceptionErreurEnregistrement(e); }
	}

}
