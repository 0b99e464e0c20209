/*
 * Builds an InfoRecue for a received event from a transmitter number and a code, by reading the
 * Trans, Protocole, Site, Organisme, Info and entity tables. create resolves the transmitter and
 * follows a merge link if there is one. It then reconciles the received format with the stored one
 * and reads the site, and createCodeInfo fills in the alarm settings, the partition, and the zone
 * or user label. When the transmitter or its site is missing, a default model transmitter for the
 * format stands in, and an unknown number is also saved automatically under the site numbered
 * INCONNUS. Default models and per-format protocols are cached in static fields on first need and
 * are not reloaded afterwards.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Blocage;
import com.telvalia.lib.metier.objets.Code;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.Parametres;
import com.telvalia.lib.metier.objets.Protocole;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.net.ProtocoleAlarm.Format;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatCode;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatSystem;
import com.telvalia.lib.util.LCompare;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EnrInfoRecue {

    /**
     * Default model transmitters keyed by format number. The field stays null until
     * getDefaultModele(bd, ...) first runs, and getDefaultModele(info) reads it without a null
     * check.
     */
    private static Map<Integer, Transmetteur> defModeles;

    /**
     * First protocol listed for each format number, used by creationAuto when the format has no
     * default model.
     */
    private static Map<Integer, Protocole> defProtos;

    /**
     * First protocol returned by EnrProtocole.getAll, the last fallback when no protocol matches
     * the format.
     */
    private static Protocole defProtocole;

    /**
     * Returns the info even when the transmitter or site is unknown; these cases are reported
     * through the TransExiste and InfoExiste flags rather than by exceptions. fmtRec is the format
     * detected on reception, and libPart decides whether partition names are read for every
     * non-test info or only for marche/arret ones.
     */
    public static InfoRecue create(String trans, String code, InfoRecue.ModeRecep recep, Format fmtRec, boolean libPart) throws SQLException, ExceptionValeurInvalide, ExceptionChargementImpossible, ExceptionEntreeInexistante {
        InfoRecue info = new InfoRecue(trans, code, recep);
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction(
                    "SELECT * FROM Trans,Protocole WHERE idProtocole=frProtocole AND numero='", LBaseDeDonnee.escape(trans), "'");
            // Unknown number: the received format is kept, since nothing is stored for it.
            // getDefaultModele must run before creationAuto because it fills the static caches
            // that creationAuto reads.
            if(!set.next()){
                info.setTransExiste(false);
                info.setSiteNom("??? Transmetteur inconnu");
                info.setFormat(fmtRec);
                getDefaultModele(bd, info, libPart);
                creationAuto(info);
                return info;
            }
            info.setTransExiste(true);
            info.setTransNom(set.getString("Trans.nom"));
            int idFusion = set.getInt("frTransFusion");
            // A positive frTransFusion points to the transmitter this number was merged into, and
            // the rest of the method reads that row instead. The name stays the one of the
            // received number, or becomes that number in parentheses, e.g. (1234), when it is
            // empty. If the merged row is missing, the original row is kept.
            if(idFusion > 0) {
                ResultSet setFusion = bd.executeInstruction(
                        "SELECT * FROM Trans,Protocole WHERE idProtocole=frProtocole AND idTrans=", idFusion);
                if(setFusion.next()) {
                    if(info.getTransNom().isEmpty())
                        info.setTransNom(String.format("(%s)", trans));
                    trans = setFusion.getString("numero");
                    info.setTransNum(trans);
                    set = setFusion;
                }
            }
            info.setTransId(set.getInt("idTrans"));
            info.setBlocageTrans(Blocage.getFor(set.getString("blocage")));
            info.setTransModele(set.getInt("frTransModele"));
            info.setTestRecale(Transmetteur.TestRecale.getFor(set.getString("testRecale")));
            Format fmtIni = Format.getForNumero(set.getInt("format"));
            // The format is corrected only for RECUE receptions whose detected format differs from
            // the stored one; xCodifFormats may also rewrite the received code.
            if(recep == InfoRecue.ModeRecep.RECUE && fmtRec != fmtIni)
                fmtRec = xCodifFormats(info, fmtRec, fmtIni);
            // A detected format of DIVERS is replaced by the format stored for the transmitter.
            info.setFormat((fmtRec != Format.DIVERS) ? fmtRec : fmtIni);
            int idSite = set.getInt("frSite");
            // idSite must be read before the result set is closed and reused for the site query.
            set.close();
            // The join only returns a site that has an Organisme row with the same id.
            set = bd.executeInstruction("SELECT * FROM Site,Organisme WHERE idOrganisme=idSite AND idSite=" + idSite);
            // Missing site: the transmitter is treated as unknown and the default model supplies
            // the code details, but unlike the unknown-number path no transmitter is created.
            if( ! set.next()) {
                info.setTransExiste(false);
                info.setSiteNom("??? Site non trouvé !");
                getDefaultModele(bd, info, libPart);
                return info;
            }
            info.setSiteNum(set.getString("numero"));
            info.setSiteNom(set.getString("nom"));
            info.setSiteResil(set.getTimestamp("resiliation"));
            info.setNumAcquit(set.getInt("numAcquit"));
            set.close();
            // createCodeInfo relies on the TransId, TransModele and format set above.
            createCodeInfo(bd, info, libPart);
        }
        return info;
    }

    /**
     * Saves a new, unblocked transmitter for an unknown number, attached to the site numbered
     * INCONNUS. Its protocol comes from the default model, or else from the first protocol of the
     * format, or else from defProtocole. PTI receptions are never auto-created. Any exception
     * leaves TransId as it was.
     */
    private static void creationAuto(InfoRecue info) {
        if(info.getFormat() == Format.PTI)
            return;
        try {
            Site site = new Site();
            site.setNumero("INCONNUS");
            EnrSite.charger(site, false);
            Transmetteur traMod = getDefaultModele(info);
            Protocole proto;
            if(traMod != null)
                proto = traMod.getProtocole();
            else {
                proto = defProtos.get(info.getFormat().getNumero());
                if(proto == null)
                    proto = defProtocole;
            }
            Transmetteur trans = new Transmetteur();
            trans.setNumero(info.getTransNum());
            trans.setSite(site);
            trans.setProtocole(proto);
            // When the info was filled from a default model, TransId still holds that model's id
            // here, so the new transmitter is linked to the model.
            if(info.isInfoModele())
                trans.setTransModel(new Transmetteur(info.getTransId()));
            trans.setBlocage(Blocage.NON);
            trans.setSaved(false);
            EnrTransmetteur.sauver(trans);
            // From here TransId refers to the newly saved transmitter instead of the model.
            info.setTransId(trans.getId());
        } catch (Exception e) {/* nul */}
    }

    /**
     * Loads the caches on the first call, then points the info at the default model for its format
     * and reads the code details from that model. TransModele -1 stops createCodeInfo from
     * searching a second transmitter id. InfoModele is set only once createCodeInfo has succeeded;
     * any exception leaves the info as filled so far.
     */
    private static void getDefaultModele(LBaseDeDonnee bd, InfoRecue info, boolean libPart) {
        try {
            if(defModeles == null) {
                defModeles = EnrTransmetteur.getDefaultModeles();
                defProtos = new HashMap<>();
                List<Protocole> listPro = EnrProtocole.getAll();
                defProtocole = listPro.get(0);
                for (Protocole pro : listPro)
                    defProtos.putIfAbsent(pro.getFormat().getNumero(), pro);
            }
            Transmetteur traMod = getDefaultModele(info);
            if (traMod == null)
                return;
            info.setTransId(traMod.getId());
            info.setTransModele(-1);
            createCodeInfo(bd, info, libPart);
            info.setInfoModele(true);
        } catch(Exception e){/* RAS */}
    }

    /**
     * Looks up the cached model for the info's format. For an SIA format without one, it tries the
     * other SIA variant (SIA_H for SIA_R, SIA_R for any other SIA format) and switches the info's
     * format only when that variant has a model. defModeles must already be loaded.
     */
    private static Transmetteur getDefaultModele(InfoRecue info) {
        Format format = info.getFormat();
        Transmetteur traMod = defModeles.get(format.getNumero());
        if(traMod == null && format.isSia()) {
            format = (format == Format.SIA_R) ? Format.SIA_H : Format.SIA_R;
            traMod = defModeles.get(format.getNumero());
            if(traMod != null)
                info.setFormat(format);
        }
        return traMod;
    }

    //Remplissage des informations Info/Partition/Entite---------------------------------------------
    
    private static void createCodeInfo(LBaseDeDonnee bd, InfoRecue info, boolean libPart) throws ExceptionValeurInvalide, ExceptionChargementImpossible, SQLException {
        // Resolves the received code to a Code row for the transmitter or its model, copies the
        // Info row's settings, and builds the complement text from the partition and zone or user
        // names. TransId, TransModele, the format and the reception mode must already be set.
        String codeRecu = info.getCodeRecu();
        Code codeBdd;
        FormatCode fmtCode = info.getFormatCode();
        // Two attempts: if the code is not found, it is replaced by FormatSystem's code for an
        // unknown info, stored back in the info and searched once more. A second miss marks the
        // info unknown and stops.
        for(boolean first = true;;) {
            try {
                codeBdd = EnrCode.rechCode(bd, codeRecu, fmtCode, info.getTransId(), info.getTransModele());
                info.setInfoId(codeBdd.getInfo().getId());
                codeBdd.setInfo(null);
                info.setInfoExiste(true);
                break;
            } catch (ExceptionEntreeInexistante e) {
                if(first) {
                    codeRecu = FormatSystem.getCodeInfoInconnue(codeRecu);
                    info.setCodeRecu(codeRecu);
                    first = false;
                }
                else {
                    info.setInfoExiste(false);
                    return;
                }
            }
        }
        info.setCodeId(codeBdd.getId());
        info.setCodeInit(codeBdd.getCode());
        // The Info row can still be missing even though the code points to it; the info is then
        // marked unknown.
        ResultSet set = bd.executeInstruction("SELECT * FROM Info WHERE idInfo=", info.getInfoId());
        if( ! set.next()) {
            info.setInfoExiste(false);
            return;
        }
        info.setLibelle((info.isInfoExiste() ? "" : "??? ") + set.getString("libelle"));
        info.setNature(Info.Nature.getFor(set.getString("nature")));
        info.setRecalage(Enreg.readBool(set.getString("recalage")));
        info.setBlocageInfo(Blocage.getFor(set.getString("blocage")));
        info.setInfoAcquit(Info.Acquittement.getFor(set.getString("acquit")));
        // Acknowledgement fields are read only for infos that require acknowledgement. The
        // deferral delay is kept only for deferred reception modes and is 0 otherwise.
        if(info.getInfoAcquit().isAcq()) {
            info.setCodeInhibe(Info.Inhibe.getFor(set.getString("inhibe")));
            info.setPriorite(set.getInt("priorite"));
            info.setDifferee(info.getModeRecep().isDiffere() ? set.getInt("differee") : 0);
            info.setRelance(set.getInt("relance"));
            info.setInfoAcquitAuto(Enreg.readBool(set.getString("acquitAuto")));
        }
        // Test type, frequency and tolerance are read only for TEST infos.
        if(info.getNature() == Info.Nature.TEST) {
            info.setTestType(Info.TypeTest.getFor(set.getString("testType")));
            info.setTestFrequence(set.getInt("testFrequence"));
            info.setTestTolerance(set.getInt("testTolerance"));
        }
        // A partition carried in the code (0 or more) takes precedence over the Code row's
        // partition; a negative value means the code carries none.
        int numPartRecu = fmtCode.getNumPartition(codeRecu);
        int numPartBdd = codeBdd.getPartition();
        // For marche/arret natures, a stored partition 0 is taken as 1.
        if(info.getNature().isMarcheArret() && (numPartBdd == 0))
            numPartBdd = 1;
        int numPart = (numPartRecu >= 0) ? numPartRecu : numPartBdd;
        String nomPart = "";
        // At most two passes. The second happens only when a received partition 0 has no
        // TransEntite, and it adds 1, so partition 0 is retried as 1. Any other miss, or a load
        // error (which is logged), ends the loop with the partition number set but no name.
        for(int essai = 0; essai < 2; essai++) {
            try {
                numPart += essai;
                info.setPartition(numPart);
                // With libPart true, the partition entity is loaded for every non-test info; with
                // false, only for marche/arret ones. Otherwise only the number is recorded.
                if(libPart ? (info.getNature() != Info.Nature.TEST) : info.getNature().isMarcheArret()) {
                    TransEntite part = EnrTransEntite.charger(info.getTransId(), TransEntite.Type.PARTITION, numPart);
                    info.setPartitionId(part.getId());
                    nomPart = part.getNom();
                }
                break;
            } catch (ExceptionChargementImpossible e) {
                Ressources.log(e);
            } catch (ExceptionEntreeInexistante e) {
                //Seconde passe si pas de partition en base et partition recue
                if((numPartRecu != -1) &&	(numPart == 0))
                    continue;
            }
            break;
        }
        String nomEnt = "";
        // Zone or user number taken from the code; 0 or less skips entity naming.
        int num = fmtCode.getNumZoneUser(codeRecu);
        // The entity type stored on the Code row takes precedence; NON_DEF falls back to the type
        // read from the code.
        TransEntite.Type type = codeBdd.getEntiteType();
        if(type == TransEntite.Type.NON_DEF)
            type = fmtCode.getTypeEntite(codeRecu);
        // Test infos whose code carries no partition get no entity name.
        if( ! fmtCode.isPartitionRecue() && (info.getNature() == Info.Nature.TEST))
            type = TransEntite.Type.SANS;
        if((num > 0) && (type != TransEntite.Type.SANS)) {
            // Searches the transmitter's own entities first, then its model's. An id of 0 or less,
            // such as the -1 set for default models, is skipped. A missing entity moves on to the
            // next id, while a load error is logged and ends the search.
            for(int i = 0; i < 2; i++) {
                try {
                    int id = (i == 0) ? info.getTransId() : info.getTransModele();
                    if(id <= 0)
                        continue;
                    TransEntite te = EnrTransEntite.charger(id, type, num);
                    info.setZoneId(te.getId());
                    // A linked contact's name replaces the entity's own name.
                    if(te.getContact() > 0) {
                        Contact c = new Contact(te.getContact());
                        EnrContact.charger(c);
                        te.setNom(c.getNom());
                    }
                    if( ! te.getNom().isEmpty()) {
                        // User names are wrapped in parentheses, e.g. (U1).
                        if(type == TransEntite.Type.USER)
                            nomEnt = "(" + te.getNom() + ")";
                        else
                            nomEnt = te.getNom();
                    }
                    break;
                } catch (ExceptionChargementImpossible e) {
                    Ressources.log(e);
                    break;
                } catch (ExceptionEntreeInexistante ei) {
                    //Zone ou User inexistant
                }
            }
            // If no name was found, the code carried a zone or user number, and the reception is
            // RECUE, a label is built from adm.LibAutoZone or adm.LibAutoUser used as a
            // String.format pattern with the number. For example, a pattern Zone %d with number 5
            // gives Zone 5. An empty parameter, or a pattern that fails, leaves the name empty.
            if(nomEnt.isEmpty() && fmtCode.isZoneUserRecue() && info.getModeRecep().isRecue()) {
                String paramLib = null;
                if(type == TransEntite.Type.ZONE)
                    paramLib = "adm.LibAutoZone";
                else if(type == TransEntite.Type.USER)
                    paramLib = "adm.LibAutoUser";
                if(paramLib != null) {
                    String auto = Parametres.getStr(paramLib);
                    try {
                        if( ! auto.isEmpty())
                            nomEnt = String.format(auto, num);
                    } catch (Exception e) { /* RAS */ }
                }
            }
        }
        // When the entity is itself a partition, its name replaces the partition name instead of
        // following it.
        if(type == TransEntite.Type.PARTITION)
            nomPart = "";
        // The two names are joined with one space, e.g. partition Hall and user (U1) give Hall
        // (U1).
        if( ! nomEnt.isEmpty())
            nomPart += (nomPart.isEmpty() ? "" : " ") + nomEnt;
        info.setComplement(nomPart);
    }

    //Correction de format---------------------------------------------------------------------------
    
    private static Format xCodifFormats(InfoRecue info, Format fmtRec, Format fmtIni) {
        // Reconciles a received format with the stored one and may rewrite the received code in
        // the info; returns the format to use from then on.
        String code = info.getCodeRecu();
        //SIA-H et SIA-R confondus
        //-> on conserve le format en base
        if(fmtRec.isSia() && fmtIni.isSia())
            fmtRec = fmtIni;
        //si CESA_CID en base -> xCodification en CESA
        if((fmtIni == Format.CESA_CID) &&
                (code.length() >= 9)) {
            // Keeps characters 7 and 8 of the code, prefixed by 2 when the first character is 2, 3
            // or R and by 1 otherwise. For example, 312345678 becomes 178.
            code = (("23R".indexOf(code.charAt(0)) == -1) ? "1" : "2") + code.substring(7, 9);
            info.setCodeRecu(code);
            return Format.CESA;
        }
        //si SIA-xx recu et SESCOA en base alors :
        else if(fmtRec.isSia() &&
                (fmtIni == Format.SESCOA) &&
                (code.length() == 8) &&
                (code.startsWith("BA0000" )))
            try {
                // Pairs of received suffix and SESCOA code. The two digits after BA0000 are
                // searched with a dash appended, and the three characters after the dash are used,
                // e.g. BA000011 gives 111 and BA000023 gives 221.
                String conv = "11-111 12-211/21-121 23-221/22-122 24-222/25-125 26-225/27-127 28-227/98-198";
                String search = code.substring(6) + "-";
                int index = conv.indexOf(search);
                //Et code dans liste de conversion -> conversion
                if(index >= 0) {
                    info.setCodeRecu(conv.substring(index+3, index+6));
                    return Format.SESCOA;
                }
                //Creneaux = sommes de zones 1/2
                int pnt = Integer.parseInt(code.substring(6));
                if(LCompare.isCreneau(30, pnt, 40))
                    info.setCodeRecu(String.format("1%02d", pnt-30));
                else if(LCompare.isCreneau(40, pnt, 50))
                    info.setCodeRecu(String.format("2%02d", pnt-40));
                else
                    return fmtRec;
                return Format.SESCOA;
            } catch (Exception e) {
                return fmtRec;
            }
        // All other combinations return the received format, after any SIA substitution above.
        return fmtRec;
    }
}
