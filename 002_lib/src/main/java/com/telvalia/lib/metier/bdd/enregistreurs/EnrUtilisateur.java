package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.BDHasher;
import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionSecurite;
import com.telvalia.lib.metier.objets.Groupe;
import com.telvalia.lib.metier.objets.Organisme;
import com.telvalia.lib.metier.objets.Utilisateur;
import com.telvalia.lib.util.LString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * cette classe va permettre le d'enregistrement et de lecture des utilisateurs.
 */
public class EnrUtilisateur {

    /**
     * Il faut juste préciser le login et le mot de passe dans l'objet
     * Utilisateur.
     * <p>
     * l'utilisateur doit etre dans la base, inactif est False Si le password de
     * l'utilisateur est vide après l'avoir charger alors on définit le password
     * par le password fourni à cette méthode (les passwords ci-haut doivent
     * être déja hashés)
     * <p>
     * Le groupe et l'organisme averc ses sites seront aussi chargé dans cette
     * méthode
     *
     * @param user
     * @throws com.telvalia.lib.exception.ExceptionSecurite identifiants incorrects ou
     * utilisateur inactif
     * @throws ExceptionChargementImpossible
     */
    public static void charger(Utilisateur user) throws ExceptionSecurite, ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // BINARY makes the login comparison case-sensitive, so logins differing only in case
            // are distinct accounts.
            ResultSet r = bd.executeInstruction("SELECT * FROM Utilisateur WHERE BINARY login='", user.getLogin(), "'");

            // Both an unknown login and a password mismatch raise the same message.
            if (!r.next()) {
                throw new ExceptionSecurite("Identifiants incorrects !");
            }

            // The supplied password is kept aside because loadUser overwrites it with the stored
            // one.
            String password = user.getPassword();

            loadUser(r, user);

            // Being inactive is checked before the password, so an inactive account is reported as
            // inactive whatever password was given.
            if (!user.isActif()) {
                throw new ExceptionSecurite("Utilisateur inactif !");
            }

            if (!LString.isEmpty(password)) {
                if (LString.isEmpty(user.getPassword())) {
                    try {
                        user.setPassword(password);
                        sauver(user, false);
                    } catch (Exception ex) {
                    }
                } else if (!password.equals(user.getPassword())) {
                    throw new ExceptionSecurite("Identifiants incorrects !");
                }
            }

            // Groups and organisme are loaded only after the credential checks pass.
            EnrGroupe.charger(user.getGroupe());

