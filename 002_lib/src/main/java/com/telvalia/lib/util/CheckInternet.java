package com.telvalia.lib.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

/**
 * Polls network health on a timer and reports a Status; a failure is only reported once it has
 * persisted past the error timeout, otherwise OK is reported.
 */
public class CheckInternet
{
    private static final long DELAY_LAUNCH = 2 * 1000;
    private static final int DELAY_MINI = 5 * 1000;
    private static final String DNS_LOOKUP = "www.google.com";
    
    public enum Status
    {
        EXCEPTION, NO_ADDR, NO_GATEWAY, NO_DNS,
        ETHERNET_DOWN, GATEWAY_DOWN, DNS_DOWN, OK;
        
        @Override
        public String toString()
        {
            switch( this )
            {
            case EXCEPTION:
                return "Erreur interne";
            case NO_ADDR:
                return "Pas d'adresse locale";
            case NO_GATEWAY:
                return "Pas de passerelle";
            case NO_DNS:
                return "Pas de DNS";
            case ETHERNET_DOWN:
                return "Câble débranché";
            case GATEWAY_DOWN:
                return "Passerelle HS";
            case DNS_DOWN:
                return "DNS HS";
            case OK:
                return "OK";
            default:
                return "???";
            }
        }
    }
    
    public interface InetStatusListener
    {
        void inetStatusChange( Status stat );
    }

    // ==========================================================================
    
    private final LTimer timer;
    /**
     * Both in milliseconds; delayErr is a quarter of the scan period but never below DELAY_MINI,
     * e.g. delay=60 gives 15 vs 5000, so 5000 wins.
     */
    private final int delayScan, delayErr;
    private final LTimeout timoutErr;
    
    private NetworkInterface networkInterface;
    private String address;
    private String gateway;
    private boolean loadParams = true;
    /**
     * statusChk is the raw result of the last scan; statusTmp is what listeners see after the
     * error timeout is applied.
     */
    private Status statusChk = null, statusTmp;
    private InetStatusListener listener = null;

    /**
     * Constructeur.
     * 
     * @param delay Périodicité du scan (en secondes)
     * @param timout Délai avant de confirmer le passage en HS (en secondes)
     */
    public CheckInternet(int delay, int timout)
    {
        delayScan = delay * 1000;
        // delay/4 is still in seconds while DELAY_MINI is in milliseconds, so the floor usually
        // decides the value.
        delayErr = LCompare.plancher( delay/4, DELAY_MINI );
        // Timer et timout HS
        timoutErr = new LTimeout(timout <= 0 ? -1L : -timout * 1000L);
        // First check runs DELAY_LAUNCH after construction, then every delayScan until check()
        // changes the rate.
        timer = new LTimer( "Timer CheckInternet", DELAY_LAUNCH, delayScan, this::check );
    }

    /**
     * Position l'écouteur d'état de l'accès à internet.
     * @param l Écouteur
     */
    public void setListener( InetStatusListener l )
    {
        listener = l;
    }

    /**
     * Accès à l'état courant d'accès à internet.
     * Si le scan n'a jamais été effectué, on le lance.
     */
    public Status getStatus()
    {
        // A null statusChk means no scan yet, so the first caller triggers one synchronously.
        if( statusChk == null )
            check();
        
        return statusTmp;
    }

    /**
     * Effectue un scan de détection avec prise en compte du timeout.
     */
    public synchronized Status check()
    {
        try
        {
            // Scan
            statusChk = doCheck();
            
            // Un problème vient d'être détecté ?
            if( statusChk == Status.OK )
            {
                // C'est ok.
                updateStatusTempo();
                // Restarting only on OK means the timeout measures how long failures have lasted
                // without a break.
                timoutErr.restart();
            } else
            if( !timoutErr.isOut() )
            {
                // Encore du tempo on dit que c'est ok.
                updateStatusTempo( Status.OK );
            } else
            {
                // On dit la vérité, c'est HS.
                updateStatusTempo();
            }
            
            // Modifie le délai du timer.
            timer.changeRate( statusChk == Status.OK ? delayScan : delayErr );
        } catch( Exception err )
        {
            // Any unexpected error is reported immediately, bypassing the timeout masking.
            statusChk = Status.EXCEPTION;
            updateStatusTempo();
        }
        
        return statusChk;
    }

