package com.telvalia.elixir.ui.sections.infos;

import com.telvalia.elixir.Elixir;
import com.telvalia.elixir.ElxInit;
import com.telvalia.elixir.ui.composants.EDialog;
import com.telvalia.elixir.ui.graphic.XIcon;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LApplication;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LDownload;
import com.telvalia.lib.util.LFichier;
import com.telvalia.lib.util.LProgress;
import com.telvalia.lib.util.LZipFile;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.swing.JFrame;

public class ElxUpdateCtrl implements ActionListener, LProgress {
  // Dossier des mises à jour sur le serveur de l'éditeur ; la propriété système elixir.maj.url le remplace.
  private static final String DOWNLOAD_DIR = System.getProperty("elixir.maj.url", "https://www.editeur.example/files/ElixirMAJ/");
  private static final String FILE_MAJ_TXT = "MisesAjour.txt";  // fichier liste des versions
  private static final String FILE_MAJ_ZIP = "ElixirMAJ.zip";   // fichier contenant les fichiers à mettre à jour
  private static final String FILE_MAJ_VERIF = "MajVerif.log";
  private static final int FILE_MAJ_TXT_MAX = 500000;           // taille max pour le fichier MisesAjour.txt
  /**
   * A version must follow a CRLF and have the form d.dd.dd with a leading 1, 2 or 3, e.g.
   * "\r\n1.02.05". A version on the very first line, or after a bare LF, is not found.
   */
  private static final Pattern PATTERN_VER = Pattern.compile("\\r\\n([123]\\.[0-9]{2}\\.[0-9]{2})");
  /**
   * Static, so the result of the startup search is shared by every controller.
   */
  public static String        lastMajFile = "";
  public static String        lastVersion = "";

  private final ElxInfos         panelInfos;
  private JFrame                 frameUpdate;
  private ElxUpdate              updateCtrl;
  private final LDownload        download = new LDownload(this, 500);
  private final LZipFile         zipFile  = new LZipFile(this, 500);

  private final String           binDir;             // dossier [bin] d'Elixir
  private final String           tmpDir;             // dossier temporaire
  private final List<MajFile>    listeFiles = new ArrayList<>();
  private long                   totalSize;
  private String                 libAction  = "";

  // Vérifie si la mise à jour s'est bien déroulé
  public static void verifMaj() {
    try {
      // A null panel means no background version search is started.
      ElxUpdateCtrl ctrl = new ElxUpdateCtrl(null);
      // teste si le fichier de signature est présent
      File fileSig = new File(ctrl.binDir + FILE_MAJ_VERIF);
      // The batch script writes this signature as its first step. Its presence means an update ran
      // before this start. It is deleted before checking, so the report appears only once.
      if(!fileSig.exists())
        return;  // pas de MaJ

      // détruit le ficher de signature
      fileSig.delete();

      // liste les fichiers de Tmp pour contrôle
      ctrl.loadFolderFileNames(ctrl.tmpDir, 0);
      // Ordered by directory, then name, so the error list is grouped by folder.
      ctrl.listeFiles.sort(ElxUpdateCtrl::sortFiles);

      // compare les fichiers et affiche les erreurs de mise à jour
      ctrl.filtreMAJ();
      if(ctrl.listeFiles.isEmpty())
        return;  // mise à jour OK

      StringBuilder files = new StringBuilder();
      for(MajFile f : ctrl.listeFiles)
        files.append("&emsp;- ").append(f.directory).append(f.name).append("<br>");

      // Affiche les fichiers qui n'ont pas été mis à jour
      EDialog.message(0, "Erreur en Mise à Jour !", "<html>Erreur de Mise à Jour !<br><br>Certains fichiers n'ont pas été mis à jour :<br>" + files);
    }
    catch(Exception ex) {
      Ressources.log(ex);
      EDialog.message(0, "Erreur !", "Erreur en vérif. de la mise à jour : " + ex);
    }
  }