            if (user.isOrganisme()) {
                try {
                    EnrOrganisme.charger(user.getOrganisme());
                } catch (ExceptionEntreeInexistante e) {
                    // A referenced organisme that no longer exists is cleared on the user before
                    // the load is reported as failed.
                    user.setOrganisme(null);
                    throw new ExceptionChargementImpossible(e);
                }
            }
        } catch (SQLException ex) {
            throw new ExceptionChargementImpossible(ex);
        }
    }

    /**
     * Hashes the plain password first, since charger compares it with the stored hash.
     */
    public static Utilisateur charger(String login, String pass) throws ExceptionSecurite, ExceptionChargementImpossible {
        Utilisateur user = new Utilisateur();
        user.setLogin(login);
        user.setPassword(BDHasher.hashPass(pass));
        EnrUtilisateur.charger(user);
        return user;
    }

    /**
     * The password given here must already be hashed.
     */
    public static Utilisateur chargerNoHash(String login, String pass) throws ExceptionSecurite, ExceptionChargementImpossible {
        Utilisateur user = new Utilisateur();
        user.setLogin(login);
        user.setPassword(pass);
        EnrUtilisateur.charger(user);
        return user;
    }

    /**
     * A null type returns every user. Groups are loaded once and matched to users by id; a user
     * whose group is not found keeps a Groupe holding only its id.
     */
    public static List<Utilisateur> getAll(Utilisateur.Type type) throws ExceptionChargementImpossible {
        ArrayList<Utilisateur> users = new ArrayList<>();
        List<Groupe> groupes = EnrGroupe.getAll(type == Utilisateur.Type.CONNECT);

        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            String where = "";
            if (type != null) {
                where = " WHERE type='" + type.getCode() + '\'';
            }
            ResultSet r = bd.executeInstruction("SELECT * FROM Utilisateur" + where);
            while (r.next()) {
                Utilisateur u = new Utilisateur();
                loadUser(r, u);
                for (Groupe groupe : groupes) {
                    if (groupe.getId() == u.getGroupe().getId()) {
                        u.setGroupe(groupe);
                        break;
                    }
                }
                users.add(u);
            }
        } catch (SQLException ex) {
            throw new ExceptionChargementImpossible(ex);
        }
        return users;
    }

    /**
     * L'utilisateur ne doit pas exister dans la base
     *
     * @param u l'utilisateur à créer
     * @param mySql si vrai alors l'udtilisateur est aussi enregistré dans
     * mysql, pour agir comme un utilisateur. Le mot de passe doit être précisé.
     * @throws SQLException
     * @throws ExceptionErreurEnregistrement
     */
    public static void create(Utilisateur u, boolean mySql) throws SQLException, ExceptionErreurEnregistrement {
        // The login "root", in any letter case, is refused, so this class never writes that
        // account.
        if (u.getLogin().equalsIgnoreCase("root")) {
            throw new ExceptionErreurEnregistrement();
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Only identity, type and group are written; the other columns take whatever the table
            // supplies for a new row.
            bd.executeInstruction("INSERT INTO Utilisateur(login,type,nom,prenom,frGroupe)"
                    + " VALUES ('", u.getLogin(), "','" + u.getType().getCode() + "','"
                    , u.getNom(), "','", u.getPrenom(), "'," + u.getGroupe().getId() + ")");

            if (mySql) {
                mySqlUserUpdate(u);
            }
        }
    }

    /**
     * l'utilisateur doit déjà exister dans la base
     *
     * @param u l'utilisateur à sauver. si l'organisme est null alors l'id de
     * l'organisme sera mis à -1
     *
     * @param mySql si vrai alors l'udtilisateur est aussi enregistré dans
     * mysql, pour agir comme un utilisateur. Le mot de passe doit être précisé.
     * @return
     * @throws SQLException
     * @throws ExceptionErreurEnregistrement
     */
    public static boolean sauver(Utilisateur u, boolean mySql) throws SQLException, ExceptionErreurEnregistrement {
        // As in create, "root" is refused in any letter case.
        if (u.getLogin().equalsIgnoreCase("root")) {
            throw new ExceptionErreurEnregistrement();
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            int idOrg = u.getOrganisme() == null ? -1 : u.getOrganisme().getId();
            // REPLACE rewrites the whole row, so every listed column takes the value currently
            // held by u. Returns true whenever no exception is thrown.
            bd.executeInsert("REPLACE Utilisateur(frOrganisme,login,type,nom,prenom,frGroupe,actif,password,"
                    + "filtreSites) VALUES ("
                    , Enreg.writeId(idOrg), ",'"
                    , u.getLogin(), "','" + u.getType().getCode() + "','"
                    , u.getNom(), "','", u.getPrenom()
                    , "'," + u.getGroupe().getId() + "," + Enreg.writeBool(u.isActif()) + ",'"
                    , u.getPassword(), "','", u.getFiltreSites(), "')");
            if (mySql) {
                mySqlUserUpdate(u);
            }
            return true;
        }
    }

    public static void delete(Utilisateur u) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // The MySQL account is dropped only if it exists and is not root; the Utilisateur row
            // is deleted in every case.
            if (!u.getLogin().equalsIgnoreCase("root")
                    && mySqlUserIsExist(u)) {
                bd.executeInstruction("DROP USER '", u.getLogin(), "'@'%'");
            }
            bd.executeInstruction("DELETE FROM Utilisateur WHERE Login='", u.getLogin(), "'");
        }
    }

    /**
     * enregistrer dans mysql les utilisateurs et leurs mot de passe, pour
     * pouvoir changer de mot de passe à partir des clients-mysql et/ou pour
     * utiliser les utilisateurs pour se connecter à la base
     * <p>
     * le mot de passe de l'utilisateur doit être défini
     *
     * @param u
     * @return
     * @throws SQLException
     */
    public static boolean mySqlUserUpdate(Utilisateur u) throws SQLException {
        // Without a password nothing is done. CONNECT users never receive a MySQL account; both
        // cases return false.
        if (LString.isEmpty(u.getPassword())) {
            return false;
        }
        if (u.getType() == Utilisateur.Type.CONNECT) {
            return false;
        }

        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            if (!mySqlUserIsExist(u)) {
                // Logging is turned off so a failing DROP USER is not logged; its failure is
                // ignored and the previous logging state is restored.
                boolean log = bd.setLogging(false);
                try {
                    bd.executeInstruction("DROP USER '", u.getLogin(), "'");
                } catch (Exception ex) {
                }
                bd.setLogging(log);
                bd.executeInstruction("CREATE USER '", u.getLogin(), "'@'%' IDENTIFIED BY '", u.getPassword(), "'");
            } else {
                // An existing account only gets its password reset; the grants below are reapplied
                // in both branches.
                bd.executeInstruction("SET PASSWORD FOR '", u.getLogin(), "'@'%' = PASSWORD('",
                        u.getPassword(), "')");
            }
            bd.executeInstruction("GRANT ALL PRIVILEGES ON *.* TO '", u.getLogin(), "' WITH GRANT OPTION");
            bd.executeInstruction("FLUSH PRIVILEGES");
        }
        return true;
    }

    /**
     * verifier si un utilisateur existe déjà dans la base mysql
     *
     * @param u
     * @return
     * @throws SQLException
     */
    public static boolean mySqlUserIsExist(Utilisateur u) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet r = bd.executeInstruction("SELECT User FROM mysql.user WHERE BINARY User='",
                    u.getLogin(), "'");
            return r.next();
        }
    }

    /**
     * verifier si un utilisateur existe déjà dans la base
     *
     * @param login
     * @return
     * @throws SQLException
     */
    public static boolean isLoginExist(String login) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet r = bd.executeInstruction("SELECT * FROM Utilisateur WHERE BINARY login='", login, "'");
            return r.next();
        }
    }

    /**
     * Reads the current row into user; the group gets only its id. frOrganisme <= 0, including
     * NULL read as 0, means no organisme. Otherwise the organisme is loaded, and a missing one
     * becomes ExceptionChargementImpossible.
     */
    private static void loadUser(ResultSet r, Utilisateur user) throws SQLException, ExceptionChargementImpossible {
        user.setLogin(r.getString("login"));
        user.setType(Utilisateur.Type.getFor(r.getString("type")));
        user.setNom(r.getString("nom"));
        user.setPrenom(r.getString("prenom"));
        Groupe groupe = new Groupe();
        groupe.setId(r.getInt("frGroupe"));
        user.setGroupe(groupe);
        user.setActif(Enreg.readBool(r.getString("actif")));
        user.setPassword(r.getString("password"));
        user.setFiltreSites(r.getString("filtreSites"));

        int frOrganisme = r.getInt("frOrganisme");
        user.setOrganisme(frOrganisme <= 0 ? null : new Organisme(frOrganisme));
        try {
            if (frOrganisme > 0) {
                EnrOrganisme.charger(user.getOrganisme());
            }
        } catch (ExceptionEntreeInexistante ex) {
            throw new ExceptionChargementImpossible(ex);
        }
    }
}
