/*
 * Loads and saves the Plan rows of a Transmetteur, each with its image reference and its punaises.
 * getAll reads every plan row first and then fills the punaises through EnrPunaise on the same
 * connection. sauverAll saves each plan through sauver, then deletes the transmetteur's plan rows
 * that were not written in that pass. sauver stores the image before the plan and the punaises
 * after it, because each row references the id of the one written before it.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.ImageBD;
import com.telvalia.lib.metier.objets.Plan;
import com.telvalia.lib.metier.objets.Transmetteur;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrPlan {

    /** Retourne la liste des plans (partiels) d'un Transmetteur. */
    public static List<Plan> getAll(Transmetteur trans) throws ExceptionChargementImpossible {

        try (LBaseDeDonnee bd = Ressources.getConnexion()) {

            ResultSet set = bd.executeInstruction("SELECT * FROM Plan WHERE frTrans=", trans.getId());

            List<Plan> plans = new ArrayList<>();
            while (set.next()) {
                Plan p = new Plan(set.getInt("idPlan"));
                loadPlan(set, p);
                // The stub transmetteur set by loadPlan is replaced by the caller's object, so
                // EnrPunaise.loadPoint resolves each frEntite against the caller's entities.
                p.setTransmetteur(trans);
                plans.add(p);
            }
            // Punaises are loaded only after every plan row has been read, each through its own
            // query on the shared connection.
            for (Plan p : plans)
                EnrPunaise.charger(bd, p);
            return plans;

        } catch (SQLException | ExceptionValeurInvalide e) {
            throw new ExceptionChargementImpossible(e);
        }
    }

    /** Charge les raw fields d'un plan. */
    private static void loadPlan(ResultSet set, Plan plan) throws SQLException {

        plan.setNom(set.getString("nom"));
        // The transmetteur and the image are stubs that hold only their ids; the image data is not
        // read here.
        plan.setTransmetteur(new Transmetteur(set.getInt("frTrans")));
        plan.setImage(new ImageBD(set.getInt("frImage")));

    }

    /** Sauvegarde un plan et ses punaises. */
    public static boolean sauver(LBaseDeDonnee bd, Plan p)
            throws SQLException, ExceptionErreurEnregistrement {

        // An empty plan is marked saved without writing anything. Returning false keeps its id out
        // of the ids that sauverAll keeps, so its row is deleted there.
        if (p.isEmpty()) {
            p.setAllSaved();
            return false;
        }

        // The image is saved first because the values below take frImage from
        // p.getImage().getId().
        EnrImage.sauver(p.getImage());

        String values = LBaseDeDonnee.escapeValues("nom='", p.getNom(),
                "',frTrans=" + p.getTrans().getId()
                + ",frImage=" + p.getImage().getId());
        if (p.getId() == -1) {
            ResultSet set = bd.executeInsert("INSERT Plan SET " + values);
            set.next();
            p.setId(set.getInt(1));
        } else
            bd.executeInstruction("UPDATE Plan SET " + values + " WHERE idPlan=", p.getId());

        // Punaises are saved after the insert so that their rows use the plan's id.
        EnrPunaise.sauver(bd, p);
        p.setSaved(true);
        return true;
    }

    /** Sauvegarde tous les plans d'un transmetteur et supprime les anciens. */
    public static void sauverAll(Transmetteur tra) throws ExceptionErreurEnregistrement {

        try (LBaseDeDonnee bd = Ressources.getConnexion()) {

            StringBuilder sb = new StringBuilder();
            // Only plans that sauver actually wrote are excluded from the delete. With saved ids 4
            // and 7, the delete ends in AND idPlan!=4 AND idPlan!=7. With none saved, every plan
            // of the transmetteur is removed.
            for (Plan p : tra.getPlans())
                if (sauver(bd, p)) {
                    sb.append(" AND idPlan!=");
                    sb.append(p.getId());
                }
            bd.execute("DELETE FROM Plan WHERE frTrans=", tra.getId(), sb);

        } catch (SQLException e) {
            throw new ExceptionErreurEnregistrement(e);
        }

    }
}