  // Constructeur
  public ElxUpdateCtrl(ElxInfos panel) {
    // Est-on en mode debug ?
    binDir = LApplication.isDebug() ? "G:\\Elixir\\bin\\" : ElxInit.getFolderBin();
    tmpDir = LFichier.getPath(binDir + "tmp");
    // The automatic search runs only when a panel is given, since autoRechMaj reports back through
    // panelInfos.
    if ((panelInfos = panel) != null)
      Ressources.nouvelleTache(this::autoRechMaj);    // Recherche automatique de la dernière version disponible
  }

  // Charge la liste des fichiers actuels
  private void loadFolderFileNames(String folder, int lenDir) {
    File[] folderList = new File(folder).listFiles();
    if (folderList == null)
      return;

    // lenDir is fixed by the top-level call, so directory is the path relative to the root folder.
    // Files at the root get an empty directory.
    if (lenDir <= 0)
      lenDir = folder.length();

    for (File f : folderList) {
      if (f.isDirectory())
        loadFolderFileNames(LFichier.getPath(folder + f.getName()), lenDir);
      else
        listeFiles.add(new MajFile(folder.substring(lenDir), f.getName(), f.length(), new Date(f.lastModified())));
    }
  }

  // Permet de mettre à jour les composants du panneau de la fenêtre
  public void setComponent(JFrame frm, ElxUpdate pnlUpdate) {
    frameUpdate = frm;
    updateCtrl = pnlUpdate;
    updateCtrl.setController(this);
    updateCtrl.setVersion("Version 1.01.22");
    updateCtrl.setInfos(binDir, tmpDir);
  }

  // Procédure de recherche automatique de nouvelle mise à jour au démarrage d'Elixir
  public void autoRechMaj() {
    try {
      lastMajFile = new String(downloadMajFile(), StandardCharsets.UTF_8);
      lastVersion = findLastVersion(lastMajFile);
    }
    catch(Exception ex) {
      // On failure, lastVersion holds the exception message rather than a version.
      lastMajFile = "Erreur : " + ex;
      lastVersion = ex.getMessage();
    }
    panelInfos.lastVersion(lastVersion);
  }

  // Retourne le numéro de la version téléchargée
  public String getLastVersion() {
    return lastVersion;
  }

  // Retourne le fichier des versions
  public String getLastMajFile() {
    return lastMajFile;
  }

  // Action sur le controleur
  @Override
  public void actionPerformed(ActionEvent e) {
    switch (e.getActionCommand()) {
      // lance la mise à jour
      case "acMajUpdate":
        boolean conf = EDialog.confirmation(frameUpdate, false, XIcon.UPDATE, "Confirmation mise à jour",
            "Vous allez appliquer la mise à jour téléchargée, Elixir va redémarrer<br>"
            + "pour copier les fichiers de la nouvelle version.<br><br>"
            + "Si vous rencontrez un problème après la mise à jour, les fichiers<br>"
            + "de la version actuelle sont sauvegardés dans le dossier :<br>"
            + "&emsp;&emsp;<b>%sSauvegarde</b><br><br>"
            + "<b>Redémarrer pour appliquer la mise à jour ?", binDir);
        if (conf)
          Ressources.nouvelleTache(this::miseAjour);
        break;

      // lance le téléchargement des fichiers de mises à jour
      case "acMajDown":
        Ressources.nouvelleTache(this::telechargement);
        break;

      // lance la recherche de mises à jour
      case "acMajRech":
        Ressources.nouvelleTache(this::rechercheMAJ);
        break;
    }
  }