    private void updateStatusTempo()
    {
        updateStatusTempo( statusChk );
    }

    /**
     * Listener is notified only when the visible status actually changes, so repeated identical
     * scans stay silent.
     */
    private void updateStatusTempo( Status stat )
    {
        if( statusTmp == stat )
            return;
        
        statusTmp = stat;
        if( listener != null )
            listener.inetStatusChange( statusTmp );
    }

    private Status doCheck()
    {   
        // Route parameters are read once they parse successfully; after a failed parse address
        // stays null, NO_ADDR is returned and the next scan reads them again.
        if( loadParams )
        {
            getGateway();
            loadParams = address == null || gateway == null;
        }
        
        // Des infos récupérées ?
        if( address == null )
            return Status.NO_ADDR;
        
        if( gateway == null )
            return Status.NO_GATEWAY;
        
        // Etat de l'interface de réseau.
        if( networkInterface != null )
        {
            try
            {
                // An interface lookup failure leaves networkInterface null and this test is
                // skipped.
                if( !networkInterface.isUp() )
                    return Status.ETHERNET_DOWN;
            } catch( SocketException e )
            {
                return Status.ETHERNET_DOWN;
            }
        }

        // Test du DNS                    
        boolean dnsOK = false;
        try
        {
            // A successful name resolution is taken as full connectivity; the gateway is only
            // probed when it fails.
            InetAddress.getByName( DNS_LOOKUP );
            dnsOK = true;
        } catch( Exception ex ) { }

        if( dnsOK )
            return Status.OK;
        else
        {
            // Test de la passerelle par la méthode isReachable().
            boolean gateOK = false;
            try
            {
                // isReachable may need privileges for ICMP, hence the TCP port 80 fallback below.
                if( InetAddress.getByName( gateway ).isReachable( 1000 ) )
                    gateOK = true;
            } catch( Exception ex ) { }
            
            // Si échec, on tente une connexion sur le port 80.
            if( !gateOK )
            {
                try( Socket sock = new Socket() )
                {
                    sock.connect( new InetSocketAddress( gateway, 80 ), 1000 );
                    gateOK = true;
                } catch( Exception ex ) { }
            }

            if( gateOK )
                return Status.DNS_DOWN;
            else
                return Status.GATEWAY_DOWN;
        }
    }

    private void getGateway()
    {
        try
        {
            // Cleared first so a parse failure leaves all three null rather than stale.
            gateway = address = null;
            networkInterface = null;

            Process result = new ProcessBuilder( "netstat", "-rn" ).start();
            BufferedReader output = new BufferedReader( new InputStreamReader( result.getInputStream() ) );
            String line;
            
            while( (line  = output.readLine()) != null )
            {
                line = line.trim();
                // Matches the default route line in both netstat output styles; the third and
                // fourth tokens are read as gateway and local address.
                if( line.startsWith("0.0.0.0") || line.startsWith("default") )
                {
                    StringTokenizer st = new StringTokenizer(line);
                    st.nextToken();
                    st.nextToken();
                    String g = st.nextToken();
                    String a = st.nextToken();
                    
                    // Vérification de la validité des adresses.
                    InetAddress.getByName( g );
                    // Resolving both rejects non-address tokens; a throw here aborts the scan with
                    // everything still null.
                    InetAddress.getByName( a );
                    gateway = g;
                    address = a;
                    networkInterface = NetworkInterface.getByInetAddress( InetAddress.getByName( address ) );
                    
                    break;
                }
            }
        } catch( Exception e )
        {   
        }
    }

}
