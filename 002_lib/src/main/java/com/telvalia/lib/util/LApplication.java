package com.telvalia.lib.util;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.List;

/**
 * Gestion de l'exécution de l'application de base
 * ou restarter par un jar externe.
 */
public class LApplication
{   
    public enum RunSys { WINDOWS, LINUX }
    
    /**
     * Récupère le type d'OS du système en cours.
     */
    public static RunSys getSystem()
    {
        if( File.separatorChar == '\\' )
            return RunSys.WINDOWS;
        
        return RunSys.LINUX;
    }
    
    // ----------------------------------------------------------------------------------------------------
    
    public static final String SUN_JAVA_COMMAND = "sun.java.command";
    private static String mainJarPath = null;
    public static long delayRestart = 0;
    public static String fileWaitRestart = null;

    /**
     * Définit la classe principale de l'application.
     * Son chemin est utilisé par getFolder() et getProgFile().
     * @param klazz Classe principale.
     */
    public static void setMainJAR( Class<?> klazz )
    {
        try
        {
            // Code source location of the given class; a jar file path, or a classes directory
            // that gets a trailing separator.
            mainJarPath = new File( klazz.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
            // Si pas jar on mets le / de fin pour différencier les java autonome des classes chargées
            if( !mainJarPath.endsWith( ".jar" ) )
                mainJarPath = mainJarPath + File.separator;
        } catch( Exception e ) { }
    }
    
    /**
     * Relance le même fichier du jar avec les mêmes paramètres.
     * 
     * @param params Parametres éventuels.
     * @throws IOException Si problème lors du démarrage de l'appli.
     */
    public static void restart( String params ) throws IOException
    {
        restart( null, params );
    }

    /**
     * Relance un autre fichier du jar avec certains paramètres.
     * 
     * @param jarFile Autre fichier du jar
     * @param params Parametres éventuels.
     * @throws IOException Si problème lors du démarrage de l'appli.
     */
    public static void restart( String jarFile, String params ) throws IOException
    {
        try
        {
            final String cmdLine = getLaunchCommandLine( jarFile, params );
            
            // Tout se passe ici
            Runtime.getRuntime().addShutdownHook( new Thread( () ->
            {
                try
                {
                    if( delayRestart > 0 )
                        LUty.sleep( delayRestart );
                    
                    if( fileWaitRestart != null )
                    {
                        File fileWait = new File( fileWaitRestart );
                        // Waits at most 200 × 100 ms = 20 s for the marker file, then deletes it
                        // whether or not it appeared.
                        for( int i=0; i<200; i++ )
                        {
                            if( fileWait.exists() )
                                break;
                            
                            LUty.sleep( 100 );
                        }
                        
                        fileWait.delete();
                    }
                    
                    Runtime.getRuntime().exec( cmdLine );
                }
                catch( IOException e )
                { e.printStackTrace(); }
            } ));
            
             // Exiting runs the hook above; nothing after this call executes.
             System.exit( 0 );
        }
        catch( Exception e )
        {
            throw new IOException( "Error while trying to restart the application", e );
        }
    }

    public static String getLaunchCommandLine( String params )
    {
        return getLaunchCommandLine( null, params );
    }
    
    /**
     * Retourne une commande java avec même options et avec tous les paramètres de lancement.
     * 
     * @param jarFile Autre fichier du jar ou null
     * @param params Paramètre à ajouter ou null
     * @return La commande prete à l'emploi.
     */
    public static String getLaunchCommandLine( String jarFile, String params )
    {
        String java1 = System.getProperty("java.home") + File.separatorChar + "bin"
                     + File.separatorChar + "java";
        
        // Gestion des espaces dans le chemin de java pour windows.
        if( getSystem() == RunSys.WINDOWS )
            java1 = '"' + java1 + '"';
        
        // adding some VM parameters
        List<String> vmArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();     
        StringBuilder vmArgsOneLine = new StringBuilder(100);
        vmArgsOneLine.append( ' ' );
        for( String arg : vmArguments )
        {
            // if it's the agent argument : we ignore it
            if( !arg.contains( "-agentlib" ) )
                vmArgsOneLine.append( arg ).append( ' ' );
        }
         
        // vmArgsOneLine starts and ends with a space, so the next option can be appended directly.
        StringBuilder cmd = new StringBuilder( java1 + vmArgsOneLine );

        // Classe principale de l'appli, ou autre fichier du même jar.
        String command  = System.getProperty( SUN_JAVA_COMMAND );
        // Récup du fichier de l'appli principale.
        int idx = command.indexOf(".jar");
        
        if( jarFile == null )
            jarFile = command;
        else
            jarFile += idx != -1 ? command.substring(idx + 4) : command.substring( command.indexOf(' ') != -1 ? command.indexOf(' ') : command.length() );

        if( idx != -1 )
            cmd.append( "-jar " ).append( jarFile );
        else
            cmd.append( "-cp " ).append( getSystem() == RunSys.WINDOWS ? "\"" : "" ).append( System.getProperty( "java.class.path" ) )
            .append( getSystem() == RunSys.WINDOWS ? "\" " : " " ).append( jarFile );
        
        // params are skipped when already present in the command, so repeated restarts don't
        // accumulate them.
        if( params != null && !jarFile.contains( params ) )
            cmd.append( ' ' ).append( params );

        return cmd.toString();
    }
    
    // ----------------------------------------------------------------------------------------------------

    /**
     * Chemin complet incluant le nom du fichier de l'application.
     * @return Le chemin ou null.
     */
    public static String getProgFile()
    {
        final String command = System.getProperty( SUN_JAVA_COMMAND );
        // No ".jar" in the launch command means a class launch, reported as null here and by
        // isDebug.
        final int idx = command.indexOf(".jar");
        if( idx == -1 )
            return null;
        else
        {
            // On peut avoir une autre appli que la principale qui a été lancée.
            // La config doit être chargée avec le répertoire de celle-ci.
            // Donc on ne peut se baser sur la commande pour savoir.
            return mainJarPath != null ? mainJarPath : command.substring( 0, idx + 4 );
        }
    }
    
    /**
     * Chemin du répertoire de l'application, se termine par un délimiteur.
     * 
     * @return le chemin du répertoire contenant le fichier de l'application.
     */
    public static String getFolder()
    {
        // Chemin de la classe principale de l'appli s'il a été rempli.
        // Donc pas ceux des classes accessoires qui sont dans un répertoire de
        // plus.
        if( mainJarPath != null )
        {
            String folder = mainJarPath;
            // Pas de / de fin pour les java autonomes
            if( folder.endsWith( ".jar" ) )  
                folder = folder.substring( 0, folder.lastIndexOf(File.separatorChar) + 1 );

            return folder;
        }
        
        // Cas restant : autre java autonome avec Eclipse
        String prog = getProgFile();
        if( prog != null )
        {
            int idx = prog.lastIndexOf(File.separatorChar);
            if( idx == -1 )
                prog = "." + File.separatorChar;
            else
                prog = prog.substring( 0, idx + 1 );

            return prog;
        }
        // Sinon, dans la console
        return LFichier.getPath( ClassLoader.getSystemClassLoader().getResource( "" ).getPath().substring( getSystem() == RunSys.WINDOWS ? 1 : 0 ) );
    }
    
    /**
     * Chemin du répertoire parent de l'application, se termine par un délimiteur.
     * 
     * @return le chemin du répertoire parent contenant le répertoire de l'application.
     */
    public static String getFolderParent()
    {
        String folder = getFolder();
        // Removes the trailing separator so lastIndexOf finds the parent's separator.
        folder = folder.substring( 0, folder.length()-1 );
        int idx = folder.lastIndexOf( File.separatorChar );
        if( idx != -1 )
            folder = folder.substring( 0, idx + 1 );

        return folder;
    }
    
    // ----------------------------------------------------------------------------------------------------
    /**
     * L'application tournant à partir d'eclipse ?
     * @return oui/non
     */
    public static boolean isDebug()
    {
        return getProgFile() == null;
    }
    
    /**
     * L'application tournant sur le poste développeur ?
     * @return oui/non
     */
    public static boolean isTelvalia()
    {
        // True only when this fixed Windows path exists on the machine.
        return new File( "G:\\Atlantv3-Install" ).exists();
    }
}