  // La mise à jour se lance en tâche de fond
  private void miseAjour() {
    try {
      // avant de lancer la mise à jour, vérifie que tous les fichiers peuvent être mis à jour sans erreur
      updateCtrl.setMessage("Vérif. accès aux fichiers...", null);
      listeFiles.clear();
      loadFolderFileNames(tmpDir, 0);
      // Throws before the script is written, so a single read-only target leaves the installation
      // untouched. Files not yet installed pass.
      checkFilesAccess(listeFiles);

      updateCtrl.setMessage("Génération fichier de commandes...", null);
      StringBuilder commands = new StringBuilder();
      // écrit le script Windows
      commands.append("@echo off\r\n");
      commands.append("echo Verif si MaJ OK > \"" + binDir + FILE_MAJ_VERIF + "\"\r\n");  // signature contrôlée par verifMaj() au redémarrage
      // Backs up bin with subfolders, excluding the backup folder itself and tmp, which lies
      // inside bin.
      commands.append("ROBOCOPY \"" + binDir + ".\" Sauvegarde /XD Sauvegarde /XD tmp /S" + "\r\n");
      // Copies everything downloaded over bin except the archive itself.
      commands.append("ROBOCOPY \"" + tmpDir + ".\" \"" + binDir + ".\" /XF " + FILE_MAJ_ZIP + " /S" + "\r\n\r\n");
      // relance Elixir puis supprime le script
      commands.append("START /B \"\" " + LApplication.getLaunchCommandLine(null, null) + "\r\n");
      // %~f0 is the script's own full path. The delete runs in a separate cmd after this one
      // exits.
      commands.append("START /B \"\" cmd /c del \"%~f0\" & exit /b");  // self delete

      // écrit le script Windows
      String batFile = binDir + "MajAUTO.bat";
      try (PrintWriter out = new PrintWriter(batFile)) {
        out.println(commands);
      }

      // lance le script à la fermeture du programme avec le "ShutdownHook"
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        try {
          Runtime.getRuntime().exec(new String[] {"cmd", "/c", batFile});
        }
        catch (IOException e1) {
          e1.printStackTrace();
        }
      }));

      // arrête Elixir pour lancer le script
      Elixir.arret(false);
    }
    catch (IOException e) {
      Ressources.log(e);
      displayError(e);
    }
  }

  // Recherche la dernière mise à jour
  private void rechercheMAJ() {
    updateCtrl.setMessage("Initialisation...", null);
    try {
      try {
        ElxInit.createFolder(tmpDir);
        // A creation failure and a read-only folder both lead to the same message.
        if (!LFichier.checkWritable(tmpDir))
          throw new Exception("Dossier non accessible en écriture");
      }
      catch (Exception ex) {
        EDialog.message(frameUpdate, 0, null,
            "Le dossier [<b>%s</b>] n'est pas accessible en écriture.<br><br>Véfifier les droits d'accès à ce dossier.",
            tmpDir);
        return;
      }

      // Télécharge le fichier des mises à jour
      updateCtrl.setMessage("Chargement liste des mises à jour...", null);
      byte[] rawText = downloadMajFile();
      Files.write(Path.of(tmpDir, FILE_MAJ_TXT), rawText);
      libAction = "Téléchargement";

      // Recherche la dernière version disponible
      String texte = new String(rawText, StandardCharsets.UTF_8);
      String lastVer = findLastVersion(texte);

      // Any result other than the running version counts as an update, including "???". This
      // literal has to match the one passed in setComponent.
      boolean update = !"1.01.22".equals(lastVer);
      EventQueue.invokeLater(() -> {
        updateCtrl.setLastVersion(lastVer, texte);
        if (!update)
          EDialog.message(frameUpdate, 1, null, "Votre version d'Elixir est déjà la dernière disponible.");
        else
          updateCtrl.setSizeTotal(listeFiles.size(), totalSize);
      });
    }
    catch (Exception ex) {
      displayError(ex);
    }
  }

  // Affiche l'état de l'erreur
  private void displayError(Exception ex) {
    EventQueue.invokeLater(() -> {
      updateCtrl.allowDownload(false);
      updateCtrl.endOfLoading();
      updateCtrl.setMessage(" ", "Erreur !");
    });
    String cause = (ex.getCause() == null) ? "" : "<br><br>Cause : " + ex.getCause().getMessage();
    EDialog.message(frameUpdate, 0, "Erreur !", "Erreur : " + ex + cause);
  }

  // Télécharge les fichiers à mettre à jour
  public void telechargement() {
    if (!downloadZip())
      return;

    // Autorise l'installation des fichiers téléchargés
    EventQueue.invokeLater(() -> {
      updateCtrl.setMessage("< Téléchargement OK >", "Cliquer sur [Mise à jour] pour installer.");
      updateCtrl.allowUpdate(true);
    });
  }

  // Téléchargement du fichier ZIP
  public boolean downloadZip() {
    updateCtrl.setMessage("Initialisation...", null);
    try {
      // Vide le dossier temporaire
      updateCtrl.setMessage("Purge dossier temporaire...", null);
      // The purge stops at the first file it cannot delete, and the download is then abandoned.
      // The version list saved by rechercheMAJ is removed here too.
      emptyDirectory(new File(tmpDir));
      ElxInit.createFolder(tmpDir);

      // Téléchargement du fichier ZIP
      String pathZip = tmpDir + FILE_MAJ_ZIP;
      libAction = "Téléchargement";
      // 500*1024*1024 = 524,288,000, still within int range.
      download.fromUrl(DOWNLOAD_DIR + FILE_MAJ_ZIP, pathZip, 500*1024*1024);

      // Dézippe le fichier
      libAction = "Décompression";
      zipFile.unzip(pathZip, tmpDir);

      // Vérifie les fichiers Zip téléchargés
      libAction = "Vérif. fichiers";
      List<String> liste = new ArrayList<>();
      loadListeJAR(tmpDir, liste);
      updateCtrl.setSizeTotal(liste.size(), liste.size());
      AtomicLong num = new AtomicLong();
      for (String file : liste) {
        MajFile majFile = new MajFile("", file, 0, null);
        // The counter is an AtomicLong because the lambda can only capture an effectively final
        // variable.
        EventQueue.invokeLater(() -> updateCtrl.updateAction("Vérif. fichiers", majFile, num.incrementAndGet()));
        verifyZipFile(file);
      }

      updateCtrl.setMessage("< Fin téléchargement >", "Fichiers prêts pour la mise à jour...");
      return true;
    }
    catch (Exception ex) {
      displayError(ex);
      return false;
    }
  }

  // Charge toutes les librairies jars
  private void loadListeJAR(String path, List<String> liste) throws Exception {
    try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(path))) {
      for (Path p : stream) {
        if (Files.isDirectory(p))
          loadListeJAR(p.toString(), liste);

        String name = p.getFileName().toString().toLowerCase();
        if (name.endsWith(".jar"))
          liste.add(p.toString());
      }
    }
    catch (Exception ex) {
      throw new Exception("Erreur en vérification des fichiers JAR", ex);
    }
  }

  // Vérifie un fichier ZIP en lisant toutes ses entrées
  public void verifyZipFile(String file) throws Exception {
    byte[] buffer = new byte[4096];
    try (ZipInputStream stream = new ZipInputStream(new BufferedInputStream(Files.newInputStream(Paths.get(file))))) {
      // Reading each entry to its end makes ZipInputStream decompress it and check its CRC. A
      // corrupt jar throws and aborts downloadZip.
      while (stream.getNextEntry() != null) {
        while (stream.read(buffer) > 0);
      }
    }
  }

  // Vérifie que l'on peut mettre à jour tous les fichiers correctement
  private void checkFilesAccess(List<MajFile> liste) throws IOException {
    for (MajFile maj : liste) {
      File file = maj.getInstallFile();
      if(file.exists() && !Files.isWritable(file.toPath()))
        throw new IOException("Fichier ne peut être mis à jour : " + file);
    }
  }

  // Filtre la liste des fichiers à mettre à jour
  private void filtreMAJ() {
    // supprime de la liste les fichiers qui sont déjà à jour
    listeFiles.removeIf(MajFile::isFileOK);
    // supprime de la liste le fichier ZIP
    listeFiles.removeIf(f -> f.name.equals(FILE_MAJ_ZIP));

    // Calcule la taille totale à télécharger
    totalSize = 0;
    for (MajFile majF : listeFiles)
      totalSize += majF.size;
  }

  // Comparaison des fichiers
  private static int sortFiles(MajFile f1, MajFile f2) {
    int dir = f1.directory.compareTo(f2.directory);
    if (dir != 0)
      return dir;

    return f1.name.compareTo(f2.name);
  }

  // Vide un dossier
  private void emptyDirectory(File file) throws IOException {
    File[] entries = file.listFiles();
    if (entries != null) {
      for (File entry : entries)
        deleteDirectory(entry);
    }
  }

  // Efface un dossier
  private void deleteDirectory(File file) throws IOException {
    File[] entries = file.listFiles();
    if (entries != null) {
      for (File entry : entries)
        deleteDirectory(entry);
    }

    // Essaie d'effacer le dossier
    if (!file.delete())
      throw new IOException("Erreur suppression : " + file.getCanonicalPath());
  }

  // Contrôleur des actions de téléchargement de fichiers
  public void progress(String fileName, long count, long size) {
    // A count of 0 marks the start of a new file, so the totals are reset to one item of that
    // size.
    if (count == 0)
      updateCtrl.setSizeTotal(1, size);

    MajFile file = new MajFile("", fileName, size, null);
    EventQueue.invokeLater(() -> updateCtrl.updateAction(libAction, file, count));
  }

  // Classe MajFile
  public class MajFile {
    String directory;
    String name;
    long   size;
    Date   date;

    MajFile(String dir, String n, long s, Date d) {
      directory = dir;
      name      = n;
      size      = s;
      date      = d;
    }

    // Retourne le chemin et le nom du fichier
    public String getFilePath() {
      return directory + name;
    }

    // Donne le dossier où est le fichier à mettre à jour
    public File getInstallFile() {
      // The install path is binDir followed by the file's relative directory.
      return new File(LFichier.getPath(binDir + directory) + name);
    }

    // Teste si le fichier installé a la même taille et la même date
    public boolean isFileOK() {
      File file = getInstallFile();
      // A 5000 ms tolerance on modification time: a copy 4.9 s off still counts as up to date, one
      // 5.1 s off does not.
      long diff = Math.abs(file.lastModified() - date.getTime());
      return (file.length() == size && diff <= 5000);
    }
  }

  // Télécharge le fichier texte contenant la liste des versions
  public static byte[] downloadMajFile() throws Exception {
    // Ouverture de la connexion
    URL url = new URL(DOWNLOAD_DIR + FILE_MAJ_TXT);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    long fileSize = connection.getContentLength();  // Taille du fichier en octet
    // getContentLength returns -1 when the server sends no length, so such a response is rejected
    // too.
    if (fileSize <= 0)
      throw new Exception("Fichier non trouvé !");
    // The declared size must stay below 500000 bytes before anything is allocated.
    if (fileSize >= FILE_MAJ_TXT_MAX)
      throw new Exception("Fichier dépasse taille MAX !");

    // Téléchargement du fichier texte
    byte[] bigBuff = new byte[(int) fileSize];
    int countSize = 0;
    try (InputStream stream = connection.getInputStream()) {
      byte[] buffer = new byte[4096];
      int n;
      while ((n = stream.read(buffer)) >= 0) {
        // A body longer than declared aborts here, which keeps the arraycopy inside bigBuff.
        if (countSize + n > fileSize)
          throw new Exception("Fichier > taille déclarée !");

        System.arraycopy(buffer, 0, bigBuff, countSize, n);
        countSize += n;
      }
    }
    catch (Exception ex) {
      // Every failure is rethrown with the original as cause, and displayError shows that cause.
      throw new Exception("Erreur téléchargement !", ex);
    }
    return bigBuff;
  }

  // Recherche la dernière version dans le fichier des mises à jour
  private static String findLastVersion(String text) {
    // Only the text from this offset onward is searched, and the last match wins. The newest
    // version must therefore sit at the end of the file. "???" is returned when nothing matches.
    int offset = (Integer) LCompare.plancher(text.length() - 300, 0);
    Matcher matcher = PATTERN_VER.matcher(text.substring(offset));
    String last = "???";
    while(matcher.find())
      last = matcher.group(1);
    return last;
  }
}
