-- Schéma de la base du centre de télésurveillance (MariaDB, syntaxe MySQL).
-- Le serveur doit tourner avec lower_case_table_names=1 : le code écrit les noms de tables en
-- casse mixte (News/news, TransCode/transcode...). EnrLien interroge atlant.lien : la base se nomme
-- donc atlant ; EnrArchive écrit dans la base <schéma>Archive.
-- Chargement : mariadb -uroot < atlant.sql
-- Clés étrangères : seulement les suppressions en cascade sur lesquelles comptent les enregistreurs
-- (jours et liens d'un horaire, liens d'un site à ses organismes, types d'un contact).

CREATE DATABASE IF NOT EXISTS atlant CHARACTER SET utf8mb4;
USE atlant;

-- Flux des alarmes
CREATE TABLE IF NOT EXISTS News (idNews INT AUTO_INCREMENT PRIMARY KEY, numeroSite VARCHAR(20), numeroTrans VARCHAR(20),
  code VARCHAR(20), nomSite VARCHAR(80), nomTrans VARCHAR(80), libelle VARCHAR(40), complement VARCHAR(40),
  modeRecep CHAR(1), nature CHAR(1), numRelance INT DEFAULT 0, acquit CHAR(1), priorit INT DEFAULT 0, blocage CHAR(1),
  mesure VARCHAR(80), texte TEXT, dateRecep DATETIME, dateTraite DATETIME NULL, dateAffichage DATETIME NULL,
  part INT DEFAULT 0, protocole INT DEFAULT 0, voie INT DEFAULT 0, ligne INT DEFAULT 0, appelant VARCHAR(40),
  INDEX TransHistos (numeroTrans, idNews), INDEX (dateRecep));
CREATE TABLE IF NOT EXISTS Alarme (frNews INT PRIMARY KEY, traitement CHAR(1) NULL, operateur VARCHAR(40), numAcquit INT DEFAULT 0,
  priorite INT DEFAULT 0, modeAlarme CHAR(1), nbrIdentique INT DEFAULT 0, dateRappel DATETIME NULL);
CREATE TABLE IF NOT EXISTS Acquit (idAcquit INT AUTO_INCREMENT PRIMARY KEY, frNews INT, date DATETIME, dateDebut DATETIME NULL,
  dateFin DATETIME NULL, type CHAR(1), sousType VARCHAR(10), login VARCHAR(40), consigneType CHAR(1), consigneTexte TEXT,
  donnees TEXT, commentaire TEXT, texte TEXT, INDEX (frNews));
CREATE TABLE IF NOT EXISTS NewsLdd (idNewsLdd INT AUTO_INCREMENT PRIMARY KEY, frNews INT, type VARCHAR(5), stockage CHAR(1),
  lddDate DATETIME, numero INT, lddLibelle VARCHAR(80), data LONGBLOB, INDEX (frNews));
CREATE TABLE IF NOT EXISTS Enreg (idEnreg INT AUTO_INCREMENT PRIMARY KEY, frNews INT, date DATETIME, type CHAR(1), numero VARCHAR(40),
  stockage VARCHAR(3), format VARCHAR(3), dossier CHAR(1), chemin VARCHAR(250), donnees LONGBLOB, INDEX (frNews));
CREATE TABLE IF NOT EXISTS EtatInfo (trans VARCHAR(20), code VARCHAR(20), idxNews INT, part INT, date DATETIME, modeRecep CHAR(1),
  nature CHAR(1), libelle VARCHAR(40), complement VARCHAR(40), cptInondation INT DEFAULT 0, PRIMARY KEY (trans, code));
CREATE TABLE IF NOT EXISTS EtatPartition (trans VARCHAR(20), part INT, nature CHAR(1), dateMes DATETIME NULL, dateMhs DATETIME NULL,
  modeMes CHAR(1), modeMhs CHAR(1), PRIMARY KEY (trans, part));
CREATE TABLE IF NOT EXISTS EtatSite (site VARCHAR(20), type VARCHAR(40), valeur TEXT, PRIMARY KEY (site, type));
CREATE TABLE IF NOT EXISTS EtatTempo (type VARCHAR(40), cle VARCHAR(80), valeur TEXT, dernier DATETIME, PRIMARY KEY (type, cle));
CREATE TABLE IF NOT EXISTS Chrono (idChrono INT AUTO_INCREMENT PRIMARY KEY, type CHAR(1), sousType CHAR(1), frTrans INT NULL,
  frTransCode INT NULL, frTransEntite INT NULL, dateTraitement DATETIME, tolerance INT DEFAULT 0, libelle VARCHAR(80),
  texte VARCHAR(255), valeur VARCHAR(255), exceptionnel CHAR(1), strict CHAR(1), INDEX (dateTraitement, idChrono));
CREATE TABLE IF NOT EXISTS CnsExcept (idCnsExcept INT AUTO_INCREMENT PRIMARY KEY, login VARCHAR(40), active CHAR(1),
  frOrganisme INT NULL, frSite INT NULL, frTrans INT NULL, frTransCode INT NULL, debut DATETIME, fin DATETIME,
  justificatif VARCHAR(255), texte TEXT);

-- Sites, organismes, transmetteurs
CREATE TABLE IF NOT EXISTS Organisme (idOrganisme INT AUTO_INCREMENT PRIMARY KEY, type CHAR(1), nom VARCHAR(80), frAdresse INT NULL,
  frCnsTexte INT NULL, frImage INT NULL, signalRecep CHAR(1), frSignal INT NULL, frTexteMail INT NULL, frTexteSms INT NULL,
  frCtcEditAuto INT NULL, frEditAuto INT NULL, editAutoExcel CHAR(1));
CREATE TABLE IF NOT EXISTS Site (idSite INT PRIMARY KEY, numero VARCHAR(20), frParc INT NULL, frTypeSite INT NULL, frFerie INT NULL,
  numAcquit INT DEFAULT 0, codeCompta VARCHAR(40), numCle VARCHAR(40), raccordement DATETIME NULL, resiliation DATETIME NULL,
  frCnsTexte INT NULL, INDEX (numero));
CREATE TABLE IF NOT EXISTS SiteOrganisme (frSite INT, frOrganisme INT, PRIMARY KEY (frSite, frOrganisme),
  FOREIGN KEY (frSite) REFERENCES Site (idSite) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS Adresse (idAdresse INT AUTO_INCREMENT PRIMARY KEY, adresse1 VARCHAR(80), adresse2 VARCHAR(80),
  codePostal VARCHAR(10), ville VARCHAR(80), longitude DOUBLE, latitude DOUBLE, recherche VARCHAR(255));
CREATE TABLE IF NOT EXISTS codepostal (idxCodepostal INT PRIMARY KEY, codePostal VARCHAR(10), ville VARCHAR(80));
CREATE TABLE IF NOT EXISTS Trans (idTrans INT AUTO_INCREMENT PRIMARY KEY, numero VARCHAR(20), nom VARCHAR(80), blocage CHAR(1),
  frSite INT NULL, frProtocole INT, modele CHAR(1), frTransModele INT NULL, frTransFusion INT NULL, frPageConsigne INT NULL,
  testRecale CHAR(1), INDEX (numero));
CREATE TABLE IF NOT EXISTS Protocole (idProtocole INT AUTO_INCREMENT PRIMARY KEY, format INT, nom VARCHAR(40));
CREATE TABLE IF NOT EXISTS TransCode (idTransCode INT AUTO_INCREMENT PRIMARY KEY, frTrans INT, code VARCHAR(80), frInfo INT,
  part INT DEFAULT 0, entite CHAR(1), frPageConsigne INT NULL, INDEX (frTrans));
CREATE TABLE IF NOT EXISTS Info (idInfo INT AUTO_INCREMENT PRIMARY KEY, generique CHAR(1), categorie VARCHAR(40), libelle VARCHAR(40),
  nature CHAR(1), blocage CHAR(1), acquit CHAR(1), inhibe CHAR(1), acquitAuto CHAR(1), recalage CHAR(1), priorite INT DEFAULT 0,
  differee INT DEFAULT 0, relance INT DEFAULT 0, testType CHAR(1), testFrequence INT DEFAULT 0, testTolerance INT DEFAULT 0,
  signalEnvoi CHAR(1), frTypeInfo INT NULL);
CREATE TABLE IF NOT EXISTS TypeInfo (idTypeInfo INT PRIMARY KEY, nom VARCHAR(40), abbrev VARCHAR(20));
CREATE TABLE IF NOT EXISTS TransEntite (idEntite INT AUTO_INCREMENT PRIMARY KEY, frTrans INT, type CHAR(1), numero INT, nom VARCHAR(80),
  frContact INT NULL, frEntiteModele INT NULL, UNIQUE (frTrans, type, numero));
CREATE TABLE IF NOT EXISTS Horaire (idHoraire INT AUTO_INCREMENT PRIMARY KEY, libelle VARCHAR(80), debut DATETIME NULL,
  fin DATETIME NULL, strict CHAR(1), ignoreFerie CHAR(1));
CREATE TABLE IF NOT EXISTS TransEntiteHoraire (frTransEntite INT, frHoraire INT, PRIMARY KEY (frTransEntite, frHoraire),
  FOREIGN KEY (frHoraire) REFERENCES Horaire (idHoraire) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS HoraireJour (frHoraire INT, jour INT, heure INT, tolerance INT DEFAULT 0, marche CHAR(1),
  PRIMARY KEY (frHoraire, jour, heure), FOREIGN KEY (frHoraire) REFERENCES Horaire (idHoraire) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS Ferie (idFerie INT AUTO_INCREMENT PRIMARY KEY, nom VARCHAR(40));
CREATE TABLE IF NOT EXISTS FerieJour (frFerie INT, date DATE, PRIMARY KEY (frFerie, date));
CREATE TABLE IF NOT EXISTS Parc (idParc INT AUTO_INCREMENT PRIMARY KEY, nom VARCHAR(40));
CREATE TABLE IF NOT EXISTS TypeSite (idTypeSite INT AUTO_INCREMENT PRIMARY KEY, libelle VARCHAR(40));
CREATE TABLE IF NOT EXISTS Plan (idPlan INT AUTO_INCREMENT PRIMARY KEY, nom VARCHAR(80), frTrans INT, frImage INT);
CREATE TABLE IF NOT EXISTS Punaise (idPunaise INT AUTO_INCREMENT PRIMARY KEY, nom VARCHAR(80), x INT, y INT, type CHAR(1), frPlan INT,
  frEntite INT NULL);
CREATE TABLE IF NOT EXISTS Image (idImage INT AUTO_INCREMENT PRIMARY KEY, Image LONGBLOB);
CREATE TABLE IF NOT EXISTS Voie (idVoie INT PRIMARY KEY, config INT, nom VARCHAR(40));
CREATE TABLE IF NOT EXISTS ParametreVoie (frVoie INT, cle VARCHAR(40), valeur VARCHAR(255), PRIMARY KEY (frVoie, cle));

-- Contacts, consignes, textes, fichiers
CREATE TABLE IF NOT EXISTS Contact (idContact INT AUTO_INCREMENT PRIMARY KEY, nom VARCHAR(80), motDePasse VARCHAR(40),
  commentaire VARCHAR(255));
CREATE TABLE IF NOT EXISTS Lien (idLien INT AUTO_INCREMENT PRIMARY KEY, frContact INT, type CHAR(1), valeur VARCHAR(255),
  commentaire VARCHAR(255));
CREATE TABLE IF NOT EXISTS OrganismeContact (frOrganisme INT, Ordre INT, frContact INT, PRIMARY KEY (frOrganisme, frContact));
CREATE TABLE IF NOT EXISTS TypeContact (idTypeContact INT AUTO_INCREMENT PRIMARY KEY, libelle VARCHAR(40));
CREATE TABLE IF NOT EXISTS ContactTypeContact (frContact INT, frTypeContact INT, PRIMARY KEY (frContact, frTypeContact),
  FOREIGN KEY (frContact) REFERENCES Contact (idContact) ON DELETE CASCADE);
CREATE TABLE IF NOT EXISTS CnsTexte (idCnsTexte INT AUTO_INCREMENT PRIMARY KEY, consigne TEXT);
CREATE TABLE IF NOT EXISTS PageConsigne (idPageConsigne INT AUTO_INCREMENT PRIMARY KEY, generique CHAR(1), nom VARCHAR(40));
CREATE TABLE IF NOT EXISTS LigneConsigne (idConsigne INT AUTO_INCREMENT PRIMARY KEY, generique CHAR(1), action CHAR(1),
  sousAction CHAR(1), flagEtat CHAR(1), nom VARCHAR(40), texte TEXT, frLien INT NULL, frTypeContact INT NULL);
CREATE TABLE IF NOT EXISTS LignePageConsigne (frPageConsigne INT, ordre INT, frConsigne INT, PRIMARY KEY (frPageConsigne, ordre));
CREATE TABLE IF NOT EXISTS Texte (idTexte INT AUTO_INCREMENT PRIMARY KEY, type CHAR(2), titre VARCHAR(80), texte TEXT);
CREATE TABLE IF NOT EXISTS Fichier (idFichier INT AUTO_INCREMENT PRIMARY KEY, nom VARCHAR(80), nomFich VARCHAR(255), acquit CHAR(1),
  donnees LONGBLOB);
CREATE TABLE IF NOT EXISTS OrganismeFichier (frOrganisme INT, frFichier INT, PRIMARY KEY (frOrganisme, frFichier));
CREATE TABLE IF NOT EXISTS Repertoire (idRepertoire INT AUTO_INCREMENT PRIMARY KEY, nom VARCHAR(80), societe VARCHAR(80));
CREATE TABLE IF NOT EXISTS RepertoireNum (idRepertoireNum INT AUTO_INCREMENT PRIMARY KEY, frRepertoire INT, type CHAR(1),
  valeur VARCHAR(255), commentaire VARCHAR(255));
CREATE TABLE IF NOT EXISTS Postit (idPostit INT AUTO_INCREMENT PRIMARY KEY, type CHAR(1), frLoginEmetteur VARCHAR(40),
  dateCreation DATETIME, dateAffichage DATETIME NULL, frLoginDest VARCHAR(40) NULL, posteDest VARCHAR(40) NULL,
  frGroupeDest INT NULL, site VARCHAR(20), titre VARCHAR(80), sujet VARCHAR(80), texte TEXT, image LONGBLOB NULL,
  frequence INT DEFAULT 0, dateFin DATETIME NULL, dateLecture DATETIME NULL);

-- Utilisateurs, droits, paramètres, licence
CREATE TABLE IF NOT EXISTS Utilisateur (login VARCHAR(40) PRIMARY KEY, type CHAR(1), nom VARCHAR(40), prenom VARCHAR(40),
  frGroupe INT, actif CHAR(1), password VARCHAR(64), filtreSites VARCHAR(255), frOrganisme INT NULL);
CREATE TABLE IF NOT EXISTS Groupe (idGroupe INT AUTO_INCREMENT PRIMARY KEY, nom VARCHAR(40));
CREATE TABLE IF NOT EXISTS Droit (frGroupe INT, droit VARCHAR(40), PRIMARY KEY (frGroupe, droit));
CREATE TABLE IF NOT EXISTS Parametre (code VARCHAR(80) PRIMARY KEY, valeur VARCHAR(255));
CREATE TABLE IF NOT EXISTS Licence (idOption VARCHAR(40) PRIMARY KEY, limite INT, debut DATETIME, fin DATETIME NULL);

-- Editions et objets enregistrés
CREATE TABLE IF NOT EXISTS Editauto (idEditAuto INT AUTO_INCREMENT PRIMARY KEY, titre VARCHAR(80) UNIQUE, edition VARCHAR(40),
  datas LONGBLOB);
CREATE TABLE IF NOT EXISTS Edition (titre VARCHAR(80) PRIMARY KEY, edition LONGBLOB);
CREATE TABLE IF NOT EXISTS datafile (nom VARCHAR(80) PRIMARY KEY, datas LONGBLOB);

-- Journaux
CREATE TABLE IF NOT EXISTS Log (idLog INT AUTO_INCREMENT PRIMARY KEY, login VARCHAR(40), date DATETIME, niveau INT, log TEXT);
CREATE TABLE IF NOT EXISTS LogLigne (frLog INT, ordre INT, log TEXT, PRIMARY KEY (frLog, ordre));
CREATE TABLE IF NOT EXISTS Mouvement (idMouvement INT AUTO_INCREMENT PRIMARY KEY, user VARCHAR(80), date DATETIME, mv TEXT);

-- Instantané du schéma pour son contrôle (EnrReference)
CREATE TABLE IF NOT EXISTS ref_table (ref_table VARCHAR(64) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS ref_colonne (ref_table VARCHAR(64), ref_column VARCHAR(64), ref_position INT, ref_charset VARCHAR(32),
  ref_collation VARCHAR(64), ref_type VARCHAR(255), ref_null VARCHAR(3), ref_key VARCHAR(3), ref_default TEXT, ref_extra VARCHAR(64),
  PRIMARY KEY (ref_table, ref_column));
CREATE TABLE IF NOT EXISTS ref_contrainte (ref_constraint VARCHAR(64), ref_table VARCHAR(64), ref_match VARCHAR(64),
  ref_update VARCHAR(64), ref_delete VARCHAR(64), ref_reference VARCHAR(64));

-- Module AlertGasoil
CREATE TABLE IF NOT EXISTS agchauffeur (idChauffeur INT PRIMARY KEY, code VARCHAR(40), nom VARCHAR(80), telephone VARCHAR(20));
CREATE TABLE IF NOT EXISTS agsociete (idSociete INT PRIMARY KEY, lastget BIGINT);
CREATE TABLE IF NOT EXISTS agvehicule (idVehicule INT PRIMARY KEY, identif VARCHAR(40), immat VARCHAR(20), parc VARCHAR(40),
  marque VARCHAR(40), modele VARCHAR(40), type VARCHAR(40), site VARCHAR(40));

-- Archives
CREATE DATABASE IF NOT EXISTS atlantArchive CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS atlantArchive.News LIKE atlant.News;
CREATE TABLE IF NOT EXISTS atlantArchive.Acquit LIKE atlant.Acquit;
CREATE TABLE IF NOT EXISTS atlantArchive.NewsLdd LIKE atlant.NewsLdd;
